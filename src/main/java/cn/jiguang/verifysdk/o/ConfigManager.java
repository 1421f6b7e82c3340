/*
 * Keeps one process-wide AuthConfig, fetched from the service or restored from local storage, and
 * puts it on sessions; listeners hear of each fetched config. fetch posts the app key, package,
 * SDK version and platform, decrypts and parses the answer, then stores the plain text under a key
 * per app key so loadStoredConfig can restore it. loadConfig only wraps fetch in a FutureTask the
 * caller must run, while reloadConfig and checkSession call fetch on the calling thread and block
 * on the network. It also holds the portrait and landscape auth page configs that getConfig
 * chooses between.
 */
package cn.jiguang.verifysdk.o;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.SdkConfig;
import cn.jiguang.verifysdk.authpage.AuthPageConfig;
import cn.jiguang.verifysdk.authpage.ResultListener;
import cn.jiguang.verifysdk.utils.AesCbcCipher;
import cn.jiguang.verifysdk.utils.JLogger;
import cn.jiguang.verifysdk.utils.StringUtil;
import cn.jiguang.verifysdk.utils.VersionInfo;
import cn.jiguang.verifysdk.z.LocalDataManager;

/**
 * Holds the app key's config from the verification service (and the auth page configs set by
 * setCustomUIWithConfig). The config request names the app key; the service answers the config
 * encrypted with AesCbcCipher under the app key's slice and the request's timestamp.
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";
    private static final String CONFIG_KEY = "auth_config_";
    private static final ConfigManager instance = new ConfigManager();
    /**
     * Static, so each registration lasts for the process; a listener added twice is called twice.
     */
    private static final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();

    public interface ConfigListener {
        void onConfigLoaded(AuthConfig config);
    }

    /**
     * Written by whichever thread runs fetch and read by session threads without a lock, hence
     * volatile.
     */
    private volatile AuthConfig authConfig;
    private volatile boolean refreshing;
    private volatile AuthPageConfig portraitConfig;
    private volatile AuthPageConfig landscapeConfig;

    public static ConfigManager getInstance() {
        return instance;
    }

    public static void registerListener(ConfigListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public AuthConfig getAuthConfig() {
        return authConfig;
    }

    /** True when a config is held already, so the task made by loadConfig only refreshes it. */
    public boolean isRefreshing() {
        return refreshing;
    }

    public FutureTask<Boolean> loadConfig(final Context context) {
        // Recorded when the task is made, not when it runs, so it reflects the config held at this
        // call.
        refreshing = authConfig != null;
        return new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fetch(context);
            }
        });
    }

    public void reloadConfig(Context context, ResultListener<Boolean> listener) {
        boolean ok = fetch(context);
        if (listener != null) {
            // The fetch outcome is passed on as 8000 on success or 8004 on failure, with the
            // boolean alongside.
            listener.onResult(ok ? 8000 : 8004, ok);
        }
    }

    /**
     * Puts the config on the session; with reload, a missing config is fetched first. Without a
     * config the session fails with 2006.
     */
    public boolean checkSession(boolean reload, String requestType, AuthSession session) {
        if (session == null) {
            return false;
        }
        AuthConfig config = authConfig;
        // A fetch happens only when nothing is held and reload was asked; a failed fetch leaves
        // config null and falls through to the 2006 failure below.
        if (config == null && reload && session.context != null && fetch(session.context)) {
            config = authConfig;
        }
        if (config == null) {
            JLogger.warn(TAG, "no config for " + requestType);
            session.fail(2006);
            return false;
        }
        // The session keeps this snapshot, so a later fetch does not change a session already
        // checked.
        session.config = config;
        return true;
    }

    /** A config stored by an earlier successful load (see LocalDataManager), taken when none is held yet. */
    public void loadStoredConfig(Context context) {
        String stored = LocalDataManager.get(context, CONFIG_KEY + JCoreInterface.getAppKey());
        // The stored entry is read even when a config is held but used only when none is; a parse
        // error leaves authConfig null.
        if (authConfig == null && !TextUtils.isEmpty(stored)) {
            try {
                authConfig = AuthConfig.parse(new JSONObject(stored));
                JLogger.debug(TAG, "stored config loaded");
            } catch (Exception e) {
                JLogger.warn(TAG, "stored config unreadable:" + e);
            }
        }
    }

    private boolean fetch(Context context) {
        String appKey = JCoreInterface.getAppKey();
        String url = SdkConfig.serviceUrl;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(url)) {
            JLogger.error(TAG, "config not loaded: app key or service url missing");
            return false;
        }
        HttpURLConnection conn = null;
        try {
            // The same timestamp goes out in the X-Timestamp header and into the decryption below,
            // so the answer is decrypted with the value this request sent.
            String timestamp = String.valueOf(System.currentTimeMillis());
            JSONObject request = new JSONObject();
            request.put("appkey", appKey);
            request.put("package", context.getPackageName());
            request.put("sdk_ver", VersionInfo.version);
            request.put("platform", "a");
            conn = (HttpURLConnection) new URL(url + "/v1/config").openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("X-Timestamp", timestamp);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.toString().getBytes("UTF-8"));
            }
            int status = conn.getResponseCode();
            // Statuses of 400 and up carry their body on the error stream; that body is read only
            // to be logged.
            String body = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
            if (status != 200) {
                JLogger.error(TAG, "config refused: " + status + " " + body);
                return false;
            }
            // The key is 16 characters, positions 8 to 23 of the app key's hash, the same slice
            // ReportTask uses.
            String plain = AesCbcCipher.decrypt(body, timestamp, StringUtil.hash(appKey).substring(8, 24));
            if (plain == null) {
                JLogger.error(TAG, "config answer could not be decrypted");
                return false;
            }
            AuthConfig config = AuthConfig.parse(new JSONObject(plain));
            authConfig = config;
            // Stored only after parsing succeeded, so loadStoredConfig is given text that has
            // parsed once.
            LocalDataManager.put(context, CONFIG_KEY + appKey, plain);
            // Listeners run on the fetching thread after authConfig is set; an exception from one
            // is caught below and makes fetch return false although the new config is already in
            // place.
            for (ConfigListener listener : listeners) {
                listener.onConfigLoaded(config);
            }
            JLogger.debug(TAG, "config loaded");
            return true;
        } catch (Throwable e) {
            JLogger.error(TAG, "config request failed:" + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws Exception {
        // getErrorStream can return null when there is no body, so a null stream reads as an empty
        // string.
        if (in == null) {
            return "";
        }
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The loop ends when read returns -1 at end of stream, or 0.
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoded as UTF-8 only after all bytes are in, so a multibyte character split across
            // two buffers stays whole.
            return out.toString("UTF-8");
        }
    }

    public void setConfigs(AuthPageConfig portrait, AuthPageConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    /** The page config for the orientation: the landscape one when it was set, else the portrait one. */
    public AuthPageConfig getConfig(int orientation) {
        // A landscape request falls back to the portrait config when no landscape one was set.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && landscapeConfig != null) {
            return landscapeConfig;
        }
        AuthPageConfig config = portraitConfig;
        if (config == null) {
            // With no portrait config, a default from AuthPageConfig.Builder is built once and
            // cached, so later calls return the same object.
            config = new AuthPageConfig.Builder().build();
            portraitConfig = config;
        }
        return config;
    }
}
