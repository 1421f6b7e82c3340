/*
 * Holds one ad's view, tag, calling module context and express ad; each getter returns exactly
 * what its setter stored, with no checks.
 */
package com.velnelia.zypangolinAd;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * 一个按tag保存的广告: 窗口中的view、tag、发起调用的模块上下文、模板广告
 */
public class ModuleBean {

    private ViewGroup view;
    private String tag;
    private UZModuleContext context;
    private TTNativeExpressAd expressAd;

    public ViewGroup getView() {
        return view;
    }

    /**
     * The view must be a ViewGroup, or the cast throws ClassCastException; null passes through.
     */
    public void setView(View view) {
        this.view = (ViewGroup) view;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public UZModuleContext getContext() {
        return context;
    }

    public void setContext(UZModuleContext context) {
        this.context = context;
    }

    public TTNativeExpressAd getExpressAd() {
        return expressAd;
    }

    public void setExpressAd(TTNativeExpressAd expressAd) {
        this.expressAd = expressAd;
    }
}
