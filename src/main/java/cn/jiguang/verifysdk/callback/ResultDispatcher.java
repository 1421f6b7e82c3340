/*
 * Delivers one result to a RequestCallback at most once, either directly through notifyResult or
 * later via run after setResult; both paths are synchronized and clear the callback, so later
 * deliveries are dropped.
 */
package cn.jiguang.verifysdk.callback;

import cn.jiguang.verifysdk.api.RequestCallback;

public class ResultDispatcher implements Runnable {
    private int code;
    private String message;
    private RequestCallback<String> callback;

    public ResultDispatcher(RequestCallback<String> callback) {
        this.callback = callback;
    }

    /**
     * Must come before run, or run reports code 0 and a null message.
     */
    public void setResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public synchronized void notifyResult(int code, String message) {
        if (this.callback != null) {
            this.callback.onResult(code, message);
            this.callback = null;
        }
    }

    @Override
    public synchronized void run() {
        if (this.callback != null) {
            this.callback.onResult(this.code, this.message);
            this.callback = null;
        }
    }
}
