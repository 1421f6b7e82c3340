/*
 * Runs the CU carrier's two flows on an AuthSession. requestToken gets a token without any page:
 * it takes a channel from the session config when none is given, sets that channel's credentials
 * on UnicomAuthSdk and finishes the session with the SDK's code. requestAuth first gets a
 * pre-login result, either from preLoginCache keyed by the SIM identifier or from preGetPhoneInfo,
 * then opens CtLoginActivity. When the page's login button calls setResultCallback, the access
 * code is exchanged for a login token, and the result goes both to the session and to the page.
 * loginSession, resultCallback and loginDone are shared by these steps and by cancelLogin and
 * resetSession, which clear them under lock.
 */
package cn.jiguang.verifysdk.authhelper;

import android.content.Context;
import android.content.Intent;

import cn.jiguang.verifysdk.AuthPageCallback;
import cn.jiguang.verifysdk.CtLoginActivity;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.authpage.AuthResultCallback;
import cn.jiguang.verifysdk.callback.CuPreLoginCallback;
import cn.jiguang.verifysdk.carrier.UnicomAuthSdk;
import cn.jiguang.verifysdk.o.AuthConfig.ChannelInfo;
import cn.jiguang.verifysdk.o.AuthSession;
import cn.jiguang.verifysdk.o.PreLoginResult;
import cn.jiguang.verifysdk.utils.ActivityUtil;
import cn.jiguang.verifysdk.utils.AuthUtil;
import cn.jiguang.verifysdk.utils.JLogger;

import java.lang.ref.WeakReference;

/**
 * desc   : 联通取号、取token以及拉起授权页的类
 */
public class CuAuthHelper extends cn.jiguang.verifysdk.q.CuAuthHelper {

    /**
     * The page's callback for the login answer; set by setResultCallback and cleared by
     * cancelLogin or resetSession.
     */
    private AuthResultCallback resultCallback;
    /**
     * Held weakly so the helper does not keep the page alive; quitLogin calls it and then drops
     * it.
     */
    private WeakReference<AuthPageCallback> callbackRef;
    /**
     * Becomes true once the token exchange answers, so cancelLogin no longer records a user cancel
     * over a real result.
     */
    private boolean loginDone = false;
    /**
     * Passed to the page as the "logo" extra when set; invalidateToken is what sets it.
     */
    private String logo;
    /**
     * Session of the current loginAuth flow; null when no page flow is active, which
     * isPreLoginReady reports.
     */
    private AuthSession loginSession;

    public CuAuthHelper(Context context) {
        super(context);
    }

    @Override
    public void invalidateToken(String token) {
        logo = token;
    }

    /**
     * 不经过授权页直接获取token
     */
    @Override
    public void requestToken(ChannelInfo appInfo, final AuthSession session) {
        // With no channel given, the first CU channel is taken after clearing the failure marks
        // (reset is true).
        if (appInfo == null && session.config != null) {
            appInfo = session.config.channelState.getChannelInfo(null, true);
        }
        // No usable channel: an empty record with code 2006 is added and the session finishes with
        // 2017, without calling the carrier.
        if (appInfo == null) {
            PreLoginResult result = new PreLoginResult("");
            result.resultCode = 2006;
            result.message = "";
            session.resultInfo.records.add(result);
            session.finish(2017);
            return;
        }
        JLogger.debug("UICuAuthHelper", "start cu getToken");
        UnicomAuthSdk.setAppInfo(appInfo.appId, appInfo.appKey);
        UnicomAuthSdk.getInstance(appContext).requestAccessCode(new CuPreLoginCallback() {
            @Override
            public void onResult(String channel, String response, int code, String message, int statusCode, String statusMessage, String accessCode, String mobile, String traceId) {
                // The timeout is cancelled first; if the session has already finished, the late
                // answer is only logged and dropped.
                session.cancelTimeout(2005);
                if (session.done) {
                    JLogger.warn("UICuAuthHelper", "alreadyDone sendMsg，cu getToken code=" + code);
                    return;
                }
                PreLoginResult result = record(session, channel, message, statusCode, statusMessage, accessCode, mobile, traceId);
                session.operator = result.operator;
                // 2000 is success, and the access code becomes the session message; 6006 calls
                // release() first; every code is passed to finish unchanged.
                if (code == 2000) {
                    session.message = accessCode;
                } else if (code == 6006) {
                    release();
                }
                session.finish(code);
            }

            @Override
            public void onError(String channel, Throwable e) {
                JLogger.error("UICuAuthHelper", "cu getToken e:" + e);
                // Any error from the carrier SDK finishes the session with 2001.
                session.finish(2001);
            }
        });
    }

