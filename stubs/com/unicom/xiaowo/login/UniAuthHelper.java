// Stands in for the China Unicom login SDK's UniAuthHelper: an access code (with the masked number) for the SIM's
// number, and the login token it is exchanged for, answered from the device's SIM (carriers.SimDevice) on a
// background thread.
package com.unicom.xiaowo.login;

import android.content.Context;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import carriers.SimDevice;

/**
 * Issues an access code once the app credentials, a China Unicom SIM, mobile data and a known
 * number all check out, and records the code with its app id, number and issue time. getLoginToken
 * accepts only a recorded code whose app and number match the current SIM and whose age is within
 * SimDevice.TICKET_LIFETIME. Every answer is JSON text delivered through SimDevice.later.
 */
public class UniAuthHelper {

    public static final int SUCCESS = 0, FAILED = 1;

    private static UniAuthHelper instance;
    private final Context context;
    private final Map<String, String[]> issued = new HashMap<>();
    private TraceLogger logger;

    private UniAuthHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UniAuthHelper getInstance(Context context) {
        if (instance == null) {
            instance = new UniAuthHelper(context);
        }
        return instance;
    }

    /**
     * The three timeouts are ignored in this stub; only the logger is kept, and it gets one debug
     * line for each answer.
     */
    public void init(int connTimeout, int readTimeout, int totalTimeout, TraceLogger logger) {
        this.logger = logger;
    }

    /** {"resultCode": 0, "resultMsg", "resultData": {"accessCode", "traceId"}} or {"resultCode": 1, "resultMsg"}. */
    public void getAccessCode(String appId, String appKey, ResultListener listener) {
        issue(appId, appKey, false, listener);
    }

    /** As getAccessCode, with "mobile" (the masked number) in resultData. */
    public void getLoginPhone(String appId, String appKey, ResultListener listener) {
        issue(appId, appKey, true, listener);
    }

    /** Exchanges an access code issued to this app for this number, within its lifetime: resultData {"access_token", "traceId"}. */
    public void getLoginToken(String appId, String appKey, String accessCode, ResultListener listener) {
        SimDevice device = SimDevice.read(context);
        String failure = check(appId, appKey, device);
        String[] ticket;
        synchronized (issued) {
            ticket = accessCode == null ? null : issued.get(accessCode);
        }
        if (failure == null && (ticket == null || !ticket[0].equals(appId) || !ticket[1].equals(device.number)
                || SystemClock.elapsedRealtime() - Long.parseLong(ticket[2]) > SimDevice.TICKET_LIFETIME)) {
            failure = "accessCode invalid or expired";
        }
        answer(failure, listener, "access_token", failure == null ? SimDevice.code(64, appId, accessCode, device.number) : null);
    }

    private void issue(String appId, String appKey, boolean withPhone, ResultListener listener) {
        SimDevice device = SimDevice.read(context);
        String failure = check(appId, appKey, device);
        String accessCode = null;
        if (failure == null) {
            accessCode = SimDevice.code(32, appId, appKey, device.number);
            synchronized (issued) {
                issued.put(accessCode, new String[]{appId, device.number, String.valueOf(SystemClock.elapsedRealtime())});
            }
        }
        answer(failure, listener, "accessCode", accessCode, "mobile", withPhone && failure == null ? device.masked() : null);
    }

    private static String check(String appId, String appKey, SimDevice device) {
        if (!SimDevice.validApp(appId, appKey)) {
            return "appId or appKey invalid";
        } else if (!SimDevice.CU.equals(device.operator)) {
            return "no China Unicom SIM card";
        } else if (!device.mobileData) {
            return "mobile data unavailable";
        } else if (device.number == null) {
            return "phone number unavailable";
        }
        return null;
    }

    private void answer(String failure, ResultListener listener, String... data) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("resultCode", failure == null ? SUCCESS : FAILED);
            answer.put("resultMsg", failure == null ? "success" : failure);
            if (failure == null) {
                JSONObject resultData = new JSONObject();
                for (int i = 0; i + 1 < data.length; i += 2) {
                    resultData.putOpt(data[i], data[i + 1]);
                }
                resultData.put("traceId", SimDevice.code(16, answer));
                answer.put("resultData", resultData);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (logger != null) {
            logger.debug("UniAuthHelper", "answer " + answer.optInt("resultCode") + " " + answer.optString("resultMsg"));
        }
        SimDevice.later(() -> listener.onResult(answer.toString()));
    }
}
