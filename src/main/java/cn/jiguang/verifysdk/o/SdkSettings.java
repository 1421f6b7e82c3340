package cn.jiguang.verifysdk.o;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings: the app key it was set up with, the login flag, and whether mobile
 * data may be used while Wi-Fi is connected.
 */
public class SdkSettings {
    private static final String PREFS = "cn.jiguang.verifysdk.settings";
    private static final SdkSettings instance = new SdkSettings();

    public static SdkSettings getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // Uses the application context, so no activity is held. All settings share one private
        // file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isMobileDataAllowed(Context context) {
        // Mobile data counts as allowed unless false was stored.
        return prefs(context).getBoolean("mobile_data_allowed", true);
    }

    public String getStoredAppKey(Context context) {
        return prefs(context).getString("app_key", null);
    }

    public void saveAppKey(Context context, String appKey) {
        // apply writes to disk in the background. A read right after already sees the new value.
        prefs(context).edit().putString("app_key", appKey).apply();
    }

    public void clearAppKey(Context context) {
        prefs(context).edit().remove("app_key").apply();
    }

    public void setLoginFlag(Context context, boolean flag) {
        prefs(context).edit().putBoolean("login_flag", flag).apply();
    }
}