    @Override
    public void requestAuth(final AuthSession session) {
        JLogger.info("UICuAuthHelper", "CU start loginAuth");
        // Reset for this flow so that cancelLogin can record a user cancel until the token
        // exchange answers.
        loginDone = false;
        this.loginSession = session;
        final String simIdentifier = AuthUtil.getSimIdentifier(appContext);
        // A cached pre-login that is still valid for this SIM skips the carrier call and opens the
        // page at once.
        PreLoginResult result = preLoginCache.get(simIdentifier);
        if (null != result && preLoginCache.isValid(result)) {
            session.cancelTimeout(2005);
            // The page opens only if the session has not already finished, for example through its
            // timeout.
            if (!session.done) {
                startLoginActivity(session, result);
            }
            return;
        }
        preGetPhoneInfo(null, session, new CuPreLoginCallback() {
            @Override
            public void onResult(String channel, String response, int code, String message, int statusCode, String statusMessage, String accessCode, String mobile, String traceId) {
                session.cancelTimeout(2005);
                if (session.done) {
                    JLogger.warn("UICuAuthHelper", "alreadyDone sendMsg，cu loginAuth prelogin code=" + code);
                    return;
                }
                PreLoginResult preLoginResult = record(session, channel, message, statusCode, statusMessage, accessCode, mobile, traceId);
                // 7000 is a successful pre-login: it is cached for this SIM, its access code is
                // kept as a fallback for setResultCallback, and the page opens. 2017 passes
                // through, 6006 passes through after release(), and any other code becomes 6001.
                if (code == 7000) {
                    preLoginCache.put(simIdentifier, preLoginResult);
                    CuAuthHelper.this.accessCode = accessCode;
                    session.operator = preLoginResult.operator;
                    startLoginActivity(session, preLoginResult);
                } else if (code == 2017) {
                    session.finish(2017);
                } else if (code == 6006) {
                    release();
                    session.finish(6006);
                } else {
                    session.finish(6001);
                }
            }

            @Override
            public void onError(String channel, Throwable e) {
                JLogger.error("UICuAuthHelper", "cu loginAuth prelogin e:" + e);
                session.finish(6001);
            }
        });
    }

    /** The login button was tapped: the access code of the pre-login is exchanged for the token. */
    @Override
    public void setResultCallback(AuthResultCallback callback) {
        this.resultCallback = callback;
        final AuthSession session = loginSession;
        // With no active session (after a cancel or reset), the page is told 6001 and no exchange
        // is requested.
        if (null == session) {
            JLogger.important("UICuAuthHelper", "cu login . verifyCall is null . give up to login");
            answerPage(6001, null);
            return;
        }
        session.prepare();
        session.resultInfo.cancel();
        PreLoginResult cached = preLoginCache.get(AuthUtil.getSimIdentifier(appContext));
        UnicomAuthSdk sdk = UnicomAuthSdk.getInstance(appContext);
        // The cached pre-login's access code is used first; the field stored by requestAuth serves
        // only when the cache holds nothing for this SIM.
        sdk.accessCode = cached != null ? cached.accessCode : accessCode;
        sdk.requestLoginToken(new CuPreLoginCallback() {
            @Override
            public void onResult(String channel, String response, int code, String message, int statusCode, String statusMessage, String accessToken, String mobile, String traceId) {
                if (session.done) {
                    JLogger.warn("UICuAuthHelper", "alreadyDone sendMsg，cu loginAuth code=" + code);
                    return;
                }
                // Set before finishing so that a cancel arriving later does not record a user
                // cancel over this result.
                loginDone = true;
                PreLoginResult result = record(session, channel, message, statusCode, statusMessage, accessToken, mobile, traceId);
                session.operator = result.operator;
                // 6000 is success in the exchange, and the login token becomes the session
                // message.
                if (code == 6000) {
                    session.message = accessToken;
                } else if (code == 6006) {
                    release();
                }
                // The cache entry for this SIM is cleared whatever the code, so the next loginAuth
                // runs a fresh pre-login.
                preLoginCache.put(AuthUtil.getSimIdentifier(appContext), null);
                session.finish(code);
                answerPage(code, accessToken);
            }

            @Override
            public void onError(String channel, Throwable e) {
                JLogger.error("UICuAuthHelper", "cu loginAuth e:" + e);
                session.finish(6001);
                answerPage(6001, null);
            }
        });
    }

