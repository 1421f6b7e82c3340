/*
 * App-facing listener for auth page events, given an event code and a message.
 */
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {
    void onEvent(int cmd, String msg);
}
