/*
 * Static entry points of the SDK. Most calls go through core(), which creates a VerifyCoreImpl on
 * first use, installs it as VerifyCore's shared instance and forwards the call to it. Listeners
 * are wrapped in a CallbackHolder whose type tag tells the core how to hand results back, and
 * init's callback is adapted to a ResultListener. SMS code calls go to SmsVerifier's singleton
 * instead and never touch core().
 */
package cn.jiguang.verifysdk.api;

import android.content.Context;

import cn.jiguang.verifysdk.ab.VerifyCore;
import cn.jiguang.verifysdk.ab.VerifyCoreImpl;
import cn.jiguang.verifysdk.authpage.AuthPageConfig;
import cn.jiguang.verifysdk.authpage.ResultListener;
import cn.jiguang.verifysdk.f.CallbackHolder;
import cn.jiguang.verifysdk.sms.SmsVerifier;

/**
 * The SDK's public calls. Each hands on to the VerifyCore instance (created and set here on first
 * use) or, for SMS codes, to SmsVerifier.
 */
public class JVerificationInterface {

    /**
     * Returns the shared VerifyCore, creating and installing a VerifyCoreImpl only when none is
     * set, so later calls reuse that object.
     */
    private static VerifyCoreImpl core() {
        if (VerifyCore.getInstance() == null) {
            VerifyCore.setInstance(new VerifyCoreImpl());
        }
        return (VerifyCoreImpl) VerifyCore.getInstance();
    }

    public static void setDebugMode(boolean debug) {
        // core() is called first only so the shared instance exists before the static debug flag
        // is set on VerifyCore.
        core();
        VerifyCore.setDebugMode(debug);
    }

    public static void init(Context context, int timeout, final RequestCallback<String> callback) {
        core().initWithTimeout(context, timeout, new ResultListener<String>() {
            @Override
            public void onResult(int code, String content) {
                // A null callback is allowed; the init result is then dropped.
                if (callback != null) {
                    callback.onResult(code, content);
                }
            }
        });
    }

    public static boolean isInitSuccess() {
        return core().isReady();
    }

    public static boolean checkVerifyEnable(Context context) {
        return core().checkVerifyEnable(context, true);
    }

    public static void getToken(Context context, int timeout, VerifyListener listener) {
        core().getToken(context, timeout, new CallbackHolder<>(listener, CallbackHolder.CallbackType.VERIFYLISTENER));
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        core().preLogin(context, timeout, new CallbackHolder<>(listener, CallbackHolder.CallbackType.PRELOGINLISTENER));
    }

    public static void clearPreLoginCache() {
        // Clearing the pre-login cache is done by the core's releaseResources.
        core().releaseResources();
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        core().loginAuth(context, settings, new CallbackHolder<>(listener, CallbackHolder.CallbackType.VERIFYLISTENER));
    }

    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        core().dismissLoginAuth(needCloseAnim, callback);
    }

    public static void setCustomUIWithConfig(AuthPageConfig config) {
        // The single-config form passes null as the landscape config.
        core().setCustomUIWithConfig(config, null);
    }

    public static void setCustomUIWithConfig(AuthPageConfig portraitConfig, AuthPageConfig landscapeConfig) {
        core().setCustomUIWithConfig(portraitConfig, landscapeConfig);
    }

    public static void getSmsCode(Context context, String phone, String signId, String templateId, RequestCallback<String> callback) {
        // SMS requests bypass core(), so they do not create or use the VerifyCore instance.
        SmsVerifier.getInstance().sendSmsCode(context, phone, signId, templateId, callback);
    }

    public static void setSmsIntervalTime(long intervalTime) {
        SmsVerifier.getInstance().setTimeout(intervalTime);
    }
}
