// Stand-in for the ad SDK (com.bytedance.sdk.openadsdk): the constants the module names.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {

    /** Where in the app a full-screen video is shown. */
    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}
