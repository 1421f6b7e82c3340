// Stands in for the China Telecom login SDK's CtAuth: the number pre-fetch (masked number, access code and gateway
// authorisation), answered from the device's SIM (carriers.SimDevice) on a background thread.
package cn.com.chinatelecom.account.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import carriers.SimDevice;

public class CtAuth {

    public static final int SUCCESS = 0, NOT_INITIALIZED = -6, WRONG_APP_ID = -20005, WRONG_APP_KEY = -20006,
            NO_SIM = -10001, NO_MOBILE_DATA = -10002, NO_NUMBER = -10003;

    private static CtAuth instance;
    private Context context;
    private String appId, appKey;
    private TraceLogger logger;

    public static synchronized CtAuth getInstance() {
        if (instance == null) {
            instance = new CtAuth();
        }
        return instance;
    }

    public synchronized void init(Context context, String appId, String appKey, TraceLogger logger) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.appKey = appKey;
        this.logger = logger;
    }

    /**
     * Answers {"result": 0, "msg", "reqId", "data": {"accessCode", "number" (masked), "operatorType": "CT",
     * "gwAuth", "expiredTime" (seconds)}} or {"result": failure code, "msg", "reqId"}.
     */
    public void requestPreLogin(CtSetting setting, ResultListener listener) {
        JSONObject answer = new JSONObject();
        TraceLogger log;
        synchronized (this) {
            log = logger;
            SimDevice device = context == null ? null : SimDevice.read(context);
            try {
                if (device == null) {
                    status(answer, NOT_INITIALIZED, "sdk not initialized");
                } else if (!SimDevice.validAppId(appId)) {
                    status(answer, WRONG_APP_ID, "appId invalid");
                } else if (!SimDevice.validAppKey(appKey)) {
                    status(answer, WRONG_APP_KEY, "appKey invalid");
                } else if (!SimDevice.CT.equals(device.operator)) {
                    status(answer, NO_SIM, "no China Telecom SIM card");
                } else if (!device.mobileData) {
                    status(answer, NO_MOBILE_DATA, "mobile data unavailable");
                } else if (device.number == null) {
                    status(answer, NO_NUMBER, "phone number unavailable");
                } else {
                    status(answer, SUCCESS, "success");
                    JSONObject data = new JSONObject();
                    data.put("accessCode", SimDevice.code(32, appId, appKey, device.number));
                    data.put("number", device.masked());
                    data.put("operatorType", SimDevice.CT);
                    data.put("gwAuth", SimDevice.code(32, appId, device.number));
                    data.put("expiredTime", SimDevice.TICKET_LIFETIME / 1000);
                    answer.put("data", data);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        if (log != null) {
            log.info("CtAuth", "preLogin answer " + answer.optInt("result") + " within " + setting.totalTimeout + " ms");
        }
        SimDevice.later(() -> listener.onResult(answer.toString()));
    }

    private static void status(JSONObject answer, int code, String msg) throws JSONException {
        answer.put("result", code);
        answer.put("msg", msg);
        answer.put("reqId", SimDevice.code(16, code, msg));
    }
}
