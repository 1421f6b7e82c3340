// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): a template ad (banner, feed, draw feed or
// interstitial). render() answers with the placeholder view; it shows when put in a window, turns
// to a new ad every slide interval, and its corner button opens the dislike dialog (or, for an
// interstitial shown in its own dialog, closes it).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a template ad with a local placeholder view: rendering always succeeds at the slot size
 * unless destroyed, each slide only recolours the same view, and the dislike reasons are three
 * fixed words, where the real SDK renders a template from the server and fetches new ads and
 * reasons.
 */
public class TTNativeExpressAd {

    public static final int ERROR_RENDER_DESTROYED = 106;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdSlot slot;
    private final boolean interstitial;
    private final AdView view;
    private final DislikeInfo dislikeInfo;
    private ExpressAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private Dialog dislikeDialog;
    private Activity dislikeActivity;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private Dialog shownDialog;
    private int slideMillis;
    private boolean destroyed;
    private final Runnable slide = new Runnable() {
        @Override
        public void run() {
            view.recolor();
            listener.onAdShow(view, AdView.TYPE_DOWNLOAD);
            view.postDelayed(this, slideMillis);
        }
    };

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    TTNativeExpressAd(Context context, AdSlot slot, boolean interstitial) {
        this.slot = slot;
        this.interstitial = interstitial;
        List<FilterWord> words = new ArrayList<>();
        words.add(new FilterWord("不感兴趣"));
        words.add(new FilterWord("看过了"));
        words.add(new FilterWord("内容质量差"));
        dislikeInfo = new DislikeInfo(words);
        view = new AdView(context, slot.width, slot.height);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, AdView.TYPE_DOWNLOAD);
            }
            AdView.download(downloadListener);
        });
        view.corner("×", v -> {
            if (shownDialog != null) {
                shownDialog.dismiss();
            } else {
                dislike();
            }
        });
        view.onShow = () -> {
            if (listener != null) {
                listener.onAdShow(view, AdView.TYPE_DOWNLOAD);
                if (slideMillis > 0) {
                    view.postDelayed(slide, slideMillis);
                }
            }
        };
        view.onHide = () -> view.removeCallbacks(slide);
    }

    private void dislike() {
        if (dislikeDialog != null) {
            dislikeDialog.show();
        } else if (dislikeCallback != null) {
            // Builds a plain list dialog of the fixed reasons in place of the real SDK's own
            // dislike dialog, calling onShow only after it is shown.
            final Dialog dialog = new Dialog(dislikeActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout list = new LinearLayout(dislikeActivity);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < dislikeInfo.getFilterWords().size(); i++) {
                final int position = i;
                final String name = dislikeInfo.getFilterWords().get(i).getName();
                TextView item = new TextView(dislikeActivity);
                item.setText(name);
                item.setPadding(32, 24, 32, 24);
                item.setOnClickListener(v -> {
                    dialog.setOnCancelListener(null);
                    dialog.dismiss();
                    dislikeCallback.onSelected(position, name, false);
                });
                list.addView(item);
            }
            dialog.setContentView(list);
            dialog.setOnCancelListener(d -> dislikeCallback.onCancel());
            dialog.show();
            dislikeCallback.onShow();
        }
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    public void setSlideIntervalTime(int millis) {
        slideMillis = millis;
    }

    /**
     * Ignored in this stub, since no video plays; the real SDK applies it to video template ads.
     */
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    public DislikeInfo getDislikeInfo() {
        return dislikeInfo;
    }

    public void setDislikeDialog(Dialog dialog) {
        dislikeDialog = dialog;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeActivity = activity;
        dislikeCallback = callback;
    }

    public void render() {
        handler.post(() -> {
            if (destroyed) {
                listener.onRenderFail(view, "ad destroyed", ERROR_RENDER_DESTROYED);
            } else {
                listener.onRenderSuccess(view, slot.width, slot.height);
            }
        });
    }

    /** Shows a rendered interstitial in a dialog over the activity; closing it dismisses the ad. */
    public void showInteractionExpressAd(Activity activity) {
        if (destroyed || !interstitial) {
            return;
        }
        shownDialog = new Dialog(activity);
        shownDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shownDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        shownDialog.setOnDismissListener(dialog -> {
            shownDialog = null;
            if (listener instanceof AdInteractionListener) {
                ((AdInteractionListener) listener).onAdDismiss();
            }
        });
        shownDialog.show();
    }

    public void destroy() {
        destroyed = true;
        view.removeCallbacks(slide);
        if (shownDialog != null) {
            shownDialog.setOnDismissListener(null);
            shownDialog.dismiss();
        }
    }
}
