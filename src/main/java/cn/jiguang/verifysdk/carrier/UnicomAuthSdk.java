/*
 * Wraps the Unicom UniAuthHelper login SDK behind a lazily created singleton and turns its JSON
 * callback strings into numeric result codes for a CuPreLoginCallback. getInstance builds the
 * helper and initializes it with default timeouts. setAppInfo has to supply the static app id and
 * key before any request, since every request passes them to the helper. requestPhoneInfo stores
 * the returned access code on the instance, and requestLoginToken later sends that stored code, so
 * the phone-info step has to succeed first. Each listener parses the response and picks a code,
 * reporting through onResult, or through onError when parsing or the callback throws.
 */
package cn.jiguang.verifysdk.carrier;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.verifysdk.callback.CuPreLoginCallback;
import cn.jiguang.verifysdk.utils.JLogger;

import com.unicom.xiaowo.login.ResultListener;
import com.unicom.xiaowo.login.TraceLogger;
import com.unicom.xiaowo.login.UniAuthHelper;

import org.json.JSONObject;

/**
 * 联通UniAuthHelper接口
 */
public class UnicomAuthSdk {

	/**
	 * Volatile so that a thread reading it outside the lock in getInstance sees a fully
	 * initialized object.
	 */
	private static volatile UnicomAuthSdk instance;
	public UniAuthHelper helper;
	/**
	 * Static and shared by every caller; null until setAppInfo runs, and read on each request.
	 */
	public static String appId;
	public static String appKey;
	/**
	 * Filled only by a successful requestPhoneInfo and read by requestLoginToken.
	 */
	public String accessCode;//凭证

	/**
	 * 单例模式创建对象
	 */
	public static UnicomAuthSdk getInstance(Context context) {
		// The outer check skips locking once the instance exists; the inner check inside the lock
		// stops two racing threads from both building one.
		if (instance == null) {
			synchronized (UnicomAuthSdk.class) {
				if (instance == null) {
					try {
						UniAuthHelper uniAuthHelper = UniAuthHelper.getInstance(context);
						UnicomAuthSdk sdk = new UnicomAuthSdk();
						sdk.helper = uniAuthHelper;
						//默认初始化SDK
						sdk.initialize(20000);
						// Assigned only after initialize returns, so a failure in init leaves
						// instance null and a later call tries again.
						instance = sdk;
					} catch (NoClassDefFoundError e) {
						JLogger.debug("CuAuthInterface", "init Did not find cucc sdk CU");
					} catch (Throwable e) {
						JLogger.debug("CuAuthInterface", "init cucc sdk failed:", e);
					}
				}
			}
		}
		return instance;
	}

	public static void setAppInfo(String appId, String appKey) {
		UnicomAuthSdk.appId = appId;
		UnicomAuthSdk.appKey = appKey;
	}

	/**
	 * 初始化
	 */
	public void initialize(int outTime) {
		// With the 20000 passed by getInstance, the first two timeouts are 20000 and the third is
		// doubled to 40000. The logger forwards every helper log line to JLogger.trace under one
		// tag.
		helper.init(outTime, outTime, outTime * 2, new TraceLogger() {

			@Override
			public void verbose(String tag, String content) {
				JLogger.trace("CuAuthInterface", "[CuTraceLogger] verbose . s = " + tag + "" + content);
			}

			@Override
			public void debug(String tag, String content) {
				JLogger.trace("CuAuthInterface", "[CuTraceLogger] debug . s = " + tag + "" + content);
			}

			@Override
			public void info(String tag, String content) {
				JLogger.trace("CuAuthInterface", "[CuTraceLogger] info . s = " + tag + "" + content);
			}

			@Override
			public void warn(String tag, String content, Throwable throwable) {
				JLogger.trace("CuAuthInterface", "[CuTraceLogger] warn . s = " + tag + "" + content + " throwable ." + throwable.getMessage());
				// Warnings and errors also print the stack trace in addition to the trace log.
				throwable.printStackTrace();
			}

			@Override
			public void error(String tag, String content, Throwable throwable) {
				JLogger.trace("CuAuthInterface", "[CuTraceLogger] error . s = " + tag + "" + content + " throwable ." + throwable.getMessage());
				throwable.printStackTrace();
			}
		});
	}

