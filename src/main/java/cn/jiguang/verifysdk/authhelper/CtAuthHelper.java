/*
 * Drives a telecom-operator login. requestLogin either reuses a valid pre-login result cached
 * under the SIM identifier or fetches one, then starts CtLoginActivity with the number, operator,
 * credentials and access code as extras. setResultCallback later finishes loginSession from the
 * cached entry with 6000 or 6006 and clears that entry. requestToken gets a token without any page
 * through sdkEnvironment. cancelLogin and resetSession clear loginSession and resultCallback under
 * a lock; the page callback is held weakly and quitLogin forwards to it.
 */
package cn.jiguang.verifysdk.authhelper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.ResultListener;
import cn.jiguang.verifysdk.AuthPageCallback;
import cn.jiguang.verifysdk.CtLoginActivity;
import cn.jiguang.verifysdk.authpage.AuthResultCallback;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.o.AuthSession;
import cn.jiguang.verifysdk.o.PreLoginResult;
import cn.jiguang.verifysdk.telecom.TokenCallback;
import cn.jiguang.verifysdk.utils.ActivityUtil;
import cn.jiguang.verifysdk.utils.AuthUtil;
import cn.jiguang.verifysdk.utils.JLogger;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * desc   : 获取号码以及预拉取授权页的类
 */
public class CtAuthHelper extends cn.jiguang.verifysdk.q.CtAuthHelper {

    /**
     * Taken only by cancelLogin and resetSession. setResultCallback and requestLogin write the
     * same fields without it.
     */
    private final Object lock = new Object();
    private AuthResultCallback resultCallback;
    /**
     * Weakly held, so this helper does not keep the page callback alive. quitLogin forwards only
     * while the referent still exists.
     */
    private WeakReference<AuthPageCallback> callbackRef;

    /**
     * Set by setResultCallback whatever the outcome. cancelLogin finishes the session only while
     * this is false, so a result and a cancel cannot both finish it.
     */
    private boolean loginDone = false;
    private String logo;
    private AuthSession loginSession;

    @Override
    public void setResultCallback(AuthResultCallback callback) {
        try {
            String simIdentifier = AuthUtil.getSimIdentifier(appContext);
            if (null != loginSession) {
                loginSession.prepare();
                loginSession.resultInfo.cancel();
                loginSession.resultInfo.message = "";
                PreLoginResult result = preLoginCache.get(simIdentifier);
                // Both accessCode and gwAuth must be non-empty. Example: an entry with an
                // accessCode but an empty gwAuth, or no entry at all, ends with 6006.
                if (null != result && !TextUtils.isEmpty(result.accessCode) && !TextUtils.isEmpty(result.gwAuth)) {
                    loginSession.resultInfo.records.add(result);
                    loginSession.message = result.accessCode;
                    loginSession.gwAuth = result.gwAuth;
                    loginSession.operator = result.operator;
                    loginSession.finish(6000);
                } else {
                    JLogger.error("UICtAuthHelper", "ct login e . prelogin result invalid . " + result);
                    loginSession.finish(6006);
                }
                loginDone = true;
            } else {
                JLogger.important("UICtAuthHelper", "ct login . verifyCall is null . give up to login");
            }

            this.resultCallback = callback;
            if (null != this.resultCallback) {
                // A non-null callback is always notified with (0, "", ""), even when no
                // loginSession existed to finish.
                this.resultCallback.onResult(0, "", "");
            }
            // Storing null empties the cache slot, so the null check in requestLogin forces a
            // fresh pre-fetch on the next login.
            preLoginCache.put(simIdentifier, null);

        } catch (Throwable t) {
            JLogger.error("UICtAuthHelper", "ct login e: " + t);
            if (null != loginSession) {
                loginSession.finish(6001);
            }
        }
    }

    @Override
    public void invalidateToken(String token) {
        logo = token;
    }


