package cn.jiguang.verifysdk.listener;

/**
 * Answer of one SMS code request: the message id the service gave, or an error code and message.
 */
public interface SmsCodeListener {

	void onSuccess(String msg);

	void onFailure(int code, String msg);
}
