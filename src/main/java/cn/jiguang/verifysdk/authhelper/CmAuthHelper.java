/*
 * Drives a mobile-operator login through the inherited authnHelper and finishes an AuthSession
 * with a numeric code. requestAuth fetches phone info and then, only on resultCode 103000 with
 * desc true, gets a token through mobileAuth. requestLogin reuses a valid pre-login result cached
 * under the SIM identifier, or fetches a fresh one, and then doLoginAuth runs loginAuth. The
 * loginSession and loginDone fields link the later calls: onLoginClicked posts a delayed 2005
 * message, the loginAuth callback removes it and sets loginDone, and quitLogin reports a
 * cancellation only while loginDone is false. Every operator callback checks session.done first,
 * so a late response never finishes a session a second time.
 */
package cn.jiguang.verifysdk.authhelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jiguang.verifysdk.AuthPageCallback;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.ab.VerifyCore;
import cn.jiguang.verifysdk.q.AuthCallbacks;
import cn.jiguang.verifysdk.o.AuthSession;
import cn.jiguang.verifysdk.o.PreLoginResult;
import cn.jiguang.verifysdk.utils.ActivityUtil;
import cn.jiguang.verifysdk.utils.AuthUtil;
import cn.jiguang.verifysdk.utils.JLogger;

import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.cmic.sso.sdk.activity.OAuthActivity;
import com.cmic.sso.sdk.auth.TokenListener;

import org.json.JSONObject;

/**
 * desc   : 获取号码以及预拉取授权页的类
 */
public class CmAuthHelper extends cn.jiguang.verifysdk.q.CmAuthHelper {

