/*
 * Gets the login result code, token and operator; CuAuthHelper always passes "CU".
 */
package cn.jiguang.verifysdk.authpage;

public interface AuthResultCallback {
    void onResult(int result, String token, String operator);
}
