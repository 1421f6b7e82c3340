// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): a splash ad, a placeholder with a SKIP
// button that counts down while it is in the window unless the app keeps its own countdown.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/**
 * Builds one AdView whose show starts a three-second time-over callback unless
 * setNotAllowSdkCountdown ran; SKIP, hiding or that call cancel it, and a click reports a
 * download-type click and starts AdView.download.
 */
public class TTSplashAd {

    static final int COUNTDOWN_MILLIS = 3000;

    private final AdView view;
    private AdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private boolean countdown = true;
    private final Runnable timeOver = () -> {
        if (listener != null) {
            listener.onAdTimeOver();
        }
    };

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    TTSplashAd(Context context, AdSlot slot) {
        view = new AdView(context, slot.width, slot.height);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, AdView.TYPE_DOWNLOAD);
            }
            AdView.download(downloadListener);
        });
        view.corner("SKIP", v -> {
            view.removeCallbacks(timeOver);
            if (listener != null) {
                listener.onAdSkip();
            }
        });
        view.onShow = () -> {
            if (listener != null) {
                listener.onAdShow(view, AdView.TYPE_DOWNLOAD);
            }
            if (countdown) {
                view.postDelayed(timeOver, COUNTDOWN_MILLIS);
            }
        };
        view.onHide = () -> view.removeCallbacks(timeOver);
    }

    public View getSplashView() {
        return view;
    }

    public void setNotAllowSdkCountdown() {
        countdown = false;
        view.removeCallbacks(timeOver);
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }
}
