// Stands in for the China Mobile login SDK's AuthnHelper: the SIM's operator and network, the masked number with a
// pre-login ticket (scrip), the token without a page, and the login page (LoginAuthActivity) with its token, all
// answered from the device's SIM (carriers.SimDevice) on a background thread, the page's answer on the main thread.
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.cmic.sso.sdk.activity.LoginAuthActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import carriers.SimDevice;

public class AuthnHelper {

    public static final int SUCCESS = 103000, WRONG_APP = 103119, SCRIP_EXPIRED = 103902, CANCELED = 200020,
            NO_SIM = 200001, NO_MOBILE_DATA = 200002, NO_NUMBER = 200003;

    private static AuthnHelper instance;
    private static boolean debug;

    private final Context context;
    private final AtomicInteger requests = new AtomicInteger();
    private String scrip, scripAppId, scripNumber;
    private long scripTime;
    private TokenListener pending;
    private int pendingId;
    private String pendingAppId, pendingAppKey;
    private WeakReference<LoginAuthActivity> page;

    private AuthnHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper(context);
        }
        return instance;
    }

    public static void setDebugMode(boolean isDebug) {
        debug = isDebug;
    }

    /** {"operatorType": "1" CM, "2" CU, "3" CT, "0" none, "networktype": "0" none, "1" mobile data, "2" wifi, "3" both}. */
    public JSONObject getNetworkType(Context context) {
        SimDevice device = SimDevice.read(context);
        JSONObject type = new JSONObject();
        try {
            type.put("operatorType", operatorType(device));
            type.put("networktype", String.valueOf((device.mobileData ? 1 : 0) + (device.wifi ? 2 : 0)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return type;
    }

    /** The SMS fallback of the page: this stand-in's page has none, so the switch changes nothing. */
    public void SMSAuthOn(boolean on) {
    }

    /** Pre-fetches the masked number and keeps a scrip for loginAuth. */
    public void getPhoneInfo(String appId, String appKey, long timeout, TokenListener listener) {
        // This stub ignores timeout and answers without waiting on any network, unlike the SDK,
        // which limits the pre-fetch to that many milliseconds.
        SimDevice device = SimDevice.read(context);
        JSONObject answer = check(appId, appKey, device);
        if (answer == null) {
            synchronized (this) {
                scrip = SimDevice.code(32, appId, device.number);
                scripAppId = appId;
                scripNumber = device.number;
                scripTime = SystemClock.elapsedRealtime();
            }
            answer = answer(SUCCESS, "success", device, "securityPhone", device.masked());
        }
        deliver(listener, requests.incrementAndGet(), answer, false);
    }

    /** The token for the SIM's number, without a page. */
    public void mobileAuth(String appId, String appKey, TokenListener listener) {
        SimDevice device = SimDevice.read(context);
        JSONObject answer = check(appId, appKey, device);
        if (answer == null) {
            answer = answer(SUCCESS, "success", device, "token", SimDevice.code(64, appId, appKey, device.number));
        }
        deliver(listener, requests.incrementAndGet(), answer, false);
    }

    /** Opens the login page when a scrip for this app and number is held; the page's authorize() answers. */
    public void loginAuth(String appId, String appKey, TokenListener listener) {
        SimDevice device = SimDevice.read(context);
        int id = requests.incrementAndGet();
        JSONObject answer = check(appId, appKey, device);
        synchronized (this) {
            if (answer == null && (scrip == null || !appId.equals(scripAppId) || !device.number.equals(scripNumber)
                    || SystemClock.elapsedRealtime() - scripTime > SimDevice.TICKET_LIFETIME)) {
                answer = answer(SCRIP_EXPIRED, "pre-login scrip missing or expired", device);
            }
            if (answer == null) {
                pending = listener;
                pendingId = id;
                pendingAppId = appId;
                pendingAppKey = appKey;
            }
        }
        if (answer != null) {
            deliver(listener, id, answer, false);
            return;
        }
        Intent intent = new Intent(context, LoginAuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("securityPhone", device.masked());
        SimDevice.onMain(() -> context.startActivity(intent));
    }

    /** Called by LoginAuthActivity when it is created: false when no loginAuth waits for it. */
    public synchronized boolean showPage(LoginAuthActivity activity) {
        if (pending == null) {
            return false;
        }
        page = new WeakReference<>(activity);
        return true;
    }

    /** Called by LoginAuthActivity: the user authorized (token or the gateway's failure) or left the page (canceled). */
    public void closePage(LoginAuthActivity activity, boolean authorized) {
        TokenListener listener;
        JSONObject answer;
        int id;
        synchronized (this) {
            if (pending == null || page == null || page.get() != activity) {
                return;
            }
            SimDevice device = SimDevice.read(context);
            listener = pending;
            id = pendingId;
            answer = authorized ? check(pendingAppId, pendingAppKey, device) : answer(CANCELED, "user canceled", device);
            if (answer == null) {
                answer = answer(SUCCESS, "success", device, "token", SimDevice.code(64, pendingAppId, device.number, scrip));
            }
            pending = null;
            if (!authorized) {
                page = null;
            }
        }
        deliver(listener, id, answer, true);
    }

    /** Closes the login page without answering the pending loginAuth. */
    public void quitAuthActivity() {
        LoginAuthActivity activity;
        synchronized (this) {
            pending = null;
            activity = page == null ? null : page.get();
            page = null;
        }
        if (activity != null) {
            SimDevice.onMain(activity::finish);
        }
    }

    public synchronized void delScrip() {
        scrip = null;
        scripAppId = null;
        scripNumber = null;
    }

    /** The failure answer for wrong app credentials, no CM SIM, no mobile data or no number; null when all is well. */
    private JSONObject check(String appId, String appKey, SimDevice device) {
        if (!SimDevice.validApp(appId, appKey)) {
            return answer(WRONG_APP, "appId or appKey invalid", device);
        } else if (!SimDevice.CM.equals(device.operator)) {
            return answer(NO_SIM, "no China Mobile SIM card", device);
        } else if (!device.mobileData) {
            return answer(NO_MOBILE_DATA, "mobile data unavailable", device);
        } else if (device.number == null) {
            return answer(NO_NUMBER, "phone number unavailable", device);
        }
        return null;
    }

    private static String operatorType(SimDevice device) {
        return SimDevice.CM.equals(device.operator) ? "1" : SimDevice.CU.equals(device.operator) ? "2"
                : SimDevice.CT.equals(device.operator) ? "3" : "0";
    }

    private static JSONObject answer(int code, String desc, SimDevice device, String... extra) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("resultCode", code);
            answer.put("desc", code == SUCCESS);
            answer.put("resultDesc", desc);
            answer.put("operatorType", operatorType(device));
            answer.put("traceId", SimDevice.code(16, code));
            for (int i = 0; i + 1 < extra.length; i += 2) {
                answer.put(extra[i], extra[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    private void deliver(TokenListener listener, int id, JSONObject answer, boolean onMain) {
        if (debug) {
            Log.d("AuthnHelper", "answer " + id + ": " + answer);
        }
        Runnable call = () -> listener.onGetTokenComplete(id, answer);
        if (onMain) {
            SimDevice.onMain(call);
        } else {
            SimDevice.later(call);
        }
    }
}
