/*
 * Static helpers that read device state through Android system services, through reflection on
 * hidden TelephonyManager, SubscriptionManager, ConnectivityManager and SystemProperties methods,
 * and through package metadata. Most methods that touch the system catch Throwable, log it and
 * return a fixed default, so a failed lookup becomes a plain value; getAnimId and getDrawableId
 * instead throw when a resource is missing. The network-class, subscription and operator lookups
 * chain several sources in order, and each later source is tried only while the result is still 0,
 * -1, empty or "UNKNOWN". The only shared state is the cached process name.
 */
package cn.jiguang.verifysdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import cn.jiguang.verifysdk.q.CmAuthHelper;

public class ActivityUtil {
    private static final String TAG = "AndroidUtils";

    /**
     * Reports every device as supported: the context is not read and the result is always false.
     */
    public static boolean isUnsupported(final Context context) {

        return false;
    }

    /**
     * Returns the cached name once one has been found; otherwise it scans the running app
     * processes for the entry whose pid equals this process's pid and stores that name in
     * processName. If the context is null, the service is missing, no entry matches or a call
     * throws, it returns whatever processName already holds (null at first), and the scan runs
     * again on the next call.
     */
    public static String getCurrentProcessName(Context context) {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        try {
            ActivityManager mActivityManager = null;
            if (context != null) {
                mActivityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            }
            if (null != mActivityManager) {

                int pid = android.os.Process.myPid();

                List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
                // Stops at the first entry with a matching pid, so only one name is ever stored
                // per scan.
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        processName = info.processName;
                        break;
                    }
                }
            }

        } catch (Throwable e) {
            JLogger.fatal(TAG, "#unexcepted - getCurProcessName failed:" + e.getMessage());
        }
        return processName;
    }

    /**
     * 是否有该Activity
     *
     * @return
     */
    public static boolean hasActivity(Context ctx, Class<?> activity) {
        // Resolves an explicit intent for the class against the installed package; the activity
        // counts as present when at least one match comes back, and any failure yields false.
        boolean isExists = false;
        try {
            List<ResolveInfo> resolves = ctx.getPackageManager()
                    .queryIntentActivities(new Intent(ctx, activity), 0);
            if (!resolves.isEmpty()) {
                isExists = true;
            }
        } catch (Throwable e) {
            JLogger.warn(TAG, "hasActivityResolves error:" + e.getMessage());
        }
        return isExists;
    }

    /**
     * Asks the package manager whether this app's own package holds the permission; an error is
     * logged at verbose level and read as not granted.
     */
    public static boolean hasPermission(Context ctx, String permission) {
        boolean result = false;
        try {
            PackageManager pm = ctx.getPackageManager();
            result = (pm.checkPermission(permission, ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        } catch (Throwable e) {
            JLogger.verbose(TAG, "hasPermission " + permission + " error :", e);
        }
        return result;
    }

    /**
     * Decides presence in three stages and leans toward true. First it checks the gsm.sim.state
     * and gsm.sim.state.2 properties, where any state other than ABSENT or NOT_READY counts as a
     * card. Next it checks the hidden per-slot getSimState for slots 0 and 1. Last it checks the
     * public getSimState. Only ABSENT at that last stage returns false; UNKNOWN or an exception
     * returns true.
     */
    public static boolean hasSimCard(Context context) {
        try {
            String states = getSystemProperty(context, "gsm.sim.state");
            String states2 = getSystemProperty(context, "gsm.sim.state.2");
            if (!TextUtils.isEmpty(states2)) {
                // Joins both slots into one comma list, e.g. "ABSENT" and "READY" become
                // "ABSENT,READY", whose second entry returns true.
                states = states + "," + states2;
            }
            JLogger.warn(TAG, "[hasSimCard] sim states. " + states);

            // The empty check matters because splitting "" yields one empty entry, which is
            // neither ABSENT nor NOT_READY and would wrongly count as a card.
            String[] arr = TextUtils.isEmpty(states) ? null : states.split(",");
            if (arr != null) {
                for (String state : arr) {
                    if ("ABSENT".equalsIgnoreCase(state) || "NOT_READY".equalsIgnoreCase(state)) {
                        continue;
                    } else {
                        return true;
                    }
                }
            }
            int sim0State = getSimStateReflex(context, 0);
            int sim1State = getSimStateReflex(context, 1);
            // getSimStateReflex falls back to SIM_STATE_ABSENT when the hidden call fails, so a
            // failed reflection on both slots moves on to the public API instead of reporting a
            // card.
            if (sim0State != TelephonyManager.SIM_STATE_ABSENT || sim1State != TelephonyManager.SIM_STATE_ABSENT) {
                return true;
            }
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telMgr.getSimState();
            JLogger.warn(TAG, "[hasSimCard] sim states. " + simState);
            switch (simState) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    return false;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    // UNKNOWN leaves the switch and reaches the final return of true.
                    break;
                default:
                    return true;
            }
        } catch (Throwable e) {
            JLogger.warn(TAG, "hasSimCard error:" + e.getMessage());
        }
        return true;
    }

    /**
     * Returns the public SIM state constant as a decimal string, e.g. "5" for SIM_STATE_READY; def
     * is returned only when a call throws.
     */
    public static String getSimState(Context context, String def) {
        try {
            TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return String.valueOf(telMgr.getSimState());
        } catch (Throwable e) {
            JLogger.warn(TAG, "getSimState error:" + e.getMessage());
        }
        return def;
    }

    /**
     * True only when an active network exists and its legacy type is TYPE_MOBILE; no active
     * network or any error gives false.
     */
    public static boolean isMobileNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        } catch (Throwable e) {
            JLogger.error(TAG, "isMobileNetwork error:" + e);
        }
        return false;
    }

    /**
     * Same check as isMobileNetwork but for TYPE_WIFI.
     */
    public static boolean isWifiNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        } catch (Throwable e) {
            JLogger.error(TAG, "isWifiNetwork error:" + e);
        }
        return false;
    }

    /**
     * Returns a generation class of 2, 3, 4 or 5, or 0 when it is unknown, trying three sources in
     * turn. These are the hidden per-subscription network type when READ_PHONE_STATE is held, then
     * the gsm.network.type properties for the data slot, then the public getNetworkType. A later
     * source runs only while the class is still 0; e.g. a hidden type of NETWORK_TYPE_LTE gives 4
     * and skips the other two.
     */
    public static int getNetworkType2(Context context) {
        int subtype = 0;
        boolean hasReadPhoneP = hasPermission(context, Manifest.permission.READ_PHONE_STATE);
        // The permission flag decides whether getDefaultDataPhoneId may try
        // getDefaultDataSubscriptionInfo before its fallback.
        int slotId = getDefaultDataPhoneId(context, hasReadPhoneP);
        try {
            if (hasReadPhoneP) {
                // A slot with no subscription makes getNetworkTypeReflex return -1, which
                // getNetworkClassByType maps to 0, so the property step gets its turn.
                int netType = getNetworkTypeReflex(context, getSubId(context, slotId));
                subtype = getNetworkClassByType(netType);
            }

            // A slot of -1 skips the property step, because no list entry can be chosen.
            if (subtype == 0 && slotId >= 0) {
                subtype = getNetworkClassFromProp(context, slotId);
            }

            if (subtype == 0) {
                int netType = getTelephonyNetworkType(context);
                subtype = getNetworkClassByType(netType);
            }
        } catch (Throwable tr) {
            JLogger.info(TAG, "[getNetworkType] error . " + tr.getMessage(), tr);
            // Any throw resets the result to 0, the same value as an unknown class.
            subtype = 0;
        }
        return subtype;
    }


    /**
     * Returns the network operator string for the default data slot via the hidden
     * getNetworkOperatorForPhone(slot), then the public getNetworkOperator, then def when both are
     * empty. A slot of -1 skips the hidden call.
     */
    @SuppressLint("MissingPermission")
    public static String getOperator(Context ctx, String def) {
        String carrierName = null;
        try {
            TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Passing false skips the SubscriptionInfo lookup, so only getDefaultDataPhoneId
            // supplies the slot.
            Integer slotId = getDefaultDataPhoneId(ctx, false);
            if (telMgr != null && slotId != -1) {
                Class cls = Class.forName("android.telephony.TelephonyManager");
                Method method = cls.getDeclaredMethod("getNetworkOperatorForPhone", new Class[]{int.class});
                method.setAccessible(true);
                carrierName = (String) method.invoke(telMgr, new Object[]{slotId});
            }
        } catch (Throwable tr) {
            JLogger.error(TAG, "getOperator error:" + tr);
        }
        // The public call also runs when the hidden one threw, since carrierName is still null
        // then.
        if (TextUtils.isEmpty(carrierName)) {
            try {
                TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (telMgr != null) {
                    carrierName = telMgr.getNetworkOperator();
                }
            } catch (Throwable e) {
            }
        }
        if (TextUtils.isEmpty(carrierName)) {
            carrierName = def;
        }
        return carrierName;
    }

    /**
     * Asks CmAuthHelper first and falls back to mapping the telephony operator code only when that
     * yields "UNKNOWN". The result is therefore "CM", "CU", "CT" or "UNKNOWN", or a raw code with
     * no known prefix, or null when no code is found.
     */
    @SuppressLint("MissingPermission")
    public static String getOperatorName(Context ctx) {
        String singleCarrier = "UNKNOWN";
        try {

            singleCarrier = getOperatorFromCM(ctx);
            JLogger.debug(TAG, "[getOperatorFromCM] netOperator = " + singleCarrier);

            if ("UNKNOWN".equals(singleCarrier)) {
                singleCarrier = getOperatorReflex(ctx);
            }
        } catch (Throwable tr) {
            JLogger.error(TAG, "getNetOperator error:" + tr);
        }
        return singleCarrier;
    }

    /**
     * Reads the mobile data switch through the hidden ConnectivityManager.getMobileDataEnabled;
     * with withGlobal the value is ANDed with isMobileDataEnabledStrict. When reflection fails the
     * answer is !withGlobal, which means true for the plain check and false for the strict one.
     */
    @SuppressLint("MissingPermission")
    public static boolean isMobileDataEnabled(Context ctx, boolean withGlobal) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Method getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            boolean isMobileDataEnable = (boolean) getMobileDataEnabledMethod.invoke(connMgr);
            JLogger.info(TAG, "is mobile data enabled . = " + isMobileDataEnable);
            if (withGlobal) {
                boolean isGlobalDataEnabled = isMobileDataEnabledStrict(ctx);
                return isMobileDataEnable && isGlobalDataEnabled;
            }
            return isMobileDataEnable;
        } catch (Throwable e) {
            JLogger.info(TAG, "isMobileEnableReflex " + e.getMessage(), e);

        }
        return !withGlobal;
    }

    /**
     * Loads android.os.SystemProperties through the context's class loader and calls its static
     * get(name); any failure, including a null context, yields "" so callers treat a missing
     * property and a failed read alike.
     */
    public static String getSystemProperty(Context context, String propName) {
        String line;
        try {
            final ClassLoader cl = context.getClassLoader();
            final Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
            final Method get = SystemProperties.getMethod("get", String.class);
            // The Class object passed as receiver is ignored because get is static.
            line = (String) get.invoke(SystemProperties, propName);
        } catch (Throwable ex) {
            ex.printStackTrace();
            line = "";
        }

        return line;
    }

    /**
     * Applies a fixed profile to the settings: the page is scaled to the viewport, DOM storage and
     * JavaScript are on, text defaults to UTF-8, pinch zoom works without on-screen controls,
     * there is no HTTP cache, and form data and passwords are not saved. Nothing is caught here,
     * so a null argument throws.
     */
    public static void configureWebSettings(WebSettings webSetting) {
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        // setDisplayZoomControls only exists from API 11, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSetting.setDisplayZoomControls(false);
        }
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setSaveFormData(false);
        webSetting.setSavePassword(false);
    }

    /**
     * On API 11 and above it removes three named JavaScript interfaces from the view, and on API
     * 21 and above it sets mixed content to never allowed. Any failure is logged and the view is
     * left as far as it got.
     */
    public static void fixWebViewSecurity(WebView webView) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

        } catch (Throwable tr) {
            JLogger.warning(TAG, "fixSecure failed, error:" + tr);
        }
    }

    /**
     * Hashes the first signing certificate of this package with MD5 and returns 32 lowercase hex
     * characters. For example digest bytes 0x0A,0xFF become "0A:FF" in bytesToHex and "0aff" here.
     * Any failure, including an empty signature array, returns "".
     */
    public static String getAppSignMd5(Context context) {
        String signCode = "";
        try {

            Signature[] signatures = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            Signature sign = signatures[0];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] digestByte = digest.digest(sign.toByteArray());
            signCode = bytesToHex(digestByte).replace(":", "").toLowerCase();
        } catch (Throwable tr) {
            JLogger.error(TAG, "get App Sign error :" + tr);
        }
        return signCode;
    }

    /**
     * Synchronized on the class; returns the launcher icon of this package, or null when the
     * lookup fails.
     */
    public static synchronized Drawable getAppIcon(Context ctx) {
        Drawable draw = null;
        try { 
            PackageManager pm = ctx.getApplicationContext().getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
            draw = pm.getApplicationIcon(appInfo);
        } catch (Throwable tr) {
            JLogger.warning(TAG, "getAppIconDrawable error e:" + tr);
        }
        return draw;
    }

    /**
     * Resolves an anim resource by name in this app's package; a 0 id, meaning not found or a
     * failed lookup, becomes Resources.NotFoundException carrying the name.
     */
    public static int getAnimId(Context ctx, String animName) {
        int resId = getResourceId(ctx, animName, "anim");
        if (resId == 0) {
            throw new Resources.NotFoundException(animName);
        }
        return resId;
    }

    /**
     * A missing AIRPLANE_MODE_ON setting reads as 0 and gives false; only an exception leaves the
     * initial true.
     */
    public static boolean isAirplaneModeOn(Context ctx) {
        boolean isAir = true;
        try {
            isAir = Settings.System.getInt(ctx.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        } catch (Throwable e) {
            JLogger.warn(TAG, "IsAirModeOn error:" + e.getMessage());
        }
        return isAir;
    }

    /**
     * Same as getAnimId but for the drawable resource type.
     */
    public static int getDrawableId(Context ctx, String drawableName) {
        int resId = getResourceId(ctx, drawableName, "drawable");

        if (resId == 0) {
            throw new Resources.NotFoundException(drawableName);
        }
        return resId;
    }

    /**
     * Formats each byte as two uppercase hex digits joined by colons, e.g. {0x05, (byte)0xAB}
     * gives "05:AB".
     */
    private static String bytesToHex(byte[] bytes) {

        StringBuilder buf = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // toHexString sign-extends negative bytes, so (byte)0xAB yields "ffffffab" and is cut
            // to its last two characters below; a single digit such as "5" gets a leading zero.
            String str = Integer.toHexString(bytes[i]);
            int strLen = str.length();
            if (strLen == 1) {
                str = "0" + str;
            }
            if (strLen > 2) {
                str = str.substring(strLen - 2, strLen);
            }
            buf.append(str.toUpperCase());
            // No colon follows the last byte.
            if (i < bytes.length - 1) {
                buf.append(':');
            }
        }
        return buf.toString();
    }

    /**
     * Passes null as the default so an empty operator code reaches getCarrierName, which then
     * returns null.
     */
    private static String getOperatorReflex(Context ctx) {
        String operatorCarrier = null;
        try {
            operatorCarrier = getCarrierName(getOperator(ctx, null));
        } catch (final Throwable tr) {
            JLogger.error(TAG, "getNetOperatorReflex error:" + tr);
        }
        return operatorCarrier;
    }

    /**
     * Reads "operatorType" from the JSON returned by CmAuthHelper and maps "1", "2" and "3" to
     * "CM", "CU" and "CT". A missing helper, missing JSON, any other value or an error leaves
     * "UNKNOWN".
     */
    private static String getOperatorFromCM(final Context context) {
        String netOperator = "UNKNOWN";
        try {
            CmAuthHelper cmHelper = CmAuthHelper.getInstance(context);
            if (cmHelper != null) {
                JSONObject networkType = cmHelper.getNetworkType(context);
                if (networkType != null) {
                    // optString returns "" for a missing key, so the switch never sees null and
                    // simply matches no case.
                    String operatorType = networkType.optString("operatorType");
                    switch (operatorType) {
                        case "1":
                            return "CM";
                        case "2":
                            return "CU";
                        case "3":
                            return "CT";
                    }
                }
            }

        } catch (Throwable th) {
            JLogger.error(TAG, "getOperatorFromCM error:" + th);
        }
        return netOperator;
    }

    /**
     * Static cache for getCurrentProcessName, shared by all callers; it is set on the first
     * successful scan and reused from then on.
     */
    private static String processName;

    /**
     * @param carrierCode 运营商code
     * @return 运营商名称
     */
    private static String getCarrierName(String carrierCode) {
        // Maps an operator code to a label by prefix: five prefixes give "CM", three give "CU" and
        // three give "CT". A null or empty code returns null, and an unmatched code comes back
        // unchanged, e.g. "46001" gives "CU" but "12345" stays "12345".
        String carrierName = carrierCode;
        if (TextUtils.isEmpty(carrierCode)) {
            return null;
        } else if (carrierCode.startsWith("46000")
                || carrierCode.startsWith("46002")
                || carrierCode.startsWith("46007")
                || carrierCode.startsWith("46008")
                || carrierCode.startsWith("46004")) {
            carrierName = "CM";
        } else if (carrierCode.startsWith("46001")
                || carrierCode.startsWith("46006")
                || carrierCode.startsWith("46009")) {
            carrierName = "CU";
        } else if (carrierCode.startsWith("46003")
                || carrierCode.startsWith("46005")
                || carrierCode.startsWith("46011")) {
            carrierName = "CT";
        }
        return carrierName;
    }

    /**
     * Calls the hidden getSimState(int) for one slot; a missing method or a failed call leaves
     * SIM_STATE_ABSENT.
     */
    private static int getSimStateReflex(Context ctx, int slotId) {

        int simState = TelephonyManager.SIM_STATE_ABSENT;
        try {
            TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            Method method = TelephonyManager.class.getDeclaredMethod("getSimState",
                    new Class[]{int.class});
            method.setAccessible(true);
            simState = (int) method.invoke(telMgr,
                    new Object[]{slotId});
        } catch (Throwable ex) {
            JLogger.warning(TAG, ex.getMessage());
        }

        return simState;
    }

    /**
     * Reads the "mobile_data" setting only when the default SIM reports READY. From API 17 it
     * reads Settings.Global and before that Settings.Secure, where 1 means on and a missing value
     * counts as 0. Any other SIM state or an error yields false.
     */
    private static boolean isMobileDataEnabledStrict(Context ctx) {
        boolean globalData = false;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    globalData = Settings.Global.getInt(ctx.getContentResolver(),
                            "mobile_data", 0) == 1;
                } else {
                    globalData = Settings.Secure.getInt(ctx.getContentResolver(),
                            "mobile_data", 0) == 1;
                }
            }
        } catch (Throwable tr) {
            JLogger.info(TAG, "isMobileDataEnabledStrict error . " + tr, tr);
        }
        JLogger.info(TAG," is mobile data enabled strict = " + globalData);
        return globalData;
    }

    /**
     * True only when an active network exists and reports connected; errors are swallowed and read
     * as false.
     */
    public static boolean isNetworkConnected(Context ctx) {
        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isConnected()) {
                isConnected = true;
            }
        } catch (Throwable e) {
        }
        return isConnected;

    }

    /**
     * Returns the public network type of the default subscription, or -1 on error, which
     * getNetworkClassByType maps to 0.
     */
    private static int getTelephonyNetworkType(Context ctx) {
        int netType = -1;
        try {
            TelephonyManager telMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            netType = telMgr.getNetworkType();
        } catch (Throwable tr) {
            JLogger.error(TAG, "get getNetworkType error :" + tr);
        }
        return netType;
    }

    /**
     * Calls the hidden getNetworkType(int) for one subscription id; it returns -1 without calling
     * when the id is -1, or when the call fails.
     */
    private static int getNetworkTypeReflex(Context context, int subid) {

        int networkType = -1;
        try {
            if (subid == -1) {
                return networkType;
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Class classTelephonyManager = Class.forName("android.telephony.TelephonyManager");
            Method method = classTelephonyManager.getDeclaredMethod("getNetworkType", int.class);
            method.setAccessible(true);
            networkType = (int) method.invoke(telephonyManager, subid);
        } catch (Throwable e) {
            JLogger.error(TAG, "getNetOperatorReflex error:" + e);
        }
        return networkType;
    }

    /**
     * Maps a TelephonyManager network type constant to the generation class used by
     * getNetworkType2: 2, 3, 4 or 5, or 0 for anything unlisted.
     */
    private static int getNetworkClassByType(int networkType) {
        int networkClass = 0;
        JLogger.debug(TAG, "getNetworkClass networkType:" + networkType);
        switch (networkType) {

            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkClass = 2;
                break;
            case 19: //LTE_CA
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkClass = 4;
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                networkClass = 5;
                break;

            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD://ehrpd
                networkClass = 3;
                break;
            // Types not matched above, including -1 from failed lookups and NETWORK_TYPE_UNKNOWN,
            // stay 0 unless they are GSM (2), TD_SCDMA (3) or IWLAN (4).
            default:
                if (networkType == TelephonyManager.NETWORK_TYPE_GSM) {
                    networkClass = 2;
                } else if (networkType == TelephonyManager.NETWORK_TYPE_TD_SCDMA) {
                    networkClass = 3;
                } else if (networkType == TelephonyManager.NETWORK_TYPE_IWLAN) {
                    networkClass = 4;
                }
                break;
        }
        return networkClass;
    }

    /**
     * Tries the hidden static SubscriptionManager.getDefaultDataSubscriptionId first, then on API
     * 22 and above the instance method getDefaultDataSubId, whose value is used only if the first
     * left -1; it returns -1 when both fail.
     */
    private static int getDefaultSubId(Context context) {
        int subid = -1;
        try {
            Class classSubscription = Class.forName("android.telephony.SubscriptionManager");
            Method method = classSubscription.getDeclaredMethod("getDefaultDataSubscriptionId");
            method.setAccessible(true);
            // null is passed as receiver because the method is static.
            subid = (int) method.invoke(null);
            JLogger.debug(TAG, "getsubid mtd2 subid = " + subid);
        } catch (Throwable e) {
            JLogger.warning(TAG, "getSubId error:" + e);
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(context.getApplicationContext());
                Method method2 = subscriptionManager.getClass().getMethod("getDefaultDataSubId");
                JLogger.debug(TAG, "subid = " + method2.invoke(subscriptionManager));
                if (subid == -1) {
                    subid = (int) method2.invoke(subscriptionManager);
                }
            }
        } catch (Throwable e) {
            JLogger.warning(TAG, "getSubId error:" + e);
        }
        return subid;
    }

    /**
     * Maps a SIM slot to the first id in the array returned by the hidden static getSubId(int). A
     * negative slot, an empty array or a failure leaves -1, which is then replaced by the default
     * data subscription from getDefaultSubId.
     */
    static int getSubId(Context ctx, int slotId) {
        int subid = -1;
        if (slotId >= 0) {
            try {
                Class classSubscription = Class.forName("android.telephony.SubscriptionManager");
                Method method = classSubscription.getDeclaredMethod("getSubId", int.class);
                method.setAccessible(true);

                int[] subids = (int[]) method.invoke(null, slotId);
                JLogger.debug(TAG, "subids = " + Arrays.toString(subids));
                subid = subids.length > 0 ? subids[0] : -1;
                JLogger.debug(TAG, "getsubid mtd1  subid = " + subid);

            } catch (Throwable e) {
                JLogger.warning(TAG, "getSubId error:" + e);
            }
        }
        subid = subid == -1 ? getDefaultSubId(ctx) : subid;
        return subid;

    }

    /**
     * Joins gsm.network.type and gsm.network.type.2 into one comma list, picks the entry at slotId
     * and classifies it by name. For example "LTE" and "Unknown" give "LTE,Unknown": slot 0 yields
     * 4, slot 1 yields 0, and slot 2 finds no entry and yields 0.
     */
    private static int getNetworkClassFromProp(Context ctx, int slotId) {
        int networkClass = 0;
        if (slotId >= 0) {
            try {
                String types = getSystemProperty(ctx, "gsm.network.type");
                String types2 = getSystemProperty(ctx, "gsm.network.type.2");
                if (!TextUtils.isEmpty(types2)) {
                    types = types + "," + types2;
                }
                JLogger.warn(TAG, "[getNetworkClassFromProp] gsm network type. " + types + " slot id = " + slotId);

                String[] arr = TextUtils.isEmpty(types) ? null : types.split(",");

                networkClass = getNetworkClassByName(arr != null && arr.length > slotId ? arr[slotId] : null);

            } catch (Throwable tr) {
                JLogger.info(TAG, "[getNetworkClassFromProp] error . " + tr.getMessage(), tr);
            }
        }

        return networkClass;
    }

    /**
     * Classifies a network type name by substring, tested in order so an earlier test wins: "lte"
     * or "iwlan" give 4, "nr" gives 5, "unknown" gives 0, 2G names give 2 and 3G names give 3. A
     * null or empty name returns 0 at once.
     */
    private static int getNetworkClassByName(String networkTypeName) {
        int networkClass = 0;
        JLogger.debug(TAG, "getNetworkClass networkTypeName:" + networkTypeName);
        if (TextUtils.isEmpty(networkTypeName)) {
            return networkClass;
        }
        // Lowercasing lets property values such as "LTE" or "HSPA+" match the lowercase patterns.
        networkTypeName = networkTypeName.toLowerCase();
        if (networkTypeName.contains("lte") || networkTypeName.contains("iwlan")) {
            networkClass = 4;
        } else if (networkTypeName.contains("nr")) {
            networkClass = 5;
        } else if (networkTypeName.contains("unknown")) {

        } else if (networkTypeName.contains("gprs") || networkTypeName.contains("edge") || networkTypeName.equals("cdma")
                || networkTypeName.contains("1xrtt")
                || networkTypeName.contains("iden")) {
            // Reached only on an exact "cdma", so a name like "td_scdma" falls through and matches
            // "scdma" in the next test, giving 3.
            networkClass = 2;
        } else if (networkTypeName.contains("umts") || networkTypeName.contains("evdo") || networkTypeName.contains("hsdpa") || networkTypeName.contains("hsupa")
                || networkTypeName.contains("hspa") || networkTypeName.contains("ehrpd") || networkTypeName.contains("scdma")) { //TD-SCDMA

            networkClass = 3;
        }
        return networkClass;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static Integer getDefaultDataPhoneId(Context context, boolean hasReadPhoneP) {
        Integer slotId = -1;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager sm = SubscriptionManager.from(context.getApplicationContext());
                if (hasReadPhoneP) {
                    try {
                        SubscriptionInfo dataSub = (SubscriptionInfo) sm.getClass().getMethod("getDefaultDataSubscriptionInfo").invoke(sm);
                        slotId = null != dataSub ? dataSub.getSimSlotIndex() : -1;
                    } catch (Throwable tr) {
                        JLogger.warning(TAG, "getDefaultDataSubscriptionInfo error . :" + tr);
                    }
                }
                if (slotId < 0) {
                    Method method = sm.getClass().getMethod("getDefaultDataPhoneId");
                    if (method != null) {
                        slotId = (Integer) method.invoke(sm);
                        JLogger.verbose(TAG, "slot id is :" + ((Integer)method.invoke(sm)));
                    }
                }

            }
        } catch (Throwable tr) {
            JLogger.warning(TAG, "getDefaultDataPhoneId error e2:" + tr);
        }
        JLogger.debug(TAG, "getDefaultDataPhoneId is :" + slotId);
        return slotId;
    }

    /**
     * Looks up a resource id by name and type in this app's own package; 0 means not found or a
     * failed lookup, which getAnimId and getDrawableId turn into an exception.
     */
    private static int getResourceId(Context ctx, String idName, String typeName) {
        int resId = 0;
        try {
            Resources res = ctx.getResources();
            String pkgName = ctx.getPackageName();
            resId = res.getIdentifier(idName, typeName, pkgName);
        } catch (Throwable th) {
        }
        return resId;
    }


    /**
     * Package-private; compares Build.BRAND with a fixed brand string, ignoring case.
     */
    static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.BRAND);
    }


}
