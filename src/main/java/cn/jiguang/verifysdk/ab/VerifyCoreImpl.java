/*
 * Supplies the concrete VerifyCore. Its constructor registers one factory per operator, each
 * creating that operator's auth helper. getToken runs a session much like login: checks on the
 * caller's thread, a timer that ends it with 2005, then startLoginTask's config check and
 * requestToken's helper call on the thread pool. dismissLoginAuth reaches the open page through
 * the operator's helper. setCustomUIWithConfig stores the page configs in ConfigManager, where
 * CtLoginActivity reads them by orientation.
 */
package cn.jiguang.verifysdk.ab;

import android.content.Context;

import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.authhelper.CuAuthHelper;
import cn.jiguang.verifysdk.authpage.AuthPageConfig;
import cn.jiguang.verifysdk.authpage.AuthPageListener;
import cn.jiguang.verifysdk.authpage.AuthResultCallback;
import cn.jiguang.verifysdk.authpage.ResultListener;
import cn.jiguang.verifysdk.f.CallbackHolder;
import cn.jiguang.verifysdk.o.AuthConfig;
import cn.jiguang.verifysdk.o.AuthResult;
import cn.jiguang.verifysdk.o.AuthSession;
import cn.jiguang.verifysdk.o.ConfigManager;
import cn.jiguang.verifysdk.q.AuthHelper;
import cn.jiguang.verifysdk.q.AuthHelperManager;
import cn.jiguang.verifysdk.q.CmAuthHelper;
import cn.jiguang.verifysdk.q.CtAuthHelper;
import cn.jiguang.verifysdk.q.PageEventSender;
import cn.jiguang.verifysdk.utils.ActivityUtil;
import cn.jiguang.verifysdk.utils.JLogger;

/**
 * The VerifyCore the SDK runs on: registers the CM, CT and CU helper factories, and adds the
 * token request (getToken), dismissing the login page and the page configs.
 */
public class VerifyCoreImpl extends VerifyCore {
    private static final String TAG = "JVerificationInterface";
    /**
     * Timeout in ms used by fetchPhoneInfo; setTimeoutMillis replaces it with a normalized value.
     */
    private int defaultTimeout = 10000;

    public VerifyCoreImpl() {
        registerCmFactory(new CmAuthHelper.CmAuthFactory() {
            @Override
            public CmAuthHelper create(Context context) {
                return new cn.jiguang.verifysdk.authhelper.CmAuthHelper();
            }
        });
        registerCtFactory(new CtAuthHelper.CtAuthFactory() {
            @Override
            public CtAuthHelper create(Context context) {
                return new cn.jiguang.verifysdk.authhelper.CtAuthHelper();
            }
        });
        registerCuFactory(new cn.jiguang.verifysdk.q.CuAuthHelper.CuAuthFactory() {
            @Override
            public cn.jiguang.verifysdk.q.CuAuthHelper create(Context context) {
                // The CU factory passes the context to its helper; the CM and CT factories ignore
                // it.
                return new CuAuthHelper(context);
            }
        });
    }

    @Override
    public void preLogin(Context context, int timeOut, CallbackHolder listener) {
        doPreLogin(context, timeOut, listener);
    }

    @Override
    public void setTimeoutMillis(long timeOut) {
        // The long is cast to int before it is normalized.
        defaultTimeout = normalizeTimeout((int) timeOut);
    }

    /** The operator's helper must find its activities in the manifest; else 2018. */
    @Override
    public boolean prepareLogin(CallbackHolder listener, AuthResult authResult) {
        // An operator other than CM, CT or CU counts as available here; requestToken answers it
        // with 2001 later.
        String operator = ActivityUtil.getOperatorName(appContext);
        boolean available = true;
        if ("CM".equals(operator)) {
            available = CmAuthHelper.checkAvailable(appContext);
        } else if ("CT".equals(operator)) {
            available = CtAuthHelper.checkAvailable(appContext);
        } else if ("CU".equals(operator)) {
            available = cn.jiguang.verifysdk.q.CuAuthHelper.checkAvailable(appContext);
        }
        // On failure the result is finished, reported and delivered as 2018 before false is
        // returned, so callers need only stop.
        if (!available) {
            authResult.code = 2018;
            authResult.message = "Local unsupported " + operator;
            authResult.finish();
            authResult.report(appContext);
            listener.deliver(authResult.code, authResult.message);
        }
        return available;
    }

    /** Runs on the thread pool: the session gets the config, which must allow login (else 4033). */
    @Override
    protected boolean startLoginTask(AuthSession session) {
        // When checkSession refuses the session, the task stops here.
        if (!ConfigManager.getInstance().checkSession(true, "logintoken_info", session)) {
            return false;
        }
        // The config must list logintoken_info, else the session fails with 4033.
        if (!session.config.isSupported("logintoken_info")) {
            session.message = "appkey is not support login";
            session.fail(4033);
            return false;
        }
        // The carrier is recorded in the result before any helper runs.
        session.result.carrier = ActivityUtil.getOperatorName(session.context);
        return true;
    }

