package cn.jiguang.verifysdk.k;

import cn.jiguang.verifysdk.ab.VerifyCore;
import cn.jiguang.verifysdk.o.ConfigManager;

/**
 * Builds the task that takes the config stored by an earlier run, so the SDK has one before the
 * service answers.
 */
public class PreloadTask {

    public Runnable build() {
        return new Runnable() {
            @Override
            public void run() {
                // Does nothing while the core does not exist or has no context.
                VerifyCore core = VerifyCore.getInstance();
                if (core != null && core.appContext != null) {
                    ConfigManager.getInstance().loadStoredConfig(core.appContext);
                }
            }
        };
    }
}
