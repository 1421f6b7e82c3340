package cn.jiguang.verifysdk.request.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.SdkConfig;
import cn.jiguang.verifysdk.core.SdkInitializer;
import cn.jiguang.verifysdk.listener.SmsCodeListener;
import cn.jiguang.verifysdk.sms.SmsVerifier;
import cn.jiguang.verifysdk.utils.JLogger;

/**
 * One SMS code request. A number that was sent a code less than {@link SmsVerifier#timeout} ago is
 * refused with 3005 and nothing is sent. Otherwise the number, sign id and template id go with the
 * app key to the verification service ({@code POST /v1/sms/send}); the listener gets, on the main
 * thread, the message id ({@code uuid}) on success, else the service's code and message (3006 when
 * the service can't be reached or its answer can't be read). A failed request does not count for
 * the interval. {@code type} and {@code flag} are 0 for the default template, the only kind the
 * service issues.
 */
public class SmsSendTask implements Runnable {

	private static final String TAG = "SmsSendTask";
	private final String phone;
	private final String signId;
	private final String templateId;
	private final SmsCodeListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private long previousSentTime;

	/**
	 * context, type and flag are not kept.
	 */
	public SmsSendTask(Context context, String phone, String signId, String templateId, int type, int flag,
			SmsCodeListener listener) {
		this.phone = phone;
		this.signId = signId;
		this.templateId = templateId;
		this.listener = listener;
	}

	/**
	 * The check and the marking happen under one lock on the initializer, so two requests for the
	 * same number can't both pass. The number is marked before the request runs, and run puts back
	 * the old time if the request fails.
	 */
	public void start() {
		SdkInitializer initializer = SdkInitializer.getInstance();
		long now = System.currentTimeMillis();
		synchronized (initializer) {
			previousSentTime = initializer.getSentTime(phone);
			// For example, with timeout 60000, last send at 10000 and now 25000, wait is 45000 and
			// the message says "retry in 45s". The +999 rounds up, so 45001 gives 46.
			long wait = previousSentTime + SmsVerifier.timeout - now;
			if (wait > 0) {
				JLogger.warn(TAG, "code for " + phone + " requested again within the interval");
				// This failure goes to the listener on the calling thread, before start returns,
				// not through the main handler.
				listener.onFailure(3005, "request too frequent, retry in " + ((wait + 999) / 1000) + "s");
				return;
			}
			initializer.setSentTime(phone, now);
		}
		initializer.execute(this);
	}

	@Override
	public void run() {
		int code = 3006;
		String msg;
		HttpURLConnection conn = null;
		try {
			JSONObject request = new JSONObject();
			request.put("appkey", JCoreInterface.getAppKey());
			request.put("phone", phone);
			request.put("sign_id", signId);
			request.put("temp_id", templateId);
			conn = (HttpURLConnection) new URL(SdkConfig.serviceUrl + "/v1/sms/send").openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(request.toString().getBytes("UTF-8"));
			}
			int status = conn.getResponseCode();
			// A status of 400 or more reads the error body. A missing or non-JSON body throws and
			// ends as 3006.
			JSONObject answer = new JSONObject(read(status < 400 ? conn.getInputStream() : conn.getErrorStream()));
			code = answer.optInt("code", 3006);
			// If the "uuid" field is missing, getString throws after code was already set to 3000.
			msg = code == 3000 ? answer.getString("uuid") : answer.optString("msg");
		} catch (Exception e) {
			code = 3006;
			msg = "sms request failed: " + e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		JLogger.debug(TAG, "sms code answer " + code + " " + msg);
		if (code != 3000) {
			synchronized (SdkInitializer.getInstance()) {
				// Restores the time read in start, so a failed request does not start the
				// interval.
				SdkInitializer.getInstance().setSentTime(phone, previousSentTime);
			}
		}
		final int result = code;
		final String content = msg;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (result == 3000) {
					listener.onSuccess(content);
				} else {
					listener.onFailure(result, content);
				}
			}
		});
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		for (int n; (n = in.read(chunk)) > 0; ) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toString("UTF-8");
	}
}
