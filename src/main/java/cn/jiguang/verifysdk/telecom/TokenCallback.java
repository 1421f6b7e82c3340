package cn.jiguang.verifysdk.telecom;

/**
 * Answer of a CT token request made without the login page.
 */
public interface TokenCallback {
    /**
     * onResult carries a token and a trace id; onFail carries only a code and a message.
     */
    void onResult(int code, String token, String message, String traceId);

    void onFail(int code, String message);
}
