// Stands in for the China Unicom network-auth SDK's UiOauthManager: an access code with the masked number of the
// SIM (SDKManager).
package com.sdk.mobile.manager.login.cucc;

import android.content.Context;

import com.sdk.base.api.CallBack;
import com.sdk.base.module.manager.SDKManager;

public class UiOauthManager {

    private static final UiOauthManager instance = new UiOauthManager();

    public static UiOauthManager getInstance(Context context) {
        return instance;
    }

    /** authType is the app's own tag for the request; the answer does not depend on it. */
    public void login(int authType, CallBack<Object> callBack) {
        SDKManager.request(true, callBack);
    }
}
