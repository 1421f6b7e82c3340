/*
 * Base class for the CM carrier helper: a lazily built singleton that wraps the carrier's
 * AuthnHelper and caches pre-login results per SIM. setFactory must run before the first
 * getInstance, because the concrete subclass comes from the factory. getInstance is gated by
 * AuthHelperManager's channel check and returns null when the carrier SDK classes are absent or
 * setup throws. preGetPhoneInfo either serves a valid cached result to UI requests or calls the
 * subclass's requestToken. handlePreLoginResult turns a JSON response into a session outcome and
 * refills the cache.
 */
package cn.jiguang.verifysdk.q;

import android.content.Context;
import android.text.TextUtils;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import cn.jiguang.verifysdk.utils.AuthUtil;
import cn.jiguang.verifysdk.utils.JLogger;
import cn.jiguang.verifysdk.ab.VerifyCore;
import cn.jiguang.verifysdk.o.AuthSession;
import cn.jiguang.verifysdk.o.PreLoginResult;

/**
 * CmAuthHelper
 */

public abstract class CmAuthHelper implements AuthHelper {

    /**
     * Shared application context. It is set only during a creation attempt that receives a
     * non-null context, and preGetPhoneInfo uses it for the SIM key and the enable check.
     */
    public static Context appContext;
    /**
     * Gets one entry when creation succeeds. Because instance is then set, creation does not run
     * again. getRegisteredChannels hands out this same list object.
     */
    private static ArrayList<String> registeredChannels = new ArrayList<>(1);
    private static CmAuthFactory factory;
    private static CmAuthHelper instance;
    public AuthnHelper authnHelper;
    /**
     * Per-SIM cache of pre-login results, backed by DefaultTimeoutProvider, which reads the
     * config's defaultTimeout.
     */
    public PreLoginCache<PreLoginResult> preLoginCache = new DefaultTimeoutProvider();

    public static void setFactory(CmAuthFactory factory) {
        CmAuthHelper.factory = factory;
    }

    /**
     * Returns true when no instance exists, whether because the channel is disallowed or the SDK
     * is missing. Only a created helper can return false, through hasRequiredActivities.
     */
    public static boolean checkAvailable(Context context) {
        CmAuthHelper authHelper = CmAuthHelper.getInstance(context);
        if (authHelper == null) {
            return true;
        } else {
            return authHelper.hasRequiredActivities(context);
        }
    }

    /**
     * Double-checked creation under the class lock. A failed attempt leaves instance null, so the
     * next call tries again. A null factory makes factory.create throw NullPointerException, which
     * the Throwable handler logs. The factory receives the caller's raw context, which may be
     * null, not appContext.
     */
    public static CmAuthHelper getInstance(Context context) {
        if (!AuthHelperManager.isChannelAllowed("")) {
            JLogger.verbose("CmAuthHelper", "isSupportLoacl CM false ");
            return null;
        }
        if (instance == null) {
            synchronized (CmAuthHelper.class) {
                if (instance == null) {
                    try {
                        if (context != null) {
                            appContext = context.getApplicationContext();
                        }
                        // If context is null and no earlier attempt set appContext,
                        // AuthnHelper.getInstance receives null here.
                        AuthnHelper authnHelper = AuthnHelper.getInstance(appContext);
                        CmAuthHelper cmHelper = factory.create(context);
                        cmHelper.authnHelper = authnHelper;
                        // Registration happens only after the factory succeeds. A missing carrier
                        // class therefore never adds a channel.
                        registeredChannels.add("");
                        instance = cmHelper;
                    } catch (NoClassDefFoundError e) {
                        JLogger.verbose("CmAuthHelper", "init Did not find cmcc sdk");
                    } catch (Throwable t) {
                        JLogger.verbose("CmAuthHelper", "init cmcc sdk failed:", t);
                    }
                }
            }
        }
        return instance;
    }

    public static boolean isInstanceCreated() {
        return instance != null;
    }

    public abstract boolean hasRequiredActivities(Context context);

    /**
     * Empties the pre-login cache and, when a carrier helper is attached, also calls its delScrip.
     */
    @Override
    public void release() {
        preLoginCache.clear();
        if (authnHelper != null) {
            authnHelper.delScrip();
        }
    }

    public abstract void requestLogin(String appId, String appKey, AuthSession session);

    public abstract void requestToken(String appId, String appKey, AuthSession session, TokenListener listener, String simIdentifier);

    public abstract void requestAuth(String appId, String appKey, AuthSession session);

    public abstract void cancelToken(String mobile);

    public void setDebugMode(boolean isDebug) {
        // 设置debugMode模式
        if (authnHelper != null) {
            // The call is static, but it is made only once an AuthnHelper has been attached.
            AuthnHelper.setDebugMode(isDebug);
        }
    }

