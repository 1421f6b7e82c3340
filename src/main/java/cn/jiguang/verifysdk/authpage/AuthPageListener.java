/*
 * SDK-side page event listener; CallbackHolder adapts AuthPageEventListener into this shape.
 */
package cn.jiguang.verifysdk.authpage;

public interface AuthPageListener {
    void onPageEvent(int eventType, String data);
}
