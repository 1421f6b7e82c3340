package cn.jiguang.verifysdk.t;

import android.content.Context;

import cn.jiguang.verifysdk.q.AuthCallbacks;
import cn.jiguang.verifysdk.sms.SmsVerifier;

/**
 * The SDK's one-time set-up at init: the activity callbacks that build the CM login page and the
 * SMS code requests.
 */
public class InitHelper {
    /**
     * Created when the class loads; every caller shares this one instance.
     */
    private static final InitHelper instance = new InitHelper();

    public static InitHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        AuthCallbacks.register(context);
        SmsVerifier.getInstance().init(context);
    }
}