    @Override
    public void requestLogin(final Context context, final String appId, final String appSecret, final AuthSession session) {
        JLogger.info("UICtAuthHelper", "CT start loginAuth");
        loginDone = false;
        this.loginSession = session;
        final String simIdentifier = AuthUtil.getSimIdentifier(context);
        PreLoginResult result = preLoginCache.get(simIdentifier);
        //通过预取号获取的标记获取当前运营商及掩码号码
        if (null != result && preLoginCache.isValid(result)) {
            session.cancelTimeout(2005);
            if (!session.done) {
                startLoginActivity(context, appId, appSecret, session, result);
            }
        } else {
            // 请求预取号
            preGetPhoneInfo(context, appId, appSecret, session, new ResultListener() {
                @Override
                public void onResult(String data) {
                    try {
                        session.cancelTimeout(2005);
                        JLogger.debug("UICtAuthHelper", "ct loginAuth prelogin get result:" + data);
                        if (session.done) {
                            JLogger.warn("UICtAuthHelper", "alreadyDone sendMsg，ct loginAuth prelogin get result:" + data);
                            return;
                        }
                        session.resultInfo.message = "";
                        JSONObject object = new JSONObject(data);
                        final PreLoginResult result = new PreLoginResult("");
                        result.remark = "";
                        session.resultInfo.records.add(result);
                        if (result.parseResultObject(object)) {
                            // 已有预取号结果，拉起登录页
                            preLoginCache.put(simIdentifier, result);
                            session.operator = result.operator;
                            startLoginActivity(context, appId, appSecret, session, result);
                        } else {
                            // Codes in configErrorCodes end with 2017, 30901 triggers release()
                            // and 6006, and anything else ends with 6001.
                            if (configErrorCodes.contains(result.resultCode)) {
                                session.finish(2017);
                            } else if (result.resultCode == 30901) {
                                release();
                                session.finish(6006);
                            } else {
                                session.finish(6001);
                            }
                        }
                    } catch (Throwable t) {
                        JLogger.error("UICtAuthHelper", "ct prelogin e: " + t);
                        session.finish(6001);
                    }
                }
            });
        }
    }

