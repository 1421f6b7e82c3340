/*
 * Holds one static page-event listener and forwards events to it, logging and dropping each event
 * when none is set. Every method synchronizes on the class.
 */
package cn.jiguang.verifysdk.q;

import cn.jiguang.verifysdk.utils.JLogger;
import cn.jiguang.verifysdk.authpage.AuthPageListener;

public class PageEventSender {

    private static AuthPageListener listener;
    private static boolean released;

    public static synchronized void markReleased() {
        released = true;
    }

    public static synchronized void sendPageEvent(int eventType, String data) {
        if (listener != null) {
            listener.onPageEvent(eventType, data);
        } else {
            JLogger.warn("AuthPageEventSender", "[sendPageEvent] event discard when listener is null. code = " + eventType);
        }
    }

    public static synchronized void setListener(AuthPageListener pageListener) {
        listener = pageListener;
    }

    /**
     * Before markReleased, any call clears the listener. After it, only calls with allowReleased
     * true do, and nothing here resets released.
     */
    public static synchronized void clearListener(boolean allowReleased) {
        if (released && allowReleased) {
            listener = null;
        } else if (!released) {
            listener = null;
        }
    }
}
