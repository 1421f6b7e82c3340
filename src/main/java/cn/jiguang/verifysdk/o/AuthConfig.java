package cn.jiguang.verifysdk.o;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The config the verification service keeps for the app key: carrier credentials per operator,
 * the CU channels, the request types the key may use, and cache lifetimes.
 */
public class AuthConfig {

    /** Credentials of the carriers: CM and CT ids in the config's channelInfo, one CU channel each in channelState. */
    public static class ChannelInfo {
        public String channelName = "";
        public String appId;
        public String appKey;
        public String cmAppId;
        public String cmAppSecret;
        public String ctAppId;
        public String ctAppSecret;
    }

    /** The CU channels in order, and which of them failed since the last reset. */
    public static class ChannelState {
        public int autoChannel;
        public final List<ChannelInfo> channels = new ArrayList<>();
        /**
         * Failures are kept by name, so channels sharing a name are marked failed together.
         */
        private final Set<String> failed = new HashSet<>();

        /**
         * The first channel not marked failed (named channelName when that is given); reset clears
         * the failure marks first. Null when none is left.
         */
        public synchronized ChannelInfo getChannelInfo(String channelName, boolean reset) {
            if (reset) {
                failed.clear();
            }
            // Channels are searched in order. Example: channels a and b with a marked failed.
            // (null, false) gives b, ("a", false) gives null, and (null, true) gives a.
            for (ChannelInfo info : channels) {
                if ((channelName == null || channelName.equals(info.channelName)) && !failed.contains(info.channelName)) {
                    return info;
                }
            }
            return null;
        }

        public synchronized void markFailed(String channelName) {
            // A mark stays until getChannelInfo is called with reset; requestToken without
            // credentials resets.
            failed.add(channelName);
        }
    }

    public final ChannelInfo channelInfo = new ChannelInfo();
    public final ChannelState channelState = new ChannelState();
    public int checkEnable;
    /**
     * 10 * 60 * 1000 = 600000, ten minutes when read as milliseconds; each value stays until the
     * service's timeouts override it.
     */
    public long defaultTimeout = 10 * 60 * 1000L;
    public long preLoginTimeout = 10 * 60 * 1000L;
    public long phoneInfoTimeout = 10 * 60 * 1000L;
    /**
     * Only types listed in requestTypes are supported; a config without the array supports none.
     */
    private final Set<String> requestTypes = new HashSet<>();

    public boolean isSupported(String requestType) {
        return requestTypes.contains(requestType);
    }

    /** Reads the service's answer: {"requestTypes": [...], "checkEnable", "timeouts": {...}, "cm", "ct", "cu"}. */
    public static AuthConfig parse(JSONObject json) {
        AuthConfig config = new AuthConfig();
        // optJSONArray and optJSONObject give null for missing or mistyped keys, so absent
        // sections keep their defaults.
        JSONArray types = json.optJSONArray("requestTypes");
        for (int i = 0; types != null && i < types.length(); i++) {
            config.requestTypes.add(types.optString(i));
        }
        // A missing checkEnable reads as 0.
        config.checkEnable = json.optInt("checkEnable");
        JSONObject timeouts = json.optJSONObject("timeouts");
        if (timeouts != null) {
            // Each timeout missing from timeouts keeps its default.
            config.defaultTimeout = timeouts.optLong("default", config.defaultTimeout);
            config.preLoginTimeout = timeouts.optLong("preLogin", config.preLoginTimeout);
            config.phoneInfoTimeout = timeouts.optLong("phoneInfo", config.phoneInfoTimeout);
        }
        JSONObject cm = json.optJSONObject("cm");
        if (cm != null) {
            // optString gives "" for a missing key, so a cm block without appId sets it empty
            // rather than null.
            config.channelInfo.cmAppId = cm.optString("appId");
            config.channelInfo.cmAppSecret = cm.optString("appSecret");
        }
        JSONObject ct = json.optJSONObject("ct");
        if (ct != null) {
            config.channelInfo.ctAppId = ct.optString("appId");
            config.channelInfo.ctAppSecret = ct.optString("appSecret");
        }
        JSONObject cu = json.optJSONObject("cu");
        if (cu != null) {
            config.channelState.autoChannel = cu.optInt("autoChannel");
            JSONArray channels = cu.optJSONArray("channels");
            for (int i = 0; channels != null && i < channels.length(); i++) {
                JSONObject c = channels.optJSONObject(i);
                ChannelInfo info = new ChannelInfo();
                // Channels keep the array's order, which getChannelInfo searches from first to
                // last.
                info.channelName = c.optString("name");
                info.appId = c.optString("appId");
                info.appKey = c.optString("appKey");
                config.channelState.channels.add(info);
            }
        }
        return config;
    }
}