    /**
     * 不经过授权页直接获取token
     *
     * @param context    上下文
     * @param appId      电信business_id
     * @param appSecret  电信key
     * @param session session对象
     */
    @Override
    public void requestToken(Context context, String appId, String appSecret, final AuthSession session) {
        try {
            // Missing credentials add a record with resultCode 2006 and finish with 2017 without
            // touching sdkEnvironment.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
                PreLoginResult result = new PreLoginResult("");
                result.remark = "";
                result.resultCode = 2006;
                result.message = "";
                session.resultInfo.message = "";
                session.resultInfo.records.add(result);
                session.finish(2017);
                return;
            }
            JLogger.debug("UICtAuthHelper", "start ct getToken");
            // init receives these credentials and must run before requestToken, which relies on
            // them.
            sdkEnvironment.init(context, appId, appSecret);
            sdkEnvironment.requestToken(new TokenCallback() {

                @Override
                public void onFail(int code, String msg) {
                    try {
                        session.cancelTimeout(2005);
                        JLogger.error("UICtAuthHelper", "ct getToken onFail: code=" + code + " msg=" + msg);
                        if (session.done) {
                            JLogger.warn("UICtAuthHelper", "alreadyDone sendMsg，ct getToken onFail: code=" + code + " msg=" + msg);
                            return;
                        }
                        session.resultInfo.message = "";
                        PreLoginResult result = new PreLoginResult("");
                        result.remark = "";
                        result.parseToken(code, null, msg, null);
                        session.resultInfo.records.add(result);
                        session.finish(2001);
                        return;
                    } catch (Throwable e) {
                        JLogger.error("UICtAuthHelper", "ct getToken e:" + e + " code=" + code + " msg=" + msg);
                    }
                    session.finish(2001);
                }

                @Override
                public void onResult(int code, String token, String message, String traceId) {
                    try {
                        session.cancelTimeout(2005);
                        JLogger.debug("UICtAuthHelper", "ct getToken code=" + code + " token=" + (token == null ? null : "***") + " message=" + message + "" + traceId);
                        if (session.done) {
                            JLogger.warn("UICtAuthHelper", "alreadyDone sendMsg，ct getToken code=" + code + " token=" + (token == null ? null : "***") + " message=" + message + "" + traceId);
                            return;
                        }
                        session.resultInfo.message = "";
                        PreLoginResult result = new PreLoginResult("");
                        result.remark = "";
                        session.resultInfo.records.add(result);
                        if (result.parseToken(code, token, message, traceId)) {//if get accessCode success
                            session.message = result.accessCode;
                            session.operator = result.operator;
                            session.finish(2000);
                        } else {
                            if (configErrorCodes.contains(result.resultCode)) {
                                session.finish(2017);
                            } else if (result.resultCode == 30901) {
                                release();
                                session.finish(6006);
                            } else {
                                session.operator = result.operator;
                                session.finish(2001);
                            }
                        }
                        return;
                    } catch (Throwable e) {
                        JLogger.error("UICtAuthHelper", "ct getToken e:" + e + " code=" + code + " msg=" + message);
                    }
                    session.finish(2001);
                }
            });
        } catch (Throwable t) {
            // Reached if init or the requestToken call throws. The exception text becomes the
            // record message and the session ends with 2001.
            JLogger.error("UICtAuthHelper", "ct getToken e:" + t);
            PreLoginResult result = new PreLoginResult("");
            result.remark = "";
            result.message = t.toString();
            session.resultInfo.message = "";
            session.resultInfo.records.add(result);
            session.finish(2001);
        }
    }

    @Override
    public void setPageCallback(final AuthPageCallback callback) {
        // Each call replaces the previous weak reference.
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void cancelLogin(int code) {
        synchronized (lock) {
            if (null != loginSession && !loginDone) {
                if (code == 6002) {
                    loginSession.message = "";
                } else if (code == 6003) {
                    loginSession.message = "";
                }
                loginSession.resultInfo.message = "";
                loginSession.operator = "";
                PreLoginResult result = new PreLoginResult("");
                result.setError("", 6010, "用户取消登录", null);
                result.remark = "";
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
            if (isInstanceCreated() && !ActivityUtil.hasActivity(context, CtLoginActivity.class)) {
                JLogger.important("UICtAuthHelper", "AndroidManifest.xml missing required activity: "
                        + CtLoginActivity.class.getCanonicalName());
                hasActivity = false;
            }
        } catch (Throwable e) {
            JLogger.logException("UICtAuthHelper", "hasActivityResolves", e);
            hasActivity = false;
        }
        return hasActivity;
    }


    @Override
    public void notifyStage() {
        if (null != loginSession) {
            loginSession.setStage(1);
        }
    }

    @Override
    public void resetSession() {
        synchronized (lock) {
            if (loginSession != null) {
                loginSession = null;
            }
            resultCallback = null;
        }
    }

    @Override
    public void onLoginClicked() {
    }

    @Override
    public void quitLogin(boolean needCloseAnim, final RequestCallback<String> failCallback) {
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
     * Copies the pre-login mobile into the session and launches CtLoginActivity with the values it
     * needs as extras. The logo extra is added only after invalidateToken has stored a value.
     */
    private void startLoginActivity(Context context, String appId, String appSecret, AuthSession session, PreLoginResult prelogin) {
        try {
            session.mobile = prelogin.mobile;
            Intent intent = new Intent();
            intent.setClass(context, CtLoginActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required by Android when starting an activity from a
            // context that is not an Activity, such as an application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("mobile", prelogin.mobile);
            intent.putExtra("operator", prelogin.operator);
            intent.putExtra("appId", appId);
            intent.putExtra("accessCode", prelogin.accessCode);
            intent.putExtra("appSecret", appSecret);
            intent.putExtra("autoFinish", session.autoFinish);
            if (null != logo) {
                intent.putExtra("logo", logo);
            }
            // Records are cleared just before launch, so the login result later appended by
            // setResultCallback stands alone. A launch failure finishes the session with 6001.
            session.resultInfo.records.clear();
            context.startActivity(intent);
        } catch (Throwable e) {
            JLogger.important("UICtAuthHelper", "CT startLoginActivity failed:" + e);
            session.finish(6001);
        }
    }

}