    /**
     * Session of the latest requestLogin. The handler, quitLogin, cancelToken, notifyStage and
     * onLoginClicked act on it, and quitLogin and resetSession drop it. Once it is null, those
     * calls do nothing to any session.
     */
    private AuthSession loginSession;
    /**
     * Reset by requestLogin and set once a loginAuth response is handled for a session that is not
     * yet done. quitLogin adds its cancel record only while this is false.
     */
    private boolean loginDone = false;
    private String logo;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whatever thread posted the
     * message. Only what == 2005 does anything; every other value falls through to break.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2005:
                    // If quitLogin or resetSession has already cleared loginSession, a delayed
                    // 2005 arriving later is ignored.
                    if (null != loginSession) {
                        AuthCallbacks.reset();
                        // Callbacks are reset before the session is finished with 2005. The auth
                        // page is closed only when the session asked for autoFinish.
                        loginSession.finish(2005);
                        if (loginSession.autoFinish) {
                            AuthCallbacks.closeAuthPage(null, null);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void invalidateToken(String token) {
        logo = token;
    }

    @Override
    public void requestAuth(final String appId, final String appSecret, final AuthSession session) {
        preGetPhoneInfo(false, appId, appSecret, session, new TokenListener() {
            @Override
            public void onGetTokenComplete(int requestId, JSONObject jObj) {
                try {
                    JLogger.debug("UICmAuthHelper", "cm getToken prelogin jObj:" + jObj);
                    // A session that has already ended (for example, one finished by another path
                    // first) is left alone; only a warning is logged.
                    if (session.done) {
                        JLogger.warn("UICmAuthHelper", "alreadyDone sendMsg，cm getToken prelogin jObj:" + jObj);
                        return;
                    }
                    session.resultInfo.message = "";
                    final PreLoginResult result = new PreLoginResult("");
                    result.remark = "";
                    // The record joins resultInfo.records before any parsing, so a failed attempt
                    // still leaves an entry carrying its resultCode.
                    session.resultInfo.records.add(result);
                    if (jObj != null) {
                        int resultCode = jObj.optInt("resultCode");
                        result.resultCode = resultCode;
                        boolean desc = jObj.optBoolean("desc");

                        // Example: resultCode 103000 with desc true goes on to mobileAuth. 103000
                        // with desc false, or 103119, goes to the else branch.
                        if (resultCode == 103000 && desc) {
                            JLogger.info("UICmAuthHelper", "start cm getToken");
                            // Caching under the SIM identifier lets a later requestLogin on the
                            // same SIM skip the pre-fetch while preLoginCache.isValid accepts the
                            // entry.
                            preLoginCache.put(AuthUtil.getSimIdentifier(appContext), result);
                            authnHelper.mobileAuth(appId, appSecret, new TokenListener() {
                                @Override
                                public void onGetTokenComplete(int requestId, JSONObject jObj) {
                                    try {
                                        // The pending timeout is cancelled before the done check,
                                        // so it is cleared even when the response is ignored.
                                        session.cancelTimeout(2005);
                                        JLogger.debug("UICmAuthHelper", "cm getToken=" + jObj);
                                        if (session.done) {
                                            JLogger.warn("UICmAuthHelper", "alreadyDone sendMsg，cm getToken=" + jObj);
                                            return;
                                        }
                                        session.resultInfo.message = "";
                                        result.remark = "";
                                        // parseTokenObject fills accessCode and operator on the
                                        // shared result. The operator is copied to the session in
                                        // both branches.
                                        if (result.parseTokenObject(jObj)) {//if get accessCode success
                                            session.message = result.accessCode;
                                            session.operator = result.operator;
                                            session.finish(2000);
                                        } else {
                                            session.operator = result.operator;
                                            session.finish(2001);
                                        }
                                    } catch (Throwable e) {
                                        JLogger.error("UICmAuthHelper", "cmcc getToken e:" + e);
                                        session.finish(2001);
                                    }
                                }
                            });
                        } else {
                            // Pre-fetch failures: 103119 ends with 2017 and every other code with
                            // 2001. No token call is made in either case.
                            if (result.resultCode == 103119) {
                                session.finish(2017);
                            } else {
                                JLogger.important("UICmAuthHelper", "CM getToken result error, resultCode is : "
                                        + result.resultCode);
                                session.finish(2001);
                            }
                        }
                    } else {
                        JLogger.important("UICmAuthHelper", "CM getToken result error, result is null ! ");
                        session.finish(2001);
                    }
                } catch (Throwable e) {
                    JLogger.error("UICmAuthHelper", "cmcc getToken e:" + e);
                    session.finish(2001);
                }
            }
        });
    }

    @Override
    public void requestToken(String appId, String appSecret, final AuthSession session, TokenListener listener, final String simIdentifier) {
        if (listener == null) {
            listener = new TokenListener() {
                @Override
                public void onGetTokenComplete(int code, JSONObject jObj) {
                    handlePreLoginResult(true, jObj, session, simIdentifier);
                }
            };
        }
        // 12000L is passed straight to getPhoneInfo as its timeout argument.
        authnHelper.getPhoneInfo(appId, appSecret, 12000L, listener);
    }

    @Override
    public void requestLogin(final String appId, final String appSecret, final AuthSession session) {
        JLogger.debug("UICmAuthHelper", "start cm loginAuth");

        // Stored before any asynchronous work, so the handler, quitLogin and onLoginClicked
        // already target this session while the operator calls are pending.
        this.loginSession = session;

        authnHelper.SMSAuthOn(false);
        // Reset so that a quitLogin made during this login records the user cancel and finishes
        // with 6002.
        loginDone = false;
        final String simIdentifier = AuthUtil.getSimIdentifier(appContext);
        PreLoginResult result = preLoginCache.get(simIdentifier);
        //通过预取号获取的标记获取当前运营商及掩码号码
        if (null != result && preLoginCache.isValid(result)) {
            session.cancelTimeout(2005);
            if (!session.done) {
                session.resultInfo.message = "";
                session.operator = "";
                // 已有预取号结果，直接登录取token
                doLoginAuth(appId, appSecret, session);
            }
        } else {
            // Cache miss or invalid entry: delScrip is called, then preGetPhoneInfo with true.
            // Failures on this path finish with 6001, not the 2001 used by requestAuth.
            authnHelper.delScrip();
            preGetPhoneInfo(true, appId, appSecret, session, new TokenListener() {
                @Override
                public void onGetTokenComplete(int requestId, JSONObject jObj) {
                    try {
                        // A null jObj goes straight to 6001 without cancelling the 2005 timeout.
                        if (jObj != null) {
                            session.cancelTimeout(2005);
                            JLogger.debug("UICmAuthHelper", "cm loginAuth getPhoneInfo jObj : " + jObj);
                            if (session.done) {
                                JLogger.warn("UICmAuthHelper", "alreadyDone sendMsg，cm loginAuth getPhoneInfo jObj : " + jObj);
                                return;
                            }
                            session.resultInfo.message = "";
                            final PreLoginResult result = new PreLoginResult("");
                            result.remark = "";
                            session.resultInfo.records.add(result);
                            int resultCode = jObj.optInt("resultCode");
                            result.resultCode = resultCode;
                            boolean desc = jObj.optBoolean("desc");

                            if (resultCode == 103000 && desc) {
                                // The fresh result is cached before loginAuth, so a retry on the
                                // same SIM can take the cache path.
                                preLoginCache.put(simIdentifier, result);
                                // 已有预取号结果，直接登录取token
                                doLoginAuth(appId, appSecret, session);
                            } else {
                                if (result.resultCode == 103119) {
                                    session.finish(2017);
                                } else {
                                    JLogger.important("UICmAuthHelper", "CM getPhoneInfo result error, resultCode is : "
                                            + result.resultCode);
                                    session.finish(6001);
                                }
                            }
                        } else {
                            JLogger.important("UICmAuthHelper", "CM getPhoneInfo result error, result is null ! ");
                            session.finish(6001);
                        }
                    } catch (Throwable e) {
                        JLogger.error("UICmAuthHelper", "CM getPhoneInfo result error." + e.getMessage());
                        session.finish(6001);
                    }
                }
            });
        }
    }

    private void doLoginAuth(String appId, String appSecret, final AuthSession session) {
        // If checkVerifyEnable returns false, the session ends with 2016 and loginAuth is never
        // called.
        if (!VerifyCore.getInstance().checkVerifyEnable(appContext, false)) {
            session.finish(2016);
        } else {
            // Pre-fetch records are discarded, so the records end up holding only the loginAuth
            // attempt.
            session.resultInfo.records.clear();
            authnHelper.loginAuth(appId, appSecret, new TokenListener() {
                @Override
                public void onGetTokenComplete(int requestId, JSONObject jObj) {
                    try {
                        JLogger.debug("UICmAuthHelper", "cm loginAuth=" + jObj);
                        // Removes the delayed message posted by onLoginClicked, so the handler
                        // cannot finish the session with 2005 after the operator has answered.
                        timeoutHandler.removeMessages(2005);
                        if (session.done) {
                            JLogger.info("UICmAuthHelper", "[loginAuth] is done. when got cm resp. " + jObj);
                            return;
                        }
                        // Set only for a session that is not yet done. From here on, quitLogin no
                        // longer adds a cancel record.
                        loginDone = true;
                        final PreLoginResult result = new PreLoginResult("");
                        result.remark = "";
                        session.resultInfo.records.add(result);
                        session.resultInfo.message = "";
                        // parseResult true ends with 6000 and the accessCode. Otherwise 200020
                        // maps to 6002, 200040 to 6003 with the message cleared, 103119 to 2017,
                        // 103902 to release() plus 6006, and any other code to 6001.
                        if (result.parseResult(jObj)) {
                            session.message = result.accessCode;
                            session.operator = result.operator;
                            session.finish(6000);
                        } else {
                            session.operator = result.operator;
                            if (result.resultCode == 200020) {
                                session.finish(6002);
                            } else if (result.resultCode == 200040) {
                                session.message = "";
                                session.finish(6003);
                            } else if (result.resultCode == 103119) {
                                session.finish(2017);
                            } else if (result.resultCode == 103902){
                                release();
                                session.message = "prelogin result expired.";
                                session.finish(6006);
                            } else {
                                session.finish(6001);
                            }
                        }
                        // The page is closed (when autoFinish is set) and callbacks are reset
                        // after every outcome except an exception, which only finishes with 6001.
                        if (session.autoFinish) {
                            AuthCallbacks.closeAuthPage(null, null);
                        }
                        AuthCallbacks.reset();
                    } catch (Throwable t) {
                        JLogger.error("UICmAuthHelper", "cmcc loginAuth e:" + t);
                        session.finish(6001);
                    }
                }
            });

        }
    }

    @Override
    public void quitLogin(boolean needCloseAnim, final RequestCallback<String> failCallback) {
        if (loginSession != null) {
            if (loginSession.sessionType == AuthSession.SessionType.LoginAuth && !loginDone) {
                loginSession.message = "用户取消登录";
                PreLoginResult result = new PreLoginResult("");
                result.setError("", 6010, "用户取消登录", null);
                result.remark = "";
                loginSession.resultInfo.records.add(result);
                loginSession.finish(6002);
            }
        }
        AuthCallbacks.closeAuthPage(needCloseAnim, failCallback);
        authnHelper.quitAuthActivity();
        loginSession = null;
    }

    @Override
    public void cancelToken(String mobile) {
        if (null != loginSession) {
            loginSession.mobile = mobile;
        }
    }

    @Override
    public boolean hasRequiredActivities(Context context) {
        boolean hasActivity = true;
        try {
            if (isInstanceCreated()) {
                if (!ActivityUtil.hasActivity(context, OAuthActivity.class)) {
                    JLogger.important("UICmAuthHelper", "AndroidManifest.xml missing required activity: "
                            + OAuthActivity.class.getCanonicalName());
                    hasActivity = false;
                } else if (!ActivityUtil.hasActivity(context, LoginAuthActivity.class)) {
                    JLogger.important("UICmAuthHelper", "AndroidManifest.xml missing required activity: "
                            + LoginAuthActivity.class.getCanonicalName());
                    hasActivity = false;
                }
            }
        } catch (Throwable e) {
            JLogger.logException("UICmAuthHelper", "hasActivityResolves", e);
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
        if (loginSession != null) {
            loginSession = null;
        }
    }

    @Override
    public void onLoginClicked() {
        if (null != loginSession && null != loginSession.resultInfo) {
            loginSession.prepare();
            timeoutHandler.sendEmptyMessageDelayed(2005, loginSession.timeout);
            loginSession.resultInfo.cancel();
        }
    }

    /**
     * This override and the two after it are empty in this helper, so page callbacks, cancelLogin
     * codes and clearCallback have no effect here.
     */
    @Override
    public void setPageCallback(AuthPageCallback callback) {

    }

    @Override
    public void cancelLogin(int code) {
    }

    @Override
    public void clearCallback() {
    }

}
