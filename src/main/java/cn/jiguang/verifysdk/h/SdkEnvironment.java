/*
 * Gets a CT token without showing a login page by running the CT SDK's pre-login and reading its
 * JSON answer. init hands the app id, the secret and CtAuthHelper's trace logger to CtAuth.
 * requestToken parses the answer and reports through TokenCallback, using onResult when the JSON
 * can be read and onFail when it cannot.
 */
package cn.jiguang.verifysdk.h;

import android.content.Context;

import org.json.JSONObject;

import cn.com.chinatelecom.account.api.CtAuth;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.ResultListener;
import cn.jiguang.verifysdk.q.CtAuthHelper;
import cn.jiguang.verifysdk.telecom.TokenCallback;
import cn.jiguang.verifysdk.utils.JLogger;

/**
 * CT token without the login page: the CT SDK's pre-login access code is the token.
 */
public class SdkEnvironment {
    private static final String TAG = "SdkEnvironment";
    /**
     * Created eagerly and holds no state of its own; all state lives in CtAuth.
     */
    private static final SdkEnvironment instance = new SdkEnvironment();

    public static SdkEnvironment getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appSecret) {
        CtAuth.getInstance().init(context, appId, appSecret, CtAuthHelper.TRACE_LOGGER);
    }

    /** Answers onResult(result, accessCode, msg, reqId) from the CT answer, onFail when it cannot be read. */
    public void requestToken(final TokenCallback callback) {
        CtAuth.getInstance().requestPreLogin(new CtSetting(10000, 10000, 20000), new ResultListener() {
            @Override
            public void onResult(String result) {
                JSONObject json;
                try {
                    json = new JSONObject(result);
                } catch (Throwable e) {
                    JLogger.warn(TAG, "ct token answer unreadable:" + e);
                    callback.onFail(-1, String.valueOf(e.getMessage()));
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                // A missing data object or accessCode gives a null token; a missing result gives
                // -1, and a missing msg or reqId gives "".
                String token = data == null ? null : data.optString("accessCode", null);
                callback.onResult(json.optInt("result", -1), token, json.optString("msg"), json.optString("reqId"));
            }
        });
    }
}
