/*
 * Drives the Unicom network-auth SDK through its static managers and reduces their success and
 * failure callbacks to numeric codes for a CuPreLoginCallback. getInstance disables the SDK cache
 * and keeps the application context. setAppInfo and setAuthType must be called before a fetch,
 * since each fetch re-runs SDKManager.init with the stored app id and key and passes the auth
 * type. Every onSuccess of either fetch overwrites the instance's accessCode, with an empty string
 * when the code is non-zero. consumeAccessCode then hands that code out once as the token and
 * clears it.
 */
package cn.jiguang.verifysdk.carrier;

import android.content.Context;

import cn.jiguang.verifysdk.callback.CuPreLoginCallback;
import cn.jiguang.verifysdk.utils.JLogger;

import com.sdk.base.api.CallBack;
import com.sdk.base.module.manager.SDKManager;
import com.sdk.mobile.manager.login.cucc.UiOauthManager;
import com.sdk.mobile.manager.oauth.cucc.OauthManager;

import org.json.JSONObject;

/**
 * 联通接口
 */

public class UnicomNetSdk {

	private static UnicomNetSdk instance;//单实例
	/**
	 * Static and set once when the singleton is built; every fetch uses it for SDK init.
	 */
	protected static Context appContext;//上下文
	public static String appId;
	public static String appKey;
	/**
	 * Stays 0 until setAuthType is called; it is passed unchanged to the SDK managers.
	 */
	protected int authType;//授权类型
	public String accessCode;//凭证

	/**
	 * 单例模式创建对象
	 */
	public static UnicomNetSdk getInstance(Context context) {
		if (instance == null) {
			synchronized (UnicomNetSdk.class) {
				if (instance == null) {
					try {
						// Runs before anything else, so a missing SDK class fails here and
						// instance stays null.
						SDKManager.setUseCache(false);
						UnicomNetSdk sdk = new UnicomNetSdk();
						//初始化上下文
						appContext = context.getApplicationContext();
						instance = sdk;
					} catch (NoClassDefFoundError e) {
						JLogger.debug("CuAuthInterface", "init Did not find cucc sdk CU2");
					} catch (Throwable e) {
						JLogger.debug("CuAuthInterface", "init cucc sdk failed:", e);
					}
				}
			}
		}
		return instance;
	}

	public static void setAppInfo(String appId, String appKey) {
		UnicomNetSdk.appId = appId;
		UnicomNetSdk.appKey = appKey;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
	}

	/**
	 * 第一步（获取凭证）
	 */
	public void fetchAccessCode(final CuPreLoginCallback callback) {
		// Re-initialized on every fetch with the current static app id and key, so a setAppInfo
		// change applies from the next call.
		SDKManager.init(appContext, appId, appKey);
		OauthManager oauthManager = OauthManager.getInstance(appContext);
		oauthManager.getAuthoriseCode(authType, new CallBack<Object>() {

			@Override
			public void onFailed(int code, int status, String msg, String seq) {
				try {
					JLogger.debug("CuAuthInterface", "cucc getToken onFailed:code: " + code + " status:" + status + " msg:" + msg + " seq:" + seq);
					int resultCode;
					// Status 101006 maps to 2017; any other failure status maps to 2001.
					if (101006 == status) {
						resultCode = 2017;
					} else {
						resultCode = 2001;
					}
					// Failure reports carry status and seq with empty code and phone. The stored
					// accessCode is not touched, so a code from an earlier success survives.
					callback.onResult("", "", resultCode, "", status, msg, "", "", seq);
				} catch (Throwable e) {
					JLogger.debug("CuAuthInterface", "cucc getToken onFailed: ", e);
					callback.onError("", e);
				}
			}

			@Override
			public void onSuccess(int code, String msg, int status, Object response, String seq) {
				try {
					JLogger.debug("CuAuthInterface", "cucc getToken onSuccess:code: " + code + " status:" + status + " msg:" + msg + " seq:" + seq);
					String accessCode = "";
					int resultCode;
					// Only code 0 counts as success, and its response is turned into a string and
					// parsed as JSON for accessCode. A non-zero code with status 101006 gives
					// 2017; otherwise it gives 2001.
					if (code == 0) {
						resultCode = 2000;
						JSONObject jsonObject = new JSONObject(response.toString());
						accessCode = jsonObject.optString("accessCode");
					} else {
						resultCode = 2001;
						if (101006 == status) {
							resultCode = 2017;
						}
					}
					// Written on every onSuccess, so a non-zero code replaces any earlier code
					// with an empty string and a later consumeAccessCode returns 6006.
					UnicomNetSdk.this.accessCode = accessCode;
					callback.onResult("", "", resultCode, "", status, msg, accessCode, "", seq);
				} catch (Throwable e) {
					JLogger.debug("CuAuthInterface", "cucc getToken e: ", e);
					callback.onError("", e);
				}

			}

		});
	}

	/**
	 * 第一步（获取凭证和手机号）
	 */
	public void fetchPhoneInfo(final CuPreLoginCallback callback) {
		SDKManager.init(appContext, appId, appKey);
		UiOauthManager uiOauthManager = UiOauthManager.getInstance(appContext);
		uiOauthManager.login(authType, new CallBack<Object>() {
			@Override
			public void onFailed(int code, int status, String msg, String seq) {
				try {
					JLogger.debug("CuAuthInterface", "cucc preGetPhoneInfo onFailed:code: " + code + " status:" + status + " msg:" + msg + " seq:" + seq);
					int resultCode;
					if (101006 == status) {
						resultCode = 2017;
					} else {
						// Same mapping as fetchAccessCode, but the general failure code here is
						// 7001.
						resultCode = 7001;
					}
					callback.onResult("", "", resultCode, "", status, msg, "", "", seq);
				} catch (Throwable e) {
					JLogger.debug("CuAuthInterface", "cucc preGetPhoneInfo onFailed: ", e);
					callback.onError("", e);
				}
			}

			@Override
			public void onSuccess(int code, String msg, int status, Object response, String seq) {
				try {
					JLogger.debug("CuAuthInterface", "cucc preGetPhoneInfo onSuccess:code: " + code + " status:" + status + " msg:" + msg + " seq:" + seq);
					String accessCode = "";
					String phone = "";
					int resultCode;
					if (code == 0) {
						resultCode = 7000;
						JSONObject jsonObject = new JSONObject(response.toString());
						accessCode = jsonObject.optString("accessCode");
						// The phone number is read from the fakeMobile key.
						phone = jsonObject.optString("fakeMobile");
					} else {
						resultCode = 7001;
						if (101006 == status) {
							resultCode = 2017;
						}
					}
					// Same overwrite rule as in fetchAccessCode: a non-zero code leaves an empty
					// string behind.
					UnicomNetSdk.this.accessCode = accessCode;
					callback.onResult("", "", resultCode, "", status, msg, accessCode, phone, seq);
				} catch (Throwable e) {
					JLogger.debug("CuAuthInterface", "cucc preGetPhoneInfo e: ", e);
					callback.onError("", e);
				}
			}
		});
	}

	/**
	 * 第二步（消费凭证获取token）
	 */
	public void consumeAccessCode(CuPreLoginCallback callback) {
		// Hands out the stored code once: it is returned as the token with 6000 and cleared. A
		// second call without a new fetch gets 6006 with empty values; both paths report status
		// 100.
		if (accessCode != null && !"".equals(accessCode)) {
			String accessToken = accessCode;
			accessCode = null;
			callback.onResult("", "", 6000, "", 100, "", accessToken, "", "");
		} else {
			callback.onResult("", "", 6006, "", 100, "", "", "", "");
		}
	}
}
