// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): start-up, answered on the main thread;
// an app id is required.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Init succeeds for any non-empty app id here, with no network request, unlike the real SDK's
 * start-up.
 */
public final class TTAdSdk {

    public static final int ERROR_NO_APP_ID = 4000;
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config, final InitCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(config.getAppId())) {
            handler.post(() -> callback.fail(ERROR_NO_APP_ID, "appId is empty"));
        } else {
            handler.post(callback::success);
        }
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
