// Stands in for the China Unicom network-auth SDK's SDKManager: holds the app credentials and answers the
// managers' requests from the device's SIM (carriers.SimDevice) on a background thread.
package com.sdk.base.module.manager;

import android.content.Context;
import android.os.SystemClock;

import com.sdk.base.api.CallBack;

import org.json.JSONException;
import org.json.JSONObject;

import carriers.SimDevice;

public class SDKManager {

    public static final int SUCCESS = 100, WRONG_APP = 101006, NO_SIM = 302001, NO_MOBILE_DATA = 302002,
            NO_NUMBER = 302003;

    private static Context context;
    private static String appId, appKey;
    private static boolean useCache = true;
    private static String cachedFor;
    private static JSONObject cached;
    private static long cachedAt;

    public static synchronized void init(Context context, String appId, String appKey) {
        SDKManager.context = context.getApplicationContext();
        SDKManager.appId = appId;
        SDKManager.appKey = appKey;
    }

    /** Whether an answer is reused for the same app, number and kind while its access code lives. */
    public static synchronized void setUseCache(boolean useCache) {
        SDKManager.useCache = useCache;
    }

    /**
     * Answers onSuccess(0, "success", 100, {"accessCode", "expires" (seconds)[, "fakeMobile" (masked number)]}, seq),
     * or onFailed(1, status, msg, seq) with status 101006 (wrong app credentials or no init), 302001 (no CU SIM),
     * 302002 (no mobile data) or 302003 (no number).
     */
    public static void request(boolean withMobile, CallBack<Object> callBack) {
        int status;
        String msg;
        JSONObject response = null;
        synchronized (SDKManager.class) {
            SimDevice device = context == null ? null : SimDevice.read(context);
            if (device == null || !SimDevice.validApp(appId, appKey)) {
                status = WRONG_APP;
                msg = "appId or appKey invalid";
            } else if (!SimDevice.CU.equals(device.operator)) {
                status = NO_SIM;
                msg = "no China Unicom SIM card";
            } else if (!device.mobileData) {
                status = NO_MOBILE_DATA;
                msg = "mobile data unavailable";
            } else if (device.number == null) {
                status = NO_NUMBER;
                msg = "phone number unavailable";
            } else {
                status = SUCCESS;
                msg = "success";
                String key = appId + "|" + device.number + "|" + withMobile;
                if (useCache && key.equals(cachedFor) && SystemClock.elapsedRealtime() - cachedAt < SimDevice.TICKET_LIFETIME) {
                    response = cached;
                } else {
                    response = new JSONObject();
                    try {
                        response.put("accessCode", SimDevice.code(32, appId, appKey, device.number));
                        response.put("expires", SimDevice.TICKET_LIFETIME / 1000);
                        if (withMobile) {
                            response.put("fakeMobile", device.masked());
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    cachedFor = key;
                    cached = response;
                    cachedAt = SystemClock.elapsedRealtime();
                }
            }
        }
        String seq = SimDevice.code(16, appId, status);
        Object answer = response == null ? null : response.toString();
        SimDevice.later(() -> {
            if (answer != null) {
                callBack.onSuccess(0, msg, status, answer, seq);
            } else {
                callBack.onFailed(1, status, msg, seq);
            }
        });
    }
}
