/*
 * Base class for the CU carrier helper, which can front two carrier SDKs, UnicomAuthSdk and
 * UnicomNetSdk. The singleton is built only when the channel list is non-empty after probing those
 * SDKs. preGetPhoneInfo serves a valid per-SIM cache entry, or else resolves a ChannelInfo from
 * the session config and asks the matching SDK for phone info. On failure the default callback
 * marks the channel failed and, when autoChannel is 1, moves on to another channel from the
 * config, reusing itself as the callback. On success it stores accessCode on the helper and
 * refreshes the cache.
 */
package cn.jiguang.verifysdk.q;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.verifysdk.utils.AuthUtil;
import cn.jiguang.verifysdk.utils.JLogger;
import cn.jiguang.verifysdk.ab.VerifyCore;
import cn.jiguang.verifysdk.authpage.AuthResultCallback;
import cn.jiguang.verifysdk.o.AuthConfig.ChannelInfo;
import cn.jiguang.verifysdk.o.AuthSession;
import cn.jiguang.verifysdk.o.PreLoginResult;
import cn.jiguang.verifysdk.callback.CuPreLoginCallback;
import cn.jiguang.verifysdk.carrier.UnicomAuthSdk;
import cn.jiguang.verifysdk.carrier.UnicomNetSdk;

public abstract class CuAuthHelper implements AuthHelper {

    /**
     * Gets an entry for each carrier SDK whose getInstance returns non-null during a creation
     * attempt. The factory is called only while this list is non-empty.
     */
    private static ArrayList<String> registeredChannels = new ArrayList<>(2);
    private static CuAuthFactory factory;
    private static CuAuthHelper instance;
    public final Object lock = new Object();
    public Context appContext;
    /**
     * Set by the default callback from a result with code 7000.
     */
    public String accessCode;
    /**
     * Per-SIM cache backed by PhoneInfoTimeoutProvider, which reads the config's phoneInfoTimeout.
     */
    public PreLoginCache<PreLoginResult> preLoginCache = new PhoneInfoTimeoutProvider();

