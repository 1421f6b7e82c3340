// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): what the reward and full-screen video ads
// share; showing one opens the player activity (AdVideoActivity), once per loaded ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Intent;

abstract class VideoAd {

    final AdSlot slot;
    TTAppDownloadListener downloadListener;
    private boolean shown;

    VideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    void play(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        AdVideoActivity.pending = this;
        activity.startActivity(new Intent(activity, AdVideoActivity.class));
    }

    abstract void onShow();

    abstract void onBarClick();

    abstract void onComplete();

    abstract void onSkip();

    abstract void onClose();
}
