/*
 * Holds one app listener together with a CallbackType tag, so SDK code can return results without
 * knowing the listener's interface. deliver switches on the tag, casts the listener and calls its
 * onResult or onEvent, and it logs anything the listener throws instead of passing it on. get
 * returns the listener itself, except that an AuthPageEventListener is wrapped in a new
 * AuthPageListener on each call. A null listener makes deliver do nothing and get return null.
 */
package cn.jiguang.verifysdk.f;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.authpage.AuthPageListener;
import cn.jiguang.verifysdk.utils.JLogger;

/**
 * Wraps one listener of the api package and hands results to it in that listener's own shape.
 * deliver(code, content, operator...) extras: the operator for a VerifyListener.
 */
public class CallbackHolder<T> {

    public enum CallbackType {
        VERIFYLISTENER, PRELOGINLISTENER, REQUESTCALLBACK, AUTHPAGEEVENTLISTENER
    }

    /**
     * Stored untyped, so the tag must match the listener's real interface, or deliver's cast
     * throws and the result is only logged.
     */
    private final Object listener;
    private final CallbackType type;

    public CallbackHolder(Object listener, CallbackType type) {
        this.listener = listener;
        this.type = type;
    }

    /**
     * The wrapped listener; an AuthPageEventListener comes back as the SDK's AuthPageListener.
     */
    @SuppressWarnings("unchecked")
    public T get() {
        if (listener == null) {
            return null;
        }
        if (type == CallbackType.AUTHPAGEEVENTLISTENER) {
            final AuthPageEventListener pageListener = (AuthPageEventListener) listener;
            return (T) new AuthPageListener() {
                @Override
                public void onPageEvent(int eventType, String data) {
                    pageListener.onEvent(eventType, data);
                }
            };
        }
        return (T) listener;
    }

    @SuppressWarnings("unchecked")
    public void deliver(int code, String content, Object... extra) {
        if (listener == null) {
            return;
        }
        try {
            switch (type) {
                case VERIFYLISTENER:
                    // Only the first extra is read, and a missing or null one becomes ""; for
                    // example deliver(6000, token, "CU") passes "CU".
                    String operator = extra.length > 0 && extra[0] != null ? String.valueOf(extra[0]) : "";
                    ((VerifyListener) listener).onResult(code, content, operator);
                    break;
                case PRELOGINLISTENER:
                    ((PreLoginListener) listener).onResult(code, content);
                    break;
                case REQUESTCALLBACK:
                    ((RequestCallback<String>) listener).onResult(code, content);
                    break;
                case AUTHPAGEEVENTLISTENER:
                    ((AuthPageEventListener) listener).onEvent(code, content);
                    break;
            }
        } catch (Throwable e) {
            JLogger.error("CallbackHolder", "listener error:" + e);
        }
    }
}
