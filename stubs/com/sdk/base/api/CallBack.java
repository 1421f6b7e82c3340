// Stands in for the China Unicom network-auth SDK's CallBack: receives an OauthManager / UiOauthManager answer.
package com.sdk.base.api;

public interface CallBack<T> {
    void onFailed(int code, int status, String msg, String seq);

    void onSuccess(int code, String msg, int status, T response, String seq);
}