    /**
     * A null context leaves appContext null. preGetPhoneInfo then passes null to the SIM lookup
     * and to the SDK getInstance calls.
     */
    public CuAuthHelper(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static void setFactory(CuAuthFactory factory) {
        CuAuthHelper.factory = factory;
    }

    /**
     * A missing instance counts as available; only a created helper can return false, through
     * hasRequiredActivities.
     */
    public static boolean checkAvailable(Context context) {

        CuAuthHelper authHelper = getInstance(context);
        if (authHelper == null) {
            return true;
        } else {
            return authHelper.hasRequiredActivities(context);
        }
    }

    /**
     * Unlike CM and CT, there is no separate NoClassDefFoundError branch. Every failure lands in
     * the Throwable handler and leaves instance null for a retry on the next call.
     */
    public static CuAuthHelper getInstance(Context context) {
        if (!AuthHelperManager.isChannelAllowed("")
                && !AuthHelperManager.isChannelAllowed("")) {
            JLogger.verbose("CuAuthHelper", "isSupportLoacl CU false");
            return null;
        }
        if (instance == null) {
            synchronized (CuAuthHelper.class) {
                if (instance == null) {
                    try {
                        // Only non-null returns register a channel. If either probe throws, the
                        // rest of the block is skipped and no instance is built.
                        if (UnicomAuthSdk.getInstance(context) != null) {
                            registeredChannels.add("");
                        }
                        if (UnicomNetSdk.getInstance(context) != null) {
                            registeredChannels.add("");
                        }
                        if (registeredChannels.size() > 0) {
                            instance = factory.create(context);
                        } else {
                            JLogger.verbose("CuAuthHelper", "init Did not find cucc sdk all");
                        }
                    } catch (Throwable t) {
                        JLogger.verbose("CuAuthHelper", "init cucc sdk failed:", t);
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

    @Override
    public void release() {
        preLoginCache.clear();
    }


    public abstract void requestToken(ChannelInfo appInfo, AuthSession session);

    public abstract void invalidateToken(String appKey);

    public abstract void requestAuth(AuthSession session);

    public void preGetPhoneInfo(ChannelInfo channelInfo, final AuthSession session, CuPreLoginCallback callback) {
        JLogger.debug("CuAuthHelper", "CU start preGetPhoneInfo");
        String simIdentifier = AuthUtil.getSimIdentifier(appContext);
        PreLoginResult result = preLoginCache.get(simIdentifier);
        // The cache is checked for every call, including the retries made below. A valid hit
        // finishes with 7000.
        if (result != null && preLoginCache.isValid(result)) {
            session.extra = result.extra;
            session.resultInfo.records.add(result);
            session.resultInfo.message = result.remark;
            session.token = "";
            session.finish(7000);
            return;
        }

        if (!VerifyCore.getInstance().checkVerifyEnable(appContext, false)) {
            session.finish(2016);
            return;
        }

        // With no ChannelInfo passed in, one is taken from the session config. If that is also
        // null, the session finishes with 2017 and a record carrying resultCode 2006.
        if (channelInfo == null) {
            channelInfo = session.config.channelState.getChannelInfo(null, true);

        }
        if (channelInfo == null) {
            result = new PreLoginResult("");
            result.resultCode = 2006;
            result.message = "";
            session.resultInfo.records.add(result);
            session.finish(2017);
            return;
        }

        // The default callback is created only on the first call. Retries pass this same object
        // back in, so one callback handles every attempt in a session.
        if (callback == null) {
            callback = new CuPreLoginCallback() {
                @Override
                public void onResult(String channel, String response, int code, String message, int statusCode, String statusMessage, String accessCode, String mobile, String traceId) {
                    try {
                        JLogger.verbose("CuAuthHelper", "cu preGetPhoneInfo channel=" + channel);
                        JLogger.verbose("CuAuthHelper", "cu preGetPhoneInfo what=" + code);
                        JLogger.verbose("CuAuthHelper", "cu preGetPhoneInfo data=" + response);
                        PreLoginResult preLoginResult = new PreLoginResult("");
                        preLoginResult.remark = channel;
                        preLoginResult.fillCuResult(message, statusCode, statusMessage, accessCode, mobile, traceId);

                        // On any non-7000 code, 6006 first clears the cache through release. The
                        // channel is then marked failed so the config can offer another. Example:
                        // channel A fails with 7001, autoChannel is 1 and the config now returns
                        // channel B. A's record is added, message becomes B's name and
                        // preGetPhoneInfo runs again for B. The return means A's failure does not
                        // finish the session. If B then returns 7000, the session ends with 7000
                        // and holds both records.
                        if (7000 != code) {
                            if (6006 == code) {
                                release();
                            }
                            session.config.channelState.markFailed(channel);
                            if (1 == session.config.channelState.autoChannel) {
                                ChannelInfo cuInfo = session.config.channelState.getChannelInfo(null, false);
                                if (cuInfo != null && !channel.equals(cuInfo.channelName)) {
                                    if (session.done) {
                                        JLogger.notice("CuAuthHelper", "alreadyDone sendMsg1，cu preGetPhoneInfo=" + response);
                                        return;
                                    }
                                    session.resultInfo.records.add(preLoginResult);
                                    session.resultInfo.message = cuInfo.channelName;
                                    preGetPhoneInfo(cuInfo, session, this);
                                    return;
                                } else {
                                    JLogger.verbose("CuAuthHelper", "cu preGetPhoneInfo cuInfo no!");
                                }
                            } else {
                                JLogger.verbose("CuAuthHelper", "cu preGetPhoneInfo autoChannel != 1");
                            }
                        }
                        // This point is reached on success, or on failure when no other channel
                        // applies. The step is reported before the done check, so late replies are
                        // reported but not applied.
                        session.reportStep(2005);
                        if (session.done) {
                            JLogger.notice("CuAuthHelper", "alreadyDone sendMsg，cu preGetPhoneInfo=" + response);
                            return;
                        }

                        session.resultInfo.message = channel;
                        session.resultInfo.records.add(preLoginResult);
                        if (7000 == code) {
                            CuAuthHelper.this.accessCode = preLoginResult.accessCode;
                            session.extra = preLoginResult.extra;
                            preLoginCache.put(simIdentifier, preLoginResult);
                            session.token = "";
                        } else {
                            session.errorMsg = preLoginResult.message;
                        }
                        // The carrier's code is passed through unchanged, so any code, not only
                        // 7000 or 7001, can end the session. On failure errorMsg carries the
                        // result's message.
                        session.finish(code);
                    } catch (Throwable e) {
                        JLogger.warn( "CuAuthHelper", "cucc getAccesscode e: " + e);
                        session.finish(7001);
                    }
                }

                @Override
                public void onError(String channel, Throwable e) {
                    JLogger.warn( "CuAuthHelper", "cucc getAccesscode e1: " + e);
                    if (session != null) {
                        session.resultInfo.message = channel;
                        session.finish(7001);
                    }
                }
            };
        }


        // The channel name selects which carrier SDK serves the request. That SDK's app
        // credentials are set statically just before the call. A name matching neither branch
        // finishes with 7001.
        if ("".equals(channelInfo.channelName)) {
            UnicomAuthSdk.setAppInfo(channelInfo.appId, channelInfo.appKey);
            UnicomAuthSdk.getInstance(appContext).requestPhoneInfo(callback);

        } else if ("".equals(channelInfo.channelName)) {
            UnicomNetSdk.setAppInfo(channelInfo.appId, channelInfo.appKey);
            UnicomNetSdk.getInstance(appContext).fetchPhoneInfo(callback);
        } else {
            JLogger.warn("CuAuthHelper", "cucc preGetPhoneInfo no channel: " + channelInfo.channelName);
            session.finish(7001);
        }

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
     * Supplies the concrete subclass. getInstance calls it only after at least one SDK has
     * registered a channel.
     */
    public interface CuAuthFactory {
        CuAuthHelper create(Context context);
    }
}