    @Override
    protected void setAuthPageListener(AuthPageListener listener) {
        PageEventSender.setListener(listener);
    }

    @Override
    public void clearState(Context context) {
        // Resets both running flags and drops the page listener.
        preLoginRunning.set(false);
        loginRunning.set(false);
        PageEventSender.clearListener(false);
    }

    @Override
    protected void onLoginDone(boolean succ) {
        PageEventSender.markReleased();
    }

    @Override
    protected boolean isAuthorizing() {
        // Always false here, so no authorizing state is reported.
        return false;
    }

    @Override
    public void fetchPhoneInfo(boolean allowProxy, final ResultListener<String> listener) {
        // Runs a pre-login with the stored default timeout and passes its code and content to the
        // listener unchanged.
        doPreLogin(appContext, defaultTimeout, new CallbackHolder<>(new PreLoginListener() {
            @Override
            public void onResult(int code, String content) {
                listener.onResult(code, content);
            }
        }, CallbackHolder.CallbackType.PRELOGINLISTENER));
    }

    /**
     * A token without the login page: a session like loginAuth's whose helper call is CM
     * requestAuth, CT requestToken or CU requestToken; 2000 with the token, else the helper's code.
     */
    public void getToken(Context context, int originTimeout, final CallbackHolder listener) {
        try {
            // The start time is in whole seconds: 12345 ms gives 12.
            final int timeout = normalizeTimeout(originTimeout);
            final AuthSession session = new AuthSession(context, getHandler(), AuthSession.SessionType.GetToken,
                    System.currentTimeMillis() / 1000L, timeout);
            session.result = new AuthResult(session.startTime, session.sessionType, session.timeout, session.handler);
            // Both checks must pass; prepareLogin delivers 2018 itself when the helper's
            // activities are missing.
            if (checkLoginPrecondition(context, listener, session.result) && prepareLogin(listener, session.result)) {
                requestType = "logintoken_info";
                session.setCallback(new AuthResultCallback() {
                    @Override
                    public void onResult(int result, String token, String operator) {
                        JLogger.debug(TAG, "getToken verifyCall done:" + session);
                        listener.deliver(result, token, operator);
                    }
                });
                // The 2005 timer starts before the pool task, so the timeout also counts the time
                // the task waits in the pool.
                session.startTimer(2005, timeout);
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (startLoginTask(session)) {
                            requestToken(session);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            JLogger.debug(TAG, "getToken error:" + e);
        }
    }

    private void requestToken(AuthSession session) {
        AuthConfig config = session.config;
        String operator = ActivityUtil.getOperatorName(session.context);
        AuthHelper helper = AuthHelperManager.getAuthHelper(appContext, operator);
        // A known operator without a helper fails with 2018 and an unknown one with 2001; the CU
        // helper gets null as its first argument.
        if ("CM".equals(operator) && helper != null) {
            ((CmAuthHelper) helper).requestAuth(config.channelInfo.cmAppId, config.channelInfo.cmAppSecret, session);
        } else if ("CT".equals(operator) && helper != null) {
            ((CtAuthHelper) helper).requestToken(appContext, config.channelInfo.ctAppId, config.channelInfo.ctAppSecret, session);
        } else if ("CU".equals(operator) && helper != null) {
            ((cn.jiguang.verifysdk.q.CuAuthHelper) helper).requestToken(null, session);
        } else if ("CM".equals(operator) || "CT".equals(operator) || "CU".equals(operator)) {
            session.message = "Local unsupported " + operator;
            session.fail(2018);
        } else {
            session.message = "fetch token failed, unknown operator";
            session.fail(2001);
        }
    }

    /** Closes the open login page through the operator's helper, which answers the callback. */
    public void dismissLoginAuth(boolean needCloseAnim, RequestCallback<String> callback) {
        // With no app context there is no helper, so the call is only logged and the callback is
        // not answered.
        AuthHelper helper = appContext == null ? null
                : AuthHelperManager.getAuthHelper(appContext, ActivityUtil.getOperatorName(appContext));
        if (helper != null) {
            helper.quitLogin(needCloseAnim, callback);
        } else {
            JLogger.info(TAG, "dismissLoginAuth: no login page helper");
        }
    }

    public void setCustomUIWithConfig(AuthPageConfig portrait, AuthPageConfig landscape) {
        // Both configs are stored, and CtLoginActivity picks one by the screen orientation.
        ConfigManager.getInstance().setConfigs(portrait, landscape);
    }
}
