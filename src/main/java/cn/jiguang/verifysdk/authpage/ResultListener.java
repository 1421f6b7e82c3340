/*
 * Internal result listener; JVerificationInterface adapts init's RequestCallback into this shape.
 */
package cn.jiguang.verifysdk.authpage;

public interface ResultListener<T> {
    void onResult(int resultCode, T data);
}
