package cn.jiguang.verifysdk;

import cn.jiguang.verifysdk.api.RequestCallback;

/**
 * The open auth page, as its helper sees it: dismissLoginAuth closes it through this.
 */
public interface AuthPageCallback {
    /**
     * alive sets whether the closing animation plays; failCallback goes along to the page's
     * finish.
     */
    void onQuitLogin(boolean alive, RequestCallback<String> failCallback);
}
