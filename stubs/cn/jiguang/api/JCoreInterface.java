// Stands in for the JPush core SDK's JCoreInterface (cn.jiguang.api): init, register (a uid for this device and app
// key), the app key from the manifest meta-data JPUSH_APPKEY, the device id, debug mode, and the report channel the
// verification SDK's statistics go through (an HTTP POST to the given URL).
package cn.jiguang.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JCoreInterface {
    private static final String TAG = "JCoreInterface";
    private static final ExecutorService reporter = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "jcore-report");
        t.setDaemon(true);
        return t;
    });
    private static volatile Context appContext;
    private static volatile String appKey;
    private static volatile long uid;
    private static volatile boolean debug;

    /** Reads the app key from the manifest; false when the meta-data is missing. */
    public static boolean init(Context context, boolean autoRegister) {
        appContext = context.getApplicationContext();
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            appKey = meta == null ? null : meta.getString("JPUSH_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            appKey = null;
        }
        if (appKey == null || appKey.isEmpty()) {
            Log.e(TAG, "JPUSH_APPKEY missing in AndroidManifest.xml");
            return false;
        }
        if (autoRegister) {
            register(appContext);
        }
        return true;
    }

    /** Gives this device a uid for the app key (kept from the device id and key, as a registration would). */
    public static void register(Context context) {
        if (appKey != null) {
            uid = (getDeviceId(context) + "|" + appKey).hashCode() & 0x7fffffffL;
        }
    }

    public static String getAppKey() {
        return appKey;
    }

    public static long getUid() {
        return uid;
    }

    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("jcore", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    /** Sends a report body to the URL in the background, with the app key in the X-App-Key header. */
    public static void report(Context context, String url, String body) {
        final String key = appKey;
        reporter.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("X-App-Key", key == null ? "" : key);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
                int status = conn.getResponseCode();
                if (debug) {
                    Log.d(TAG, "report answered " + status);
                }
            } catch (Exception e) {
                Log.w(TAG, "report failed: " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }
}
