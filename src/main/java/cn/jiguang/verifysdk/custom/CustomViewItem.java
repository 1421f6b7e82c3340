package cn.jiguang.verifysdk.custom;

import android.view.View;

import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;

/**
 * One custom view of the auth page: fixed views go into the title bar, the others into the
 * content area; checkable views close the page when tapped.
 */
public class CustomViewItem {
    public View view;
    public boolean fixed;
    public boolean checkable;
    public JVerifyUIClickCallback listener;
}