    /**
     * Returns null when no carrier helper is attached or the context is null.
     */
    public JSONObject getNetworkType(Context context) {
        JSONObject networkType = null;
        if (authnHelper != null && context != null) {
            networkType = authnHelper.getNetworkType(context.getApplicationContext());
        }
        return networkType;
    }


    public abstract void invalidateToken(String token);

    public void preGetPhoneInfo(boolean isUi, String appId, String appKey, AuthSession session, TokenListener listener) {
        JLogger.debug("CmAuthHelper", "CM start preGetPhoneInfo");
        String simIdentifier = AuthUtil.getSimIdentifier(appContext);
        PreLoginResult result = preLoginCache.get(simIdentifier);
        // The cache is read only for UI calls. Non-UI calls always go on to a fresh request. A
        // valid hit copies extra and remark into the session and finishes with 7000 before the
        // enable check runs.
        if (isUi && result != null && preLoginCache.isValid(result)) {
            session.extra = result.extra;
            session.token = "";
            session.resultInfo.message = result.remark;
            session.resultInfo.records.add(result);
            session.finish(7000);
            return;
        }

        // On a UI cache miss, the carrier's stored state is cleared with delScrip before a new
        // request is made.
        if (isUi) authnHelper.delScrip();

        // Order of outcomes: a disabled SDK ends with 2016; a missing appId or appKey ends with
        // 2017 and a record carrying resultCode 2006.
        if (!VerifyCore.getInstance().checkVerifyEnable(appContext, false)) {
            session.finish(2016);
            return;
        }

        try {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                result = new PreLoginResult("");
                result.remark = "";
                result.resultCode = 2006;
                result.message = "fetch config failed";
                session.resultInfo.records.add(result);
                session.finish(2017);
                return;
            }


            // The subclass issues the request. Anything it throws ends the session with 7001
            // through the catch below.
            requestToken(appId, appKey, session, listener, simIdentifier);

        } catch (Throwable e) {
            JLogger.warn("CmAuthHelper", "cmcc getToken e:" + e);
            session.finish(7001);
        }
    }

    /**
     * The session step is reported before the done check, so a late response is still reported but
     * otherwise ignored. The new record is added before parsing, so it appears in resultInfo
     * whatever the outcome. isUi selects parseUiResult or parseResult. On success the result is
     * cached under simIdentifier and the session finishes with 7000. A parse failure whose
     * resultCode is 103119 finishes with 2017; any other failure sets the message and finishes
     * with 7001. A null JSON object or any exception also ends with 7001.
     */
    protected void handlePreLoginResult(boolean isUi, JSONObject jsonObject, AuthSession session, String simIdentifier) {
        try {
            session.reportStep(2005);
            JLogger.verbose("CmAuthHelper", "cm prelogin get result: isUi:" + isUi + ", jsonObject:" + jsonObject + ", simIdentifier:" + simIdentifier);

            PreLoginResult result;
            if (session.done) {
                JLogger.notice("CmAuthHelper", "alreadyDone sendMsg，cm prelogin get result: isUi:" + isUi + ", jsonObject:" + jsonObject + ", simIdentifier:" + simIdentifier);
                return;
            } else {
                session.resultInfo.message = "";
                result = new PreLoginResult("");
                result.remark = "";
                session.resultInfo.records.add(result);
                if (jsonObject != null) {
                    boolean parseSuccess;
                    if (isUi) {
                        parseSuccess = result.parseUiResult(jsonObject);
                    } else {
                        parseSuccess = result.parseResult(jsonObject);
                    }

                    if (parseSuccess) {
                        session.extra = result.extra;
                        preLoginCache.put(simIdentifier, result);
                        session.token = "";
                        session.finish(7000);
                    } else {
                        if (result.resultCode == 103119) {
                            session.finish(2017);
                        } else {
                            result.message = "getPhoneInfo result failed";
                            session.finish(7001);
                        }
                    }

                } else {
                    JLogger.error("CmAuthHelper", "CM getPhoneInfo result error, result is " + jsonObject + " code = " + result.resultCode);
                    session.finish(7001);
                }
            }
        } catch (Throwable e) {
            JLogger.verbose("CmAuthHelper", "CM getPhoneInfo result error." + e.getMessage(), e);
            session.finish(7001);
        }
    }

    /**
     * Returns the live static list, not a copy, so AuthHelperManager.loadChannels merges from the
     * same object.
     */
    public List<String> getRegisteredChannels() {
        return registeredChannels;
    }

    /**
     * Supplies the concrete subclass. getInstance calls it once per creation attempt.
     */
    public interface CmAuthFactory {
        CmAuthHelper create(Context context);
    }
}
