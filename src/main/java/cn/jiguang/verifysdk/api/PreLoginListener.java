/*
 * Receives a pre-login result as a code and content, called by CallbackHolder.
 */
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content);
}