    /** The carrier's answer, recorded on the session. */
    private static PreLoginResult record(AuthSession session, String channel, String message, int statusCode,
                                         String statusMessage, String code, String mobile, String traceId) {
        // Each carrier answer is appended to the session records and the channel is set as the
        // result message; the access code or token goes in as code.
        PreLoginResult result = new PreLoginResult(channel);
        result.fillCuResult(message, statusCode, statusMessage, code, mobile, traceId);
        session.resultInfo.message = channel;
        session.resultInfo.records.add(result);
        return result;
    }

    private void answerPage(int code, String token) {
        // The field is read once into a local, so a cancel that nulls it between the check and the
        // call cannot cause a null call; the operator is always "CU".
        AuthResultCallback callback = resultCallback;
        if (callback != null) {
            callback.onResult(code, token, "CU");
        }
    }

    @Override
    public void setPageCallback(AuthPageCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void cancelLogin(int code) {
        // If a page flow is open and no token answer has arrived, the session ends with the given
        // code and a 6010 user-cancel record; either way the session and the callback are dropped.
        synchronized (lock) {
            if (null != loginSession && !loginDone) {
                loginSession.message = "";
                loginSession.operator = "";
                PreLoginResult result = new PreLoginResult("");
                result.setError("", 6010, "用户取消登录", null);
                loginSession.resultInfo.records.add(result);
                loginSession.finish(code);
            }
            loginSession = null;
            resultCallback = null;
        }
    }

    @Override
    public boolean isPreLoginReady() {
        return null != loginSession;
    }

    @Override
    public boolean hasRequiredActivities(Context context) {
        boolean hasActivity = true;
        try {
            // Only checked once the carrier instance exists; any exception during the lookup
            // counts as the activity missing.
            if (isInstanceCreated() && !ActivityUtil.hasActivity(context, CtLoginActivity.class)) {
                JLogger.important("UICuAuthHelper", "AndroidManifest.xml missing required activity: "
                        + CtLoginActivity.class.getCanonicalName());
                hasActivity = false;
            }
        } catch (Throwable e) {
            JLogger.logException("UICuAuthHelper", "hasActivityResolves", e);
            hasActivity = false;
        }
        return hasActivity;
    }

    @Override
    public void notifyStage() {
        if (null != loginSession) {
            // Sets stage 1 on the active session and does nothing without one.
            loginSession.setStage(1);
        }
    }

    @Override
    public void resetSession() {
        synchronized (lock) {
            loginSession = null;
            resultCallback = null;
        }
    }

    @Override
    public void onLoginClicked() {
    }

    @Override
    public void quitLogin(boolean needCloseAnim, RequestCallback<String> failCallback) {
        // Acts only while the page is still referenced, and the reference is then dropped, so one
        // page gets at most one quit.
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onQuitLogin(needCloseAnim, failCallback);
            clearCallback();
        }
    }

    @Override
    public void clearCallback() {
        if (callbackRef != null) {
            callbackRef.clear();
            callbackRef = null;
        }
    }

    /**
     * Copies the number, operator, access code and autoFinish into the intent for the page;
     * NEW_TASK is required when starting from a context that is not an Activity.
     */
    private void startLoginActivity(AuthSession session, PreLoginResult prelogin) {
        try {
            session.mobile = prelogin.mobile;
            Intent intent = new Intent();
            intent.setClass(appContext, CtLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("mobile", prelogin.mobile);
            intent.putExtra("operator", "CU");
            intent.putExtra("accessCode", prelogin.accessCode);
            intent.putExtra("autoFinish", session.autoFinish);
            if (null != logo) {
                intent.putExtra("logo", logo);
            }
            // The pre-login records are cleared just before the page opens.
            session.resultInfo.records.clear();
            appContext.startActivity(intent);
        } catch (Throwable e) {
            JLogger.important("UICuAuthHelper", "CU startLoginActivity failed:" + e);
            // If the page cannot be opened, the session finishes with 6001.
            session.finish(6001);
        }
    }
}
