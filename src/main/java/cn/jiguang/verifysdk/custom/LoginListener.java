package cn.jiguang.verifysdk.custom;

/**
 * Receives taps on the content-area custom views of the auth page.
 */
public interface LoginListener {
    void onCustomViewClicked(CustomViewItem item);
}
