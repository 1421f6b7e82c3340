package cn.jiguang.verifysdk.api;

/**
 * Options of one loginAuth call: its timeout, whether the page closes itself after the result,
 * and the listener of the page's events.
 */
public class LoginSettings {
    /**
     * Defaults when nothing is set: the page finishes itself after the result, and the timeout is
     * 10000.
     */
    private boolean autoFinish = true;
    private int timeout = 10000;
    private AuthPageEventListener listener;

    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    /**
     * Reads the value set by setAutoFinish.
     */
    public boolean isAutoDismiss() {
        return autoFinish;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setAuthPageEventListener(AuthPageEventListener listener) {
        this.listener = listener;
    }

    public AuthPageEventListener getListener() {
        return listener;
    }
}
