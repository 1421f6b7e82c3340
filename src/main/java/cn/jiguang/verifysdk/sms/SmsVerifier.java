/*
 * Sends SMS verification codes. init records the application context and initializes the SDK once;
 * sendSmsCode then validates its input and starts an SmsSendTask, whose listener result is
 * translated into a RequestCallback code. Sending before a successful init fails with 3001. The
 * timeout is a static value shared by all callers and clamped by normalizeTimeout.
 */
package cn.jiguang.verifysdk.sms;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.core.SdkInitializer;
import cn.jiguang.verifysdk.listener.SmsCodeListener;
import cn.jiguang.verifysdk.request.sms.SmsSendTask;
import cn.jiguang.verifysdk.utils.JLogger;

/**
 * 获取短信验证码管理器
 */
public class SmsVerifier {

	private static SmsVerifier sInstance;
	private boolean initialized;
	private Context appContext;
	/**
	 * Milliseconds; starts at 30000, and setTimeout normalizes any new value before storing it
	 * here.
	 */
	public static long timeout = 30 * 1000;

	private SmsVerifier() {
	}

	public static SmsVerifier getInstance() {
		// Created on first use and reused afterwards.
		if (sInstance == null) {
			sInstance = new SmsVerifier();
		}
		return sInstance;
	}

	/**
	 * 获取短信验证码接口
	 */
	private void dispatchSms(Context context, String phone, String signId, String
			templateId, int type, int flag, SmsCodeListener listener) {
		if (checkParams(phone, signId, templateId, listener)) {
			SmsSendTask sendTask = new SmsSendTask(context, phone, signId, templateId, type, flag, listener);
			sendTask.start();
		}
	}

	/**
	 * 接口参数检测
	 */
	private boolean checkParams(String phone, String
			signId, String templateId, SmsCodeListener listener) {
		// Checks run in order: not initialized gives 3001, an empty or null phone gives 3002, and
		// a null listener stops without a callback. signId and templateId are not checked.
		if (!initialized || appContext == null) {
			JLogger.warn("", "please init sdk");
			listener.onFailure(3001, "");
			return false;
		} else if (TextUtils.isEmpty(phone)) {
			JLogger.warn("", "phone is null");
			listener.onFailure(3002, "phone is null");
			return false;
		} else if (listener == null) {
			JLogger.warn("", "smscodelistener is null");
			return false;
		}
		return true;
	}

	/**
	 * 设置超时时长 单位ms
	 */
	public void setTimeout(long timeoutValue) {
		timeout = normalizeTimeout(timeoutValue);
	}

	/**
	 * SDK初始化接口
	 */
	public void init(Context context) {

		// Only the first call with a non-null context takes effect. A null context just logs and
		// leaves the verifier uninitialized, so a later init can still succeed.
		if (!initialized) {
			if (context == null) {
				JLogger.warn("", "context  == null ");
			} else {
				appContext = context.getApplicationContext();
				SdkInitializer.getInstance().init(context);
				initialized = true;
			}

		}

	}

	/**
	 * 对外 默认模板
	 */
	public void sendSmsCode(Context context, String phone, String signId, String
			templateId, final RequestCallback<String> callback) {
		// Type and flag are both 0 for the default template. Success becomes code 3000, failures
		// pass their code and message through, and a null callback drops the result.
		dispatchSms(context, phone, signId, templateId, 0, 0, new SmsCodeListener() {

			@Override
			public void onSuccess(String msg) {
				if (callback != null) {
					callback.onResult(3000, msg);
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				if (callback != null) {
					callback.onResult(code, msg);
				}
			}
		});
	}

	protected long normalizeTimeout(long timeoutValue) {
		// Values at or below 0, or at or above 300000 ms (five minutes), fall back to 30000; for
		// example, 0 and 300000 both become 30000, while 299999 is kept.
		if (timeoutValue <= 0 || timeoutValue >= 1000 * 60 * 5) {
			return 1000 * 30;
		} else {
			return timeoutValue;
		}
	}


}
