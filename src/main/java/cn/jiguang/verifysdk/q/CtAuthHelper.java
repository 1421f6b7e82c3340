/*
 * Base class for the CT carrier helper: a singleton, built through a factory that must be set
 * first, that holds the carrier's CtAuth and a per-SIM pre-login cache. preGetPhoneInfo answers
 * from a valid cache entry when it can. Otherwise it checks enablement and credentials,
 * initialises CtAuth and posts requestPreLogin onto VerifyCore's callback handler. The default
 * listener then parses the reply, fills the cache and finishes the session with a code chosen from
 * the result. Carrier trace output is forwarded to JLogger through TRACE_LOGGER.
 */
package cn.jiguang.verifysdk.q;

import android.content.Context;
import android.text.TextUtils;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;
import cn.com.chinatelecom.account.api.TraceLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import cn.jiguang.verifysdk.utils.AuthUtil;
import cn.jiguang.verifysdk.utils.JLogger;
import cn.jiguang.verifysdk.ab.VerifyCore;
import cn.jiguang.verifysdk.h.SdkEnvironment;
import cn.jiguang.verifysdk.authpage.AuthResultCallback;
import cn.jiguang.verifysdk.o.AuthSession;
import cn.jiguang.verifysdk.o.PreLoginResult;

/**
 * CtAuthHelper
 */

 public abstract class CtAuthHelper implements AuthHelper {

    /**
     * Gets one entry when createInstance completes. After that instance is set, so creation does
     * not repeat.
     */
    private static ArrayList<String> registeredChannels = new ArrayList<>(1);
    private static CtAuthFactory factory;
    private static CtAuthHelper instance;
    public Context appContext;
    public SdkEnvironment sdkEnvironment;
    /**
     * Result codes that make the default listener finish with 2017 instead of 7001. The values are
     * added in an initializer of an anonymous ArrayList subclass.
     */
    public final static List<Integer> configErrorCodes = new ArrayList<Integer>() {
        {
            add(-6);

            add(-20005);
            add(-20006);
        }
    };
    /**
     * Set only by createInstance. preGetPhoneInfo calls init on it each time a request gets past
     * the cache and credential checks.
     */
    private CtAuth ctAuth;
    /** The CT SDK's trace lines go to the SDK's log. */
    public static final TraceLogger TRACE_LOGGER = new TraceLogger() {

        @Override
        public void debug(String tag, String content) {
            JLogger.debug(tag, content);
        }

        @Override
        public void info(String tag, String content) {
            JLogger.info(tag, content);
        }

        // Only the throwable's message is folded into the log line; the stack trace is not passed
        // on.
        @Override
        public void warn(String tag, String content, Throwable throwable) {
            JLogger.warn(tag, content + " throwable = " + throwable.getMessage());
        }
    };
    /**
     * Per-SIM cache backed by PreLoginTimeoutProvider, which reads the config's preLoginTimeout.
     */
    public PreLoginCache<PreLoginResult> preLoginCache = new PreLoginTimeoutProvider();


    public static void setFactory(CtAuthFactory factory) {
        CtAuthHelper.factory = factory;

    }

    /**
     * As with the other carriers, a missing instance counts as available, and only a created
     * helper can return false.
     */
    public static boolean checkAvailable(Context context) {
        CtAuthHelper authHelper = getInstance(context);
        if (authHelper == null) {
            return true;
        } else {
            return authHelper.hasRequiredActivities(context);
        }
    }

    /**
     * NoClassDefFoundError is logged as the CT SDK being absent. Any other failure, including a
     * null factory, is logged too. Both leave instance null, so the next call retries.
     */
    public static CtAuthHelper getInstance(Context context) {
        if (!AuthHelperManager.isChannelAllowed("")) {
            JLogger.verbose("CtAuthHelper", "isSupportLoacl CT false");
            return null;
        }
        if (instance == null) {
            synchronized (CtAuthHelper.class) {
                if (instance == null) {
                    try {
                        instance = createInstance(context);
                    } catch (NoClassDefFoundError e) {
                        JLogger.verbose("CtAuthHelper", "init Did not find ctcc sdk");
                    } catch (Throwable t) {
                        JLogger.verbose("CtAuthHelper", "init ctcc sdk failed:", t);
                    }
                }
            }
        }
        return instance;
    }

    public static boolean isInstanceCreated() {
        return instance != null;
    }

    /**
     * Runs under the class lock. CtAuth.getInstance and SdkEnvironment.getInstance come first, so
     * a missing CT class fails before the factory runs and before a channel is registered. The
     * static instance is assigned here and again by the caller. appContext stays null when context
     * is null.
     */
    private static CtAuthHelper createInstance(Context context) {
        SdkEnvironment sdkEnvironment = SdkEnvironment.getInstance();
        CtAuth ctAuth = CtAuth.getInstance();

        CtAuthHelper instance = factory.create(context);
        instance.sdkEnvironment = sdkEnvironment;
        instance.ctAuth = ctAuth;
        registeredChannels.add("");
        CtAuthHelper.instance = instance;
        if (context != null) {
            instance.appContext = context.getApplicationContext();
        }
        return CtAuthHelper.instance;
    }

    @Override
    public void release() {
        preLoginCache.clear();
    }

    public abstract boolean hasRequiredActivities(Context context);

    public abstract void requestLogin(Context context, String appId, String appKey, AuthSession session);

    public abstract void requestToken(Context context, String appId, String appKey, AuthSession session);

    public abstract void invalidateToken(String appId);

    public void preGetPhoneInfo(Context context, String appId, String appKey, AuthSession session, ResultListener listener) {
        JLogger.debug("CtAuthHelper", "CT start preGetPhoneInfo");
        String simIdentifier = AuthUtil.getSimIdentifier(context);
        PreLoginResult result = preLoginCache.get(simIdentifier);
        // Unlike CM, the cache is consulted on every call. A valid entry finishes with 7000
        // without any network request.
        if (result != null && preLoginCache.isValid(result)) {
            session.extra = result.extra;
            session.resultInfo.records.add(result);
            session.token = "";
            session.resultInfo.message = result.remark;
            session.finish(7000);
            return;
        }
        if (!VerifyCore.getInstance().checkVerifyEnable(context, false)) {
            session.finish(2016);
            return;
        }
        // A missing appId or appKey ends with 2017, clears resultInfo.message and adds a record
        // carrying resultCode 2006.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new PreLoginResult("");
            result.remark = "";
            result.resultCode = 2006;
            result.message = "fetch config failed";
            session.resultInfo.message = "";
            session.resultInfo.records.add(result);
            session.finish(2017);
            return;
        }
        // sdk 初始化
        this.ctAuth.init(context, appId, appKey, TRACE_LOGGER);

        CtSetting setting = new CtSetting(10000, 10000, 20000);
        // When the caller supplies a listener, it replaces this default entirely, and nothing here
        // then caches the result or finishes the session.
        ResultListener resultListener = listener == null ? new ResultListener() {
            @Override
            public void onResult(final String result) {
                try {
                    // The step is reported before the done check, so a late reply is reported but
                    // otherwise ignored.
                    session.reportStep(2005);
                    JLogger.verbose("CtAuthHelper", "ct prelogin get result:" + result);
                    if (session.done) {
                        JLogger.notice("CtAuthHelper", "alreadyDone sendMsg，ct prelogin get result:" + result);
                        return;
                    }
                    session.resultInfo.message = "";
                    // A reply that is not valid JSON throws here and ends with 7001 through the
                    // catch.
                    JSONObject jsonObject = new JSONObject(result);
                    PreLoginResult preLoginResult = new PreLoginResult("");
                    preLoginResult.remark = "";
                    session.resultInfo.records.add(preLoginResult);
                    if (preLoginResult.parseCtResult(jsonObject)) {
                        preLoginCache.put(simIdentifier, preLoginResult);
                        session.extra = preLoginResult.extra;
                        // Unlike the CM and CU paths, the parsed token is kept on the session.
                        session.token = preLoginResult.token;
                        session.finish(7000);

                    } else {
                        // Mapping example: a resultCode of -20005 is listed in configErrorCodes
                        // and gives 2017; 30901 first clears the cache through release and then
                        // gives 6006; any other code gives 7001.
                        if (configErrorCodes.contains(preLoginResult.resultCode)) {
                            session.finish(2017);
                        } else if (preLoginResult.resultCode == 30901) {
                            release();
                            session.finish(6006);
                        } else {
                            session.finish(7001);
                        }
                    }
                } catch (Throwable e) {
                    JLogger.warn( "CtAuthHelper", "ct prelogin e: " + e);
                    session.finish(7001);
                }
            }
        } : listener;

        // The request runs later on VerifyCore's callback handler, so preGetPhoneInfo returns
        // before any result arrives.
        VerifyCore.getInstance().callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                ctAuth.requestPreLogin(setting, resultListener);
            }
        });
    }

    public abstract boolean isPreLoginReady();

    /**
     * Returns the live static list that AuthHelperManager.loadChannels merges from.
     */
    public List<String> getRegisteredChannels() {
        return registeredChannels;
    }

    public abstract void setResultCallback(AuthResultCallback resultCallback);

    /**
     * Supplies the concrete subclass, receiving the caller's context, which may be null.
     */
    public interface CtAuthFactory {
        CtAuthHelper create(Context context);
    }
}
