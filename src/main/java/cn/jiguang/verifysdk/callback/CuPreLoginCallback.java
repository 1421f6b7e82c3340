package cn.jiguang.verifysdk.callback;

/**
 * Answer of the CU carrier SDK wrappers: the mapped SDK code plus the carrier's own status,
 * message, access code (or token), masked number and trace id.
 */
public interface CuPreLoginCallback {
    void onResult(String channel, String response, int code, String message, int statusCode, String statusMessage,
                  String accessCode, String mobile, String traceId);

    /**
     * Called when the request fails; the CU helpers then finish the session with 2001 or 6001.
     */
    void onError(String channel, Throwable e);
}
