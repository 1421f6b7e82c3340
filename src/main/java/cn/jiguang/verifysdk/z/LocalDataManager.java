package cn.jiguang.verifysdk.z;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Data the SDK keeps on the device between runs (the last config of the app key). It is cleared
 * when the app key changes.
 */
public class LocalDataManager {
    private static final String PREFS = "cn.jiguang.verifysdk.local";
    private static volatile SharedPreferences prefs;

    public static void init(Context context) {
        prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        // The first non-null context sets the preferences, and later contexts are ignored. The
        // application context is used so an activity is not held.
        if (prefs == null && context != null) {
            prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String get(Context context, String key) {
        SharedPreferences p = prefs(context);
        // Returns null until some call has passed a non-null context.
        return p == null ? null : p.getString(key, null);
    }

    public static void put(Context context, String key, String value) {
        SharedPreferences p = prefs(context);
        if (p != null) {
            // apply updates memory at once and writes to disk in the background. A null value
            // removes the key.
            p.edit().putString(key, value).apply();
        }
    }

    public static void clear(Context context) {
        SharedPreferences p = prefs(context);
        if (p != null) {
            p.edit().clear().apply();
        }
    }
}
