package cn.jiguang.verifysdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * SIM values read from the device: si (subscriber id), ci (SIM serial), sd (SIM operator code),
 * and the identifier of the current SIM that keys the pre-login caches.
 */
public class AuthUtil {
    private static final String TAG = "AuthUtil";

    /**
     * A null context gives null here. The caller's call on it then throws, and its catch returns
     * the default.
     */
    private static TelephonyManager telephony(Context context) {
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Throwable is caught so that a refused permission or a missing telephony service gives the
     * default instead of an exception.
     */
    @SuppressLint("MissingPermission")
    public static String getSubscriberId(Context context, String def) {
        try {
            String si = telephony(context).getSubscriberId();
            // An empty value counts as absent, the same as null.
            return TextUtils.isEmpty(si) ? def : si;
        } catch (Throwable e) {
            JLogger.verbose(TAG, "getSi error:" + e);
            return def;
        }
    }

    @SuppressLint("MissingPermission")
    public static String getSimSerialNumber(Context context, String def) {
        try {
            String ci = telephony(context).getSimSerialNumber();
            return TextUtils.isEmpty(ci) ? def : ci;
        } catch (Throwable e) {
            JLogger.verbose(TAG, "getCi error:" + e);
            return def;
        }
    }

    public static String getSimOperator(Context context, String def) {
        try {
            String sd = telephony(context).getSimOperator();
            return TextUtils.isEmpty(sd) ? def : sd;
        } catch (Throwable e) {
            JLogger.verbose(TAG, "getSd error:" + e);
            return def;
        }
    }

    @SuppressLint("MissingPermission")
    private static String getLine1(Context context) {
        try {
            String number = telephony(context).getLine1Number();
            // A null or unreadable number gives "", never null, so the identifier can always be
            // built.
            return number == null ? "" : number;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Hash of the SIM's values, so a changed SIM (operator, number, subscriber) gets a new key.
     */
    public static String getSimIdentifier(Context context) {
        // "|" keeps each value in its place even when one is empty. When nothing can be read,
        // every device gets the same key, the hash of "|||".
        String raw = getSubscriberId(context, "") + "|" + getSimSerialNumber(context, "") + "|" + getSimOperator(context, "") + "|" + getLine1(context);
        return StringUtil.hash(raw);
    }
}
