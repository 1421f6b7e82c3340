// Stands in for the China Unicom network-auth SDK's OauthManager: an access code for the SIM's number (SDKManager).
package com.sdk.mobile.manager.oauth.cucc;

import android.content.Context;

import com.sdk.base.api.CallBack;
import com.sdk.base.module.manager.SDKManager;

public class OauthManager {

    private static final OauthManager instance = new OauthManager();

    public static OauthManager getInstance(Context context) {
        return instance;
    }

    /** authType is the app's own tag for the request; the answer does not depend on it. */
    public void getAuthoriseCode(int authType, CallBack<Object> callBack) {
        SDKManager.request(false, callBack);
    }
}