	/**
	 * 第一步（请求凭证）
	 */
	public void requestAccessCode(final CuPreLoginCallback callback) {
		// The helper answers asynchronously with a JSON string handled in onResult.
		helper.getAccessCode(appId, appKey, new ResultListener() {

			@Override
			public void onResult(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					String accessCode = null;
					// optInt falls back to -1 when resultCode is missing or not numeric, so such a
					// response never counts as success.
					int resultCode = jsonObject.optInt("resultCode", -1);
					String resultMsg = jsonObject.optString("resultMsg");
					JSONObject resultDataJo = jsonObject.optJSONObject("resultData");
					String traceId = null;
					if (resultDataJo != null) {
						// optString returns an empty string for a missing key, so an absent
						// accessCode fails the isEmpty test below.
						accessCode = resultDataJo.optString("accessCode");
						traceId = resultDataJo.optString("traceId");
					}

					int code;
					// Success needs both resultCode 0 and a non-empty code; for example
					// {resultCode:0, resultData:{}} still takes the failure branch.
					if (resultCode == 0 && !TextUtils.isEmpty(accessCode)) {
						code = 2000;
					} else {
						if (resultMsg != null) {
							if (resultMsg.contains("") || resultMsg.contains("")) {
								code = 2017;
							} else if (resultMsg.contains("免费登陆失败,无法自动获取登陆凭据")) {
								code = 6006;
							} else {
								code = 2001;
							}
						} else {
							code = 2001;
						}
					}
					// The access code goes only to the callback; unlike requestPhoneInfo, this
					// step does not store it in the field.
					callback.onResult("", data, code, "", resultCode, resultMsg, accessCode, null, traceId);
				} catch (Throwable e) {
					JLogger.error("CuAuthInterface", "cucc getAccessCode e: " + e);
					// Non-JSON data, or an exception thrown from onResult itself, is reported here
					// instead.
					callback.onError("", e);
				}

			}
		});
	}

	/**
	 * 第一步（预登录）
	 */
	public void requestPhoneInfo(final CuPreLoginCallback callback) {
		helper.getLoginPhone(appId, appKey, new ResultListener() {

			@Override
			public void onResult(String data) {
				try {
					JLogger.debug("CuAuthInterface", "cu preGetPhoneInfo result received");

					JSONObject jsonObject = new JSONObject(data);
					String accessCode = null;
					String mobile = null;
					int resultCode = jsonObject.optInt("resultCode", -1);
					String resultMsg = jsonObject.optString("resultMsg");
					JSONObject resultDataJo = jsonObject.optJSONObject("resultData");
					String traceId = null;
					if (resultDataJo != null) {
						accessCode = resultDataJo.optString("accessCode");
						mobile = resultDataJo.optString("mobile");
						traceId = resultDataJo.optString("traceId");
					}

					int code;
					if (resultCode == 0 && !TextUtils.isEmpty(accessCode)) {
						code = 7000;
						// Saved only on success; a failed call keeps any earlier code, which
						// requestLoginToken will still send.
						UnicomAuthSdk.this.accessCode = accessCode;
					} else {
						if (resultMsg != null) {
							if (resultMsg.contains("") || resultMsg.contains("")) {
								code = 2017;
							} else if (resultMsg.contains("免费登陆失败,无法自动获取登陆凭据")) {
								code = 6006;
							} else {
								code = 7001;
							}
						} else {
							code = 7001;
						}
					}
					// mobile comes from resultData and is empty when that key is missing.
					callback.onResult("", data, code, "", resultCode, resultMsg, accessCode, mobile, traceId);
				} catch (Throwable e) {
					JLogger.error("CuAuthInterface", "cucc getAccesscode e: " + e);
					callback.onError("", e);
				}
			}
		});
	}

	/**
	 * 第二步（授权登录请求token）
	 */
	public void requestLoginToken(final CuPreLoginCallback callback) {
		// Sends the access code stored by requestPhoneInfo; if that step never succeeded, the
		// field is still null.
		helper.getLoginToken(appId, appKey, accessCode, new ResultListener() {

			@Override
			public void onResult(String data) {
				try {
					JLogger.debug("CuAuthInterface", "cu login getLoginToken result received");
					JSONObject jsonObject = new JSONObject(data);
					int resultCode = jsonObject.optInt("resultCode", -1);
					String resultMsg = jsonObject.optString("resultMsg");
					JSONObject resultDataJo = jsonObject.optJSONObject("resultData");
					String accessToken = null;
					String traceId = null;
					if (resultDataJo != null) {
						// The token is read from the access_token key, not accessCode.
						accessToken = resultDataJo.optString("access_token");
						traceId = resultDataJo.optString("traceId");
					}

					int code;
					// resultCode 0 with a non-empty token gives 6000, 2 gives 6002, 1 goes to the
					// message checks, and any other value, including the -1 default, gives 6001.
					if (resultCode == 0 && !TextUtils.isEmpty(accessToken)) {
						code = 6000;
					} else if (resultCode == 1) {
						if (resultMsg != null) {
							if (resultMsg.contains("") || resultMsg.contains("")) {
								code = 2017;
							} else if (resultMsg.contains("免费登陆失败,无法自动获取登陆凭据")) {
								code = 6006;
							} else {
								code = 6001;
							}
						} else {
							code = 6001;
						}
					} else if (resultCode == 2) {
						code = 6002;
					} else {
						code = 6001;
					}
					// The token is passed in the same argument slot that the first-step requests
					// use for the access code.
					callback.onResult("", data, code, "", resultCode, resultMsg, accessToken, null, traceId);
				} catch (Throwable e) {
					JLogger.error("CuAuthInterface", "cucc loginAuth login e: " + e);
					callback.onError("", e);
				}
			}
		});
	}
}
