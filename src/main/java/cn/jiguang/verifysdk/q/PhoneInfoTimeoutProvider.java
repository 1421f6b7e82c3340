/*
 * Supplies the CU cache timeout from the loaded AuthConfig's phoneInfoTimeout, or 600,000 ms (ten
 * minutes) when no config is loaded.
 */
package cn.jiguang.verifysdk.q;

import cn.jiguang.verifysdk.o.AuthConfig;
import cn.jiguang.verifysdk.o.ConfigManager;

public class PhoneInfoTimeoutProvider extends TimeoutProvider {

    @Override
    public long getTimeout() {
        AuthConfig config = ConfigManager.getInstance().getAuthConfig();
        return config != null ? config.phoneInfoTimeout : 10 * 60 * 1000L;
    }
}
