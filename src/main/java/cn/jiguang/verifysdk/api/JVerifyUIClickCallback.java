package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

/**
 * Tap on a custom view of the auth page.
 */
public interface JVerifyUIClickCallback {
    /**
     * Gets a context and the custom view that was tapped.
     */
    void onClicked(Context context, View view);
}
