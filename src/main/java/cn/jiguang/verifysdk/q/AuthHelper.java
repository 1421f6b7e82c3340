package cn.jiguang.verifysdk.q;

import cn.jiguang.verifysdk.AuthPageCallback;
import cn.jiguang.verifysdk.api.RequestCallback;

/**
 * What VerifyCore and the login pages ask of an operator's helper.
 */
public interface AuthHelper {
    /** Forgets the pre-login results, so the next login fetches again. */
    void release();

    /** Closes the open login page (dismissLoginAuth). */
    void quitLogin(boolean needCloseAnim, RequestCallback<String> failCallback);

    void notifyStage();

    void resetSession();

    /** The login button was tapped on the page. */
    void onLoginClicked();

    /** The open login page registers itself, so that quitLogin can close it. */
    void setPageCallback(AuthPageCallback callback);

    void cancelLogin(int code);

    void clearCallback();
}
