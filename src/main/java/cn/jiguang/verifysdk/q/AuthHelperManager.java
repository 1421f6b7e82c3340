/*
 * Maps an operator code to its carrier helper singleton and keeps two static channel sets: one
 * merged from the channels the CM, CT and CU helpers report, and an optional local set that
 * overrides it once assigned. The local set also gates helper creation, because each helper's
 * getInstance asks isChannelAllowed before building anything.
 */
package cn.jiguang.verifysdk.q;

import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.jiguang.verifysdk.utils.JLogger;

public class AuthHelperManager {

    private static Set<String> channelList = new HashSet<>();

    private static Set<String> localChannelList = null;

    /**
     * Returns null for a null context or operator and for any code other than "CM", "CU" or "CT".
     * A matched helper can still be null when its getInstance refuses or fails.
     */
    public static AuthHelper getAuthHelper(Context context, String operator) {
        if (context == null || operator == null) return null;
        AuthHelper helper = null;
        switch (operator) {
            case "CM":
                helper = CmAuthHelper.getInstance(context);
                break;
            case "CU":
                helper = CuAuthHelper.getInstance(context);
                break;
            case "CT":
                helper = CtAuthHelper.getInstance(context);
                break;
            default:
                break;
        }
        return helper;
    }

    public static Set<String> getChannelList() {
        JLogger.verbose("AuthHelperManager","channelList:" +channelList);
        JLogger.verbose("AuthHelperManager","channelListLoacl:" +localChannelList);
        // A non-null local set wins even when it is empty, so after setLocalChannelList(null) this
        // returns an empty set rather than the merged one.
        return (localChannelList != null) ? localChannelList : channelList;
    }

    /**
     * Null is stored as an empty set rather than left null, so after the first call
     * isChannelAllowed accepts only members of the set passed in.
     */
    public static void setLocalChannelList(Set<String> list) {
        if (list != null) {
            localChannelList = list;
        } else {
            localChannelList = new HashSet<>();
        }
    }

    /**
     * Getting each helper creates it on first use. Its registered channels are merged into the
     * shared set, which only grows. Success means the effective set is non-empty: the local one
     * when assigned, otherwise the merged one.
     */
    public static boolean loadChannels(Context context) {
        boolean loadSuccess = true;
        CmAuthHelper cmAuthHelper = CmAuthHelper.getInstance(context);
        if (cmAuthHelper != null) {
            List<String> registeredChannels = cmAuthHelper.getRegisteredChannels();
            if (registeredChannels != null) {
                channelList.addAll(registeredChannels);
            }
        }
        CtAuthHelper ctAuthHelper = CtAuthHelper.getInstance(context);
        if (ctAuthHelper != null) {
            List<String> registeredChannels = ctAuthHelper.getRegisteredChannels();
            if (registeredChannels != null) {
                channelList.addAll(registeredChannels);
            }
        }
        CuAuthHelper cuAuthHelper = CuAuthHelper.getInstance(context);
        if (cuAuthHelper != null) {
            List<String> registeredChannels = cuAuthHelper.getRegisteredChannels();
            if (registeredChannels != null) {
                channelList.addAll(registeredChannels);
            }
        }
        if (localChannelList != null) {
            loadSuccess = localChannelList.size() > 0;
        } else {
            loadSuccess = channelList.size() > 0;
        }
        return loadSuccess;
    }

    public static boolean isChannelAllowed(String channelName) {
        // Every name passes until a local set is assigned.
        return (localChannelList != null) ? localChannelList.contains(channelName) : true;
    }
}
