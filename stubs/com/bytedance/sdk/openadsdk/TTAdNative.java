// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): the ad loader. Every load answers on the
// main thread after a short delay with placeholder ads; a request with no code id fails, and a
// splash whose tolerated wait is shorter than the load times out.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads nothing over the network: each request with a code id succeeds after the fixed LOAD_MILLIS
 * with placeholder ads, so the no-fill and network failures of the real SDK never occur here.
 */
public class TTAdNative {

    public static final int ERROR_NO_CODE_ID = 40000;
    static final int LOAD_MILLIS = 200;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface ErrorListener {
        void onError(int code, String message);
    }

    public interface SplashAdListener extends ErrorListener {
        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    /** Answers after the load time, or fails at once when the slot names no code id. */
    private void load(AdSlot slot, ErrorListener listener, Runnable loaded) {
        if (TextUtils.isEmpty(slot.codeId)) {
            handler.post(() -> listener.onError(ERROR_NO_CODE_ID, "codeId is empty"));
        } else {
            handler.postDelayed(loaded, LOAD_MILLIS);
        }
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        // A splash times out only when the tolerated wait is below the fixed LOAD_MILLIS; with any
        // longer wait it always loads.
        if (!TextUtils.isEmpty(slot.codeId) && timeout < LOAD_MILLIS) {
            handler.postDelayed(listener::onTimeout, Math.max(timeout, 0));
            return;
        }
        load(slot, listener, () -> listener.onSplashAdLoad(new TTSplashAd(context, slot)));
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        load(slot, listener, () -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
            handler.postDelayed(listener::onRewardVideoCached, LOAD_MILLIS);
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        load(slot, listener, () -> {
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd(slot));
            handler.postDelayed(listener::onFullScreenVideoCached, LOAD_MILLIS);
        });
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, true);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    private void loadExpress(AdSlot slot, NativeExpressAdListener listener, boolean interstitial) {
        load(slot, listener, () -> {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new TTNativeExpressAd(context, slot, interstitial));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }
}
