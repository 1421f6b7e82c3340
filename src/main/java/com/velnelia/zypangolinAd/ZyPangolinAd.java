/*
 * Bridges script calls on a UZModule to the TTAdSdk ad library. Each jsmethod_ entry reads its
 * options from a UZModuleContext, fills an AdSlot.Builder, and starts a load through a TTAdNative
 * from TTAdSdk.getAdManager(). It then passes every SDK event back through T.moduleCallBack on
 * that same context. Splash, banner, native and draw feed views are placed with
 * insertViewToCurWindow, and all but the splash are kept as ModuleBean entries in T.banners,
 * T.draws and T.drawFeeds under a tag. Reward and full screen videos take two steps: a load stores
 * the ad in a field and a later show plays it and clears the field. The mTTAdNative and builder
 * fields are shared by every ad type, overwritten by each load and nulled by close and failure
 * paths.
 */
package com.velnelia.zypangolinAd;

import android.support.annotation.MainThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.velnelia.zypangolin.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Each instance holds at most one splash container and one pending reward video, while the full
 * screen video slot is static and so is shared by all instances.
 */
public class ZyPangolinAd extends UZModule {

    /**
     * Every load method assigns this before using it and never reads an earlier value, so setting
     * it to null in the close paths only drops the last loader.
     */
    private TTAdNative mTTAdNative = null;
    /**
     * Follows the same rule as mTTAdNative: each method builds a fresh builder and calls build()
     * on it in the same method.
     */
    private AdSlot.Builder builder = null;

    /**
     * Non-null from the start of jsmethod_showSplashAd until jsmethod_closeSplashAd runs, and that
     * close method uses it as the only sign that a splash exists.
     */
    FrameLayout mSplashContainer;

    public ZyPangolinAd(UZWebView webView) {
        super(webView);
    }


    /**
     * Replies at once, with success true and the version string reported by the ad manager.
     */
    public void jsmethod_getVersions(UZModuleContext moduleContext) {
        T.moduleCallBack(moduleContext, true, TTAdSdk.getAdManager().getSDKVersion());
    }

    /**
     * Hands the module's Context to the ad manager and sends no result value of its own.
     */
    public void jsmethod_requestPermissionIfNecessary(UZModuleContext moduleContext) {
        TTAdSdk.getAdManager().requestPermissionIfNecessary(moduleContext.getContext());
        moduleContext.interrupt();
    }

    /**
     * Reads every option with a default, builds one TTAdConfig and starts TTAdSdk.init. The reply
     * comes later through InitCallback and is not sent from this method.
     */
    public void jsmethod_init(final UZModuleContext moduleContext) {
        String appId = moduleContext.optString("appId", "5040813");//测试ID
        String appName = moduleContext.optString("appName", "测试");//测试名

        boolean useTextureView = moduleContext.optBoolean("useTextureView", false);//可选参数，使用TextureView控件播放视频
        int titleBarTheme = moduleContext.optInt("titleBarTheme", 1);//可选参数，落地页主题
        boolean allowShowNotify = moduleContext.optBoolean("allowShowNotify", true);//可选参数，是否允许sdk展示通知栏提示,默认开启
        boolean debug = moduleContext.optBoolean("debug", false);//可选参数，是否支持debug,默认false
        boolean supportMultiProcess = moduleContext.optBoolean("supportMultiProcess", false);//可选参数，是否支持多进程,true支持多进程,默认false
        int themeStatus = moduleContext.optInt("themeStatus", 0);//可选参数
        // Expected as comma separated integers, for example "4,5"; when the key is missing the
        // default empty string is used.
        String sNetworkType = moduleContext.optString("directDownloadNetworkType", "");
        String[] sNetworkTypes = new String[0];
        // The empty check matters: "".split(",") yields one empty element, and
        // Integer.parseInt("") would throw, so an empty option has to give a zero-length array
        // instead.
        if (!sNetworkType.equals("")) {
            sNetworkTypes = sNetworkType.split(",");
        }
        int[] iNetworkTypes = new int[sNetworkTypes.length];//可选参数，允许直接下载的网络状态集合
        for (int i = 0; i < sNetworkTypes.length; i++) {
            // Pieces are parsed untrimmed. "4,5" gives {4, 5}, but "4, 5" throws
            // NumberFormatException on " 5", so the method exits before TTAdSdk.init runs and no
            // callback is sent.
            iNetworkTypes[i] = Integer.parseInt(sNetworkTypes[i]);
        }
        TTAdSdk.init(moduleContext.getContext(),
                new TTAdConfig.Builder()
                        .appId(appId)//必须
                        .useTextureView(useTextureView)
                        .appName(appName)//必须
                        .titleBarTheme(titleBarTheme)
                        .allowShowNotify(allowShowNotify)
                        .debug(debug)
                        .directDownloadNetworkType(iNetworkTypes)
                        .supportMultiProcess(supportMultiProcess)
                        .themeStatus(themeStatus)
                        .build(), new TTAdSdk.InitCallback() {

                    @Override
                    public void success() {
                        T.moduleCallBack(moduleContext, true, "初始化完成");
                    }

                    @Override
                    public void fail(int code, String msg) {
                        // The failure text joins code and message with a colon; for example code
                        // 40 with message "bad" gives "40:bad".
                        T.moduleCallBack(moduleContext, false, code + ":" + msg);
                    }
                });

    }

    /**
     * Loads a splash ad, places its view in a FrameLayout in the current window, switches the
     * window to full screen, and relays show, click, skip and countdown events. Every failure,
     * skip or time-over path ends in jsmethod_closeSplashAd.
     */
    public void jsmethod_showSplashAd(final UZModuleContext moduleContext) {
        // Tears down any earlier splash so that only one container exists. Unlike
        // jsmethod_closeSplashAd, this step sends no callback and does not touch the window flags.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
            removeViewFromCurWindow(mSplashContainer);
            mSplashContainer = null;
            mTTAdNative = null;
            builder = null;
        }
        String setCodeId = moduleContext.optString("setCodeId", "840813945");//必须
        int tolerateTimeout = moduleContext.optInt("tolerateTimeout", 5);//必须.广告容差时间 单位秒
        boolean setNotAllowSdkCountdown = moduleContext.optBoolean("setNotAllowSdkCountdown", false);//可选参数，是否不允许SDK倒计时
        final int setImageAcceptedSize_W = moduleContext.optInt("w", 1080);//广告宽 px
        final int setImageAcceptedSize_H = moduleContext.optInt("h", 1920);//广告高 px
        boolean setSupportDeepLink = moduleContext.optBoolean("setSupportDeepLink", true);//可选参数，是否支持deepLink,默认true,false:为不支持
        boolean isExpress = moduleContext.optBoolean("express", false);
        // Missing rect keys default to x=0, y=0, w=-1, h=-1. The value -1 equals
        // RelativeLayout.LayoutParams.MATCH_PARENT, and a 0 is turned into MATCH_PARENT when the
        // view is placed.
        final JSONObject rectObj = T.ConversionJSON(moduleContext.optJSONObject("rect"));
        final int x = rectObj.optInt("x", 0);
        final int y = rectObj.optInt("y", 0);
        final int w = rectObj.optInt("w", -1);
        final int h = rectObj.optInt("h", -1);
        final String fixedOn = moduleContext.optString("fixedOn");
        final boolean fixed = moduleContext.optBoolean("fixed", true);
        final boolean needVerScroll = moduleContext.optBoolean("needVerScroll", true);

        // Created before the load starts because the listener below adds the splash view to this
        // field, and the close paths remove it through the same field.
        mSplashContainer = new FrameLayout(moduleContext.getContext());

        mTTAdNative = TTAdSdk.getAdManager().createAdNative(moduleContext.getContext());

        // The w and h options (1080 by 1920 by default) set only the requested ad size; the
        // on-screen size comes from rect.
        builder = new AdSlot.Builder()
                .setCodeId(setCodeId)//必须
                .setSupportDeepLink(setSupportDeepLink)
                .setImageAcceptedSize(setImageAcceptedSize_W, setImageAcceptedSize_H);
        // The express size is added only when express is true, and here the default is false,
        // unlike the other ad types in this class.
        if (isExpress) {
            builder.setExpressViewAcceptedSize(setImageAcceptedSize_W, setImageAcceptedSize_H);
        }
        // The loading notice goes out before the request starts, so the script always sees it
        // before any success or error reply.
        T.moduleCallBack(moduleContext, true, "开屏广告加载中", false);
        // The load timeout is given in milliseconds: tolerateTimeout of 5 becomes 5 * 1000 = 5000.
        mTTAdNative.loadSplashAd(builder.build(), new TTAdNative.SplashAdListener() {

            @Override
            @MainThread
            public void onError(int code, String message) {
                T.moduleCallBack(moduleContext, false, code + ":" + message, false);
                // The container exists but was never inserted, and closing it still removes it,
                // clears the full screen flag and nulls the shared fields before the closed reply.
                jsmethod_closeSplashAd(moduleContext);
            }

            @Override
            @MainThread
            public void onTimeout() {
                T.moduleCallBack(moduleContext, false, "开屏广告加载超时", false);
                jsmethod_closeSplashAd(moduleContext);
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ad) {
                // A null ad and a null splash view are handled the same way, as a load failure
                // that closes the splash.
                View view = null;
                if (ad != null) {
                    view = ad.getSplashView();
                }
                if (view == null) {
                    T.moduleCallBack(moduleContext, false, "加载失败", false);
                    jsmethod_closeSplashAd(moduleContext);
                } else {
                    // Clearing first keeps the container holding only this one splash view.
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(view);
                    // Worked example: rect {x:0, y:100, w:0, h:1600} gives width MATCH_PARENT,
                    // height 1600, left margin 0 and top margin 100.
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w == 0 ? RelativeLayout.LayoutParams.MATCH_PARENT : w, h == 0 ? RelativeLayout.LayoutParams.MATCH_PARENT : h);
                    rlp.leftMargin = x;
                    rlp.topMargin = y;
                    insertViewToCurWindow(mSplashContainer, rlp, fixedOn, fixed, needVerScroll);
                    // Right after this reply the window is set to full screen;
                    // jsmethod_closeSplashAd clears the same flag.
                    T.moduleCallBack(moduleContext, true, "view已添加", false);
                    //全屏显示
                    activity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                    // The SDK countdown is turned off only when the option is true; by default it
                    // stays on.
                    if (setNotAllowSdkCountdown) {//不允许sdk计时
                        ad.setNotAllowSdkCountdown();
                    }

                    //设置SplashView的交互监听器
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            T.moduleCallBack(moduleContext, true, "开屏广告点击", false);
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            T.moduleCallBack(moduleContext, true, "开屏广告展示", false);
                        }

                        @Override
                        public void onAdSkip() {
                            T.moduleCallBack(moduleContext, true, "开屏广告跳过", false);
                            // Skip and time-over both close the splash. Because
                            // jsmethod_closeSplashAd does nothing once the container is null, a
                            // second close sends no second reply.
                            jsmethod_closeSplashAd(moduleContext);
                        }

                        @Override
                        public void onAdTimeOver() {
                            T.moduleCallBack(moduleContext, true, "开屏广告倒计时结束", false);
                            jsmethod_closeSplashAd(moduleContext);
                        }
                    });
                    // Each splash ad gets its own listener, so its once-only "downloading" flag is
                    // not shared with other ads.
                    ad.setDownloadListener(bindDownloadListener(moduleContext));
                }

            }
        }, tolerateTimeout * 1000);


    }

    /**
     * Removes the splash container, nulls the shared fields, clears the full screen flag and
     * replies once. When no splash exists, nothing happens and no reply is sent. Internal callers
     * pass the context of the show call, so the closed reply goes to the same place as the show
     * events.
     */
    public  void  jsmethod_closeSplashAd(final UZModuleContext moduleContext) {
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
            removeViewFromCurWindow(mSplashContainer);
            mSplashContainer = null;
            mTTAdNative = null;
            builder = null;
            activity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            T.moduleCallBack(moduleContext, true, "splashAd已关闭");
        }
    }

    /**
     * Only loads the reward video. The ad is kept in mttRewardVideoAd until
     * jsmethod_showRewardVideoAd plays it, and every later event still goes to this call's
     * context.
     */
    public void jsmethod_loadRewardVideoAd(final UZModuleContext moduleContext) {
        String setCodeId = moduleContext.optString("setCodeId", "944213566");//必须
        String setUserID = moduleContext.optString("setUserID", "user123");//可选参数，设置用户ID，用于标识用户，激励视频服务端奖励时回传
        String setRewardName = moduleContext.optString("setRewardName", "金币");//可选参数，设置激励奖励用户的奖品名称，激励视频服务端奖励时回传
        int setRewardAmount = moduleContext.optInt("setRewardAmount", 3);//可选参数，设置激励奖励用户的奖品数量
        String setMediaExtra = moduleContext.optString("setMediaExtra", "media_extra");//可选参数，设置额外参数，激励视频服务端奖励时回传
        boolean setSupportDeepLink = moduleContext.optBoolean("setSupportDeepLink", true);//可选参数，是否支持deepLink,默认true,false:为不支持
        int setOrientation = moduleContext.optInt("setOrientation", 1);//可选参数，广告方向 0 横屏   1 竖屏
        int setImageAcceptedSize_W = moduleContext.optInt("w", 1080);//广告宽 px
        int setImageAcceptedSize_H = moduleContext.optInt("h", 1920);//广告高 px
        // Express defaults to true here, so the w and h options also become the express view size
        // unless express is set to false.
        boolean isExpress = moduleContext.optBoolean("express", true);

        mTTAdNative = TTAdSdk.getAdManager().createAdNative(moduleContext.getContext());

        builder = new AdSlot.Builder()
                .setCodeId(setCodeId)//必须
                .setSupportDeepLink(setSupportDeepLink)
                .setImageAcceptedSize(setImageAcceptedSize_W, setImageAcceptedSize_H)
                .setRewardName(setRewardName)//激励视频,奖励的名称
                .setRewardAmount(setRewardAmount)//激励视频,奖励的数量
                .setUserID(setUserID)//用户id
                .setMediaExtra(setMediaExtra)//附加参数，可选
                .setOrientation(setOrientation);//期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
        if (isExpress) {
            builder.setExpressViewAcceptedSize(setImageAcceptedSize_W, setImageAcceptedSize_H);
        }
        T.moduleCallBack(moduleContext, true, "激励视频加载中", false);
        mTTAdNative.loadRewardVideoAd(builder.build(), new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                // A load error clears the shared fields and leaves mttRewardVideoAd as it was, so
                // an ad from an earlier load can still be shown.
                builder = null;
                mTTAdNative = null;
                T.moduleCallBack(moduleContext, false, code + ":" + message);
            }

            @Override
            public void onRewardVideoCached() {
                T.moduleCallBack(moduleContext, true, "激励视频缓存完成", false);
            }

            //视频广告素材加载到之后，播放之前的回调
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // A null ad counts as a failure, just as an error does.
                if (ad == null) {
                    builder = null;
                    mTTAdNative = null;
                    T.moduleCallBack(moduleContext, false, "加载失败");
                } else {
                    // A newer load replaces a stored ad even if it was never shown; only the last
                    // loaded ad can be played.
                    mttRewardVideoAd = ad;
                    mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            T.moduleCallBack(moduleContext, true, "激励视频展示", false);
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            T.moduleCallBack(moduleContext, true, "激励视频点击", false);
                        }

                        @Override
                        public void onAdClose() {
                            // Closing the video clears the shared fields; the stored ad was
                            // already cleared when it was shown.
                            builder = null;
                            mTTAdNative = null;
                            T.moduleCallBack(moduleContext, true, "激励视频关闭");
                        }

                        @Override
                        public void onVideoComplete() {
                            T.moduleCallBack(moduleContext, true, "激励视频播放完", false);
                        }

                        @Override
                        public void onVideoError() {
                            T.moduleCallBack(moduleContext, false, "激励视频出错了", false);
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                            // Only the verify flag is passed back, as in "激励视频奖励到位么:true". The
                            // amount, name and error arguments are not forwarded.
                            T.moduleCallBack(moduleContext, true, "激励视频奖励到位么:" + rewardVerify, false);
                        }

                        @Override
                        public void onSkippedVideo() {
                            T.moduleCallBack(moduleContext, true, "激励视频跳过", false);

                        }
                    });
                    // Download progress for this ad goes to the load call's context, not to the
                    // context of the show call.
                    ad.setDownloadListener(bindDownloadListener(moduleContext));
                }
            }
        });

    }

    /**
     * Set by a successful reward load and cleared by each show, so one load allows exactly one
     * show.
     */
    private TTRewardVideoAd mttRewardVideoAd;

    /**
     * Plays the stored ad and clears the field right away. A second show without a new load takes
     * the else branch and reports "请先加载广告".
     */
    public void jsmethod_showRewardVideoAd(final UZModuleContext moduleContext) {
        if (mttRewardVideoAd != null) {
            mttRewardVideoAd.showRewardVideoAd(activity());
            mttRewardVideoAd = null;
            T.moduleCallBack(moduleContext, true, "展示广告");
        } else {
            T.moduleCallBack(moduleContext, false, "请先加载广告");
        }
    }

    /**
     * Shows one express banner per tag. The tag is read before anything else so that an existing
     * banner with the same tag is closed first. The new bean is registered only after the load
     * request has been issued.
     */
    public void jsmethod_showBannerAd(final UZModuleContext moduleContext) {
        final String setCodeId = moduleContext.optString("setCodeId", "940813564");
        boolean setSupportDeepLink = moduleContext.optBoolean("setSupportDeepLink", true);
        int setSlideIntervalTime = moduleContext.optInt("setSlideIntervalTime", 0);//可选参数，轮播间隔，单位秒
        String tag = moduleContext.optString("tag", "_default");
        ModuleBean moduleBean = T.getItemForKey(T.banners, tag);
        //保证同一tag只有一个横幅
        if (moduleBean != null) {
            // The replaced banner is closed with close=false and its own context, so its script
            // gets no closed reply and the new call's context is not used for it.
            closeBanner(moduleBean, false, moduleBean.getContext());
        }
        final ModuleBean addModuleBean = new ModuleBean();
        boolean customStyle = moduleContext.optBoolean("customStyle", false);
        boolean isExpress = moduleContext.optBoolean("express", true);
        // The same w and h act as the requested ad size, the express size and the view size.
        // Missing keys give -1, which equals MATCH_PARENT.
        final JSONObject rectObj = T.ConversionJSON(moduleContext.optJSONObject("rect"));
        final int x = rectObj.optInt("x", 0);
        final int y = rectObj.optInt("y", 0);
        final int w = rectObj.optInt("w", -1);
        final int h = rectObj.optInt("h", -1);
        final String fixedOn = moduleContext.optString("fixedOn");
        final boolean fixed = moduleContext.optBoolean("fixed", true);
        final boolean needVerScroll = moduleContext.optBoolean("needVerScroll", true);
        // A new container for each call, captured by the callbacks and stored as the bean's view,
        // so closeBanner can remove it even before anything is rendered into it.
        final FrameLayout mBannerContainer = new FrameLayout(moduleContext.getContext());
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(moduleContext.getContext());
        builder = new AdSlot.Builder()
                .setCodeId(setCodeId)
                .setSupportDeepLink(setSupportDeepLink)
                .setImageAcceptedSize(w, h);
        if (isExpress) {
            builder.setExpressViewAcceptedSize(w, h);
        }
        // The tag is echoed in the loading and placed replies so that a script running several
        // banners can tell them apart.
        final JSONObject addRet = new JSONObject();
        try {
            addRet.put("tag", tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        T.moduleCallBack(moduleContext, true, "banner加载中", addRet, false);
        mTTAdNative.loadBannerExpressAd(builder.build(), new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                T.moduleCallBack(moduleContext, false, code + ":" + message, false);
                // On failure this call's own bean is closed, not whichever bean holds the tag now.
                closeBanner(addModuleBean, true, moduleContext);
            }

            //返回广告数据
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads != null && !ads.isEmpty()) {
                    // Only the first returned ad is used.
                    TTNativeExpressAd ad = ads.get(0);
                    //设置轮播的时间间隔，不设置默认不轮播
                    if (setSlideIntervalTime > 0) {
                        // For example, 30 seconds becomes 30000 ms; 0, the default, or a negative
                        // value skips the call, so the banner does not rotate.
                        ad.setSlideIntervalTime(setSlideIntervalTime * 1000);//毫秒为单位(ms)
                    }
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                        @Override
                        public void onAdClicked(View convertView, int type) {
                            T.moduleCallBack(moduleContext, true, "banner点击", false);
                        }

                        @Override
                        public void onAdShow(View convertView, int type) {
                            T.moduleCallBack(moduleContext, true, "banner展示", false);
                        }

                        @Override
                        public void onRenderFail(View convertView, String message, int code) {
                            T.moduleCallBack(moduleContext, false, code + ":" + message, false);
                            // A render failure closes this call's own bean, removing its container
                            // and destroying the ad set on it.
                            closeBanner(addModuleBean, true, moduleContext);
                        }

                        @Override
                        public void onRenderSuccess(View convertView, float width, float height) {
                            // A banner closed or replaced before it rendered is dropped. The
                            // container stays the bean's view, so closeBanner removes it from the
                            // window.
                            if (!T.banners.contains(addModuleBean)) {
                                closeBanner(addModuleBean, false, moduleContext);
                                return;
                            }
                            // The container is cleared before the new view is added, so it holds
                            // exactly one rendered view.
                            mBannerContainer.removeAllViews();
                            mBannerContainer.addView(convertView);
                            // Worked example: rect {x:10, y:20, w:0, h:150} gives width
                            // MATCH_PARENT and height 150, placed 10 px from the left and 20 px
                            // from the top.
                            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w == 0 ? RelativeLayout.LayoutParams.MATCH_PARENT : w, h == 0 ? RelativeLayout.LayoutParams.MATCH_PARENT : h);
                            rlp.leftMargin = x;
                            rlp.topMargin = y;
                            insertViewToCurWindow(mBannerContainer, rlp, fixedOn, fixed, needVerScroll);
                            T.moduleCallBack(moduleContext, true, "view已添加", addRet, false);
                        }
                    });
                    // The ad is stored on the bean before render() so that closeBanner can destroy
                    // it whether rendering succeeds, fails or is overtaken by a close.
                    addModuleBean.setExpressAd(ad);
                    ad.setDownloadListener(bindDownloadListener(moduleContext));
                    // The marker "bannerAd" makes the dislike handlers look the banner up by tag
                    // in T.banners instead of T.draws.
                    bindDislike(ad, customStyle, moduleContext, "bannerAd");
                    // Rendering leads to onRenderSuccess or onRenderFail above; the container
                    // enters the window only on success.
                    ad.render();
                } else {
                    T.moduleCallBack(moduleContext, false, "加载失败", false);
                    closeBanner(addModuleBean, true, moduleContext);
                }
            }

        });
        // The bean is filled and added to T.banners here, after the load call. The callbacks above
        // use the same addModuleBean reference and check membership before placing the view.
        addModuleBean.setView(mBannerContainer);
        addModuleBean.setTag(tag);
        addModuleBean.setContext(moduleContext);
        T.banners.add(addModuleBean);

    }

    /**
     * Removes the bean's view from the window, destroys its ad if one was set, and removes the
     * bean from T.banners, which makes a late onRenderSuccess drop the banner. The close flag
     * decides whether a "bannerAd已关闭" reply goes to the given context. The shared loader fields
     * are nulled as well.
     */
    private void closeBanner(ModuleBean moduleBean, boolean close, UZModuleContext moduleContext) {
        removeViewFromCurWindow(moduleBean.getView());
        if (moduleBean.getExpressAd() != null) {
            moduleBean.getExpressAd().destroy();
        }
        if (close) {
            T.moduleCallBack(moduleContext, true, "bannerAd已关闭");
        }
        T.banners.remove(moduleBean);
        mTTAdNative = null;
        builder = null;
    }

    /**
     * Closes the banner stored under the tag, "_default" if none is given. An unknown tag gets a
     * failure reply and changes nothing.
     */
    public void jsmethod_closeBannerAd(final UZModuleContext moduleContext) {
        String tag = moduleContext.optString("tag", "_default");
        ModuleBean moduleBean = T.getItemForKey(T.banners, tag);
        if (moduleBean == null) {
            T.moduleCallBack(moduleContext, false, "无此tag");
        } else {
            closeBanner(moduleBean, true, moduleContext);
        }
    }

    /**
     * Loads an interstitial express ad and shows it over the activity as soon as it renders.
     * Nothing is kept in a field or collection, so it cannot be closed from script; it ends when
     * the ad is dismissed or fails to render.
     */
    public void jsmethod_showInteractionAd(final UZModuleContext moduleContext) {
        String setCodeId = moduleContext.optString("setCodeId", "944213572");
        boolean setSupportDeepLink = moduleContext.optBoolean("setSupportDeepLink", true);
        int w = moduleContext.optInt("w", 600);
        int h = moduleContext.optInt("h", 600);
        // setAdCount is passed to the slot, but only the first returned ad is ever used.
        int setAdCount = moduleContext.optInt("setAdCount", 1);
        boolean isExpress = moduleContext.optBoolean("express", true);
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(moduleContext.getContext());
        builder = new AdSlot.Builder()
                .setCodeId(setCodeId)
                .setSupportDeepLink(setSupportDeepLink)
                .setImageAcceptedSize(w, h)
                .setAdCount(setAdCount);
        if (isExpress) {
            builder.setExpressViewAcceptedSize(w, h);
        }
        T.moduleCallBack(moduleContext, true, "插屏广告加载中", false);
        mTTAdNative.loadInteractionExpressAd(builder.build(), new TTAdNative.NativeExpressAdListener() {

            @Override//如果出错了，builder = null;mTTAdNative = null;
            public void onError(int code, String message) {
                builder = null;
                mTTAdNative = null;
                T.moduleCallBack(moduleContext, false, code + ":" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    builder = null;
                    mTTAdNative = null;
                    T.moduleCallBack(moduleContext, false, "加载失败");
                } else {
                    final TTNativeExpressAd ttInteractionAd = ads.get(0);
                    ttInteractionAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {

                        // Dismissal and render failure both destroy the ad and null the shared
                        // fields; only dismissal replies with success.
                        @Override
                        public void onAdDismiss() {
                            builder = null;
                            mTTAdNative = null;
                            ttInteractionAd.destroy();
                            T.moduleCallBack(moduleContext, true, "插屏广告消失");
                        }

                        @Override
                        public void onAdClicked(View view, int type) {
                            T.moduleCallBack(moduleContext, true, "插屏广告点击", false);
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            T.moduleCallBack(moduleContext, true, "插屏广告展示", false);
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int errorCode) {
                            builder = null;
                            mTTAdNative = null;
                            ttInteractionAd.destroy();
                            T.moduleCallBack(moduleContext, false, "插屏广告异常：" + errorCode + ":" + msg);
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            // The ad is shown only after rendering succeeds, from inside the
                            // render callback.
                            ttInteractionAd.showInteractionExpressAd(activity());
                            T.moduleCallBack(moduleContext, true, "view已添加", false);
                        }
                    });
                    ttInteractionAd.setDownloadListener(bindDownloadListener(moduleContext));
                    ttInteractionAd.render();
                }
            }

        });
    }

    /**
     * Static, so every module instance shares one pending full screen video, and a load in any
     * instance replaces the stored ad.
     */
    public static TTFullScreenVideoAd mttFullVideoAd;

    /**
     * Loads a full screen video and keeps it in mttFullVideoAd for jsmethod_showFullScreenVideoAd.
     * This works like the reward video load, without the reward options.
     */
    public void jsmethod_loadFullScreenVideoAd(final UZModuleContext moduleContext) {

        String setCodeId = moduleContext.optString("setCodeId", "944213570");//必填
        boolean setSupportDeepLink = moduleContext.optBoolean("setSupportDeepLink", true);
        int setOrientation = moduleContext.optInt("setOrientation", 1);//可选参数，广告方向 0 横屏   1 竖屏   默认竖屏
        int w = moduleContext.optInt("w", 1080);//尺寸
        int h = moduleContext.optInt("h", 1920);
        boolean isExpress = moduleContext.optBoolean("express", true);
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(moduleContext.getContext());
        builder = new AdSlot.Builder()
                .setCodeId(setCodeId)//广告视频代码位id
                .setSupportDeepLink(setSupportDeepLink)
                .setImageAcceptedSize(w, h)
                .setOrientation(setOrientation);//期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
        if (isExpress) {
            builder.setExpressViewAcceptedSize(w, h);
        }
        T.moduleCallBack(moduleContext, true, "全屏视频加载中", false);
        mTTAdNative.loadFullScreenVideoAd(builder.build(), new TTAdNative.FullScreenVideoAdListener() {

            @Override//如果出错了，builder = null;mTTAdNative = null;
            public void onError(int code, String message) {
                builder = null;
                mTTAdNative = null;
                T.moduleCallBack(moduleContext, false, code + ":" + message);
            }

            @Override
            public void onFullScreenVideoCached() {
                T.moduleCallBack(moduleContext, true, "全屏视频缓存完成", false);
            }

            //视频广告素材加载到之后，播放之前的回调
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // A null ad is treated as a load failure and leaves any earlier stored ad in
                // place.
                if (ad == null) {
                    builder = null;
                    mTTAdNative = null;
                    T.moduleCallBack(moduleContext, false, "加载失败");
                } else {
                    mttFullVideoAd = ad;
                    mttFullVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            T.moduleCallBack(moduleContext, true, "全屏视频展示", false);
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            T.moduleCallBack(moduleContext, true, "全屏视频点击", false);
                        }

                        // Closing clears the shared fields, and the ad field was already cleared
                        // when the video was shown.
                        @Override
                        public void onAdClose() {
                            builder = null;
                            mTTAdNative = null;
                            T.moduleCallBack(moduleContext, true, "全屏视频关闭");
                        }

                        @Override
                        public void onVideoComplete() {
                            T.moduleCallBack(moduleContext, true, "全屏视频播放完", false);
                        }

                        @Override
                        public void onSkippedVideo() {
                            T.moduleCallBack(moduleContext, true, "全屏视频跳过", false);
                        }
                    });
                    mttFullVideoAd.setDownloadListener(bindDownloadListener(moduleContext));
                }
            }
        });
    }

    /**
     * Plays the stored ad once and clears the static field. Without a prior load, or after a show,
     * it reports "请先加载广告".
     */
    public void jsmethod_showFullScreenVideoAd(final UZModuleContext moduleContext) {
        if (mttFullVideoAd != null) {
            // Passes the TTAdConstant.RitScenes.GAME_GIFT_BONUS scene and null as the custom scene
            // argument.
            mttFullVideoAd.showFullScreenVideoAd(activity(), TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            mttFullVideoAd = null;
            T.moduleCallBack(moduleContext, true, "展示广告");
        } else {
            T.moduleCallBack(moduleContext, false, "请先加载广告");
        }
    }

    /**
     * Shows a native express ad inside an inflated RecyclerView layout that is inserted into the
     * window. Beans go into T.draws under a tag, and the rendered view is handed to CustomAdapter.
     */
    public void jsmethod_showNativeExpressAd(final UZModuleContext moduleContext) {
        // Without a tag, the current time in milliseconds becomes the tag, so separate untagged
        // calls get separate entries instead of replacing each other.
        String tag = moduleContext.optString("tag", System.currentTimeMillis() + "");
        ModuleBean moduleBean = T.getItemForKey(T.draws, tag);
        if (moduleBean != null) {
            // An existing ad under the same tag is closed silently, using its own context.
            closeNative(moduleBean, false, moduleBean.getContext());
        }
        final ModuleBean addModuleBean = new ModuleBean();
        String setCodeId = moduleContext.optString("setCodeId", "945172090");
        boolean setSupportDeepLink = moduleContext.optBoolean("setSupportDeepLink", true);
        int setAdCount = moduleContext.optInt("setAdCount", 1);
        boolean customStyle = moduleContext.optBoolean("customStyle", false);
        boolean isExpress = moduleContext.optBoolean("express", true);
        final JSONObject rectObj = T.ConversionJSON(moduleContext.optJSONObject("rect"));
        final int x = rectObj.optInt("x", 0);
        final int y = rectObj.optInt("y", 0);
        final int w = rectObj.optInt("w", -1);
        // Height defaults to 300 here, not -1, and width still defaults to -1, which is
        // MATCH_PARENT.
        final int h = rectObj.optInt("h", 300);
        final String fixedOn = moduleContext.optString("fixedOn");
        final boolean fixed = moduleContext.optBoolean("fixed", true);
        final boolean needVerScroll = moduleContext.optBoolean("needVerScroll", true);
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(moduleContext.getContext());
        builder = new AdSlot.Builder()
                .setCodeId(setCodeId)
                .setSupportDeepLink(setSupportDeepLink)
                .setAdCount(setAdCount)
                .setImageAcceptedSize(w, h);
        if (isExpress) {
            builder.setExpressViewAcceptedSize(w, h);
        }
        final CustomAdapter mAdapter = new CustomAdapter();
        // The inflated RelativeLayout is the view stored on the bean and inserted into the window,
        // while the RecyclerView inside it receives the ad view.
        RelativeLayout recyclerLayout = (RelativeLayout) View.inflate(moduleContext.getContext(), R.layout.mo_zypangolin_activity_recyclerview, null);
        RecyclerView mRecyclerView = (RecyclerView) recyclerLayout.findViewById(R.id.mo_zypangolin_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(moduleContext.getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        final JSONObject addRet = new JSONObject();
        try {
            addRet.put("tag", tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        T.moduleCallBack(moduleContext, true, "信息流广告加载中", addRet, false);
        mTTAdNative.loadNativeExpressAd(builder.build(), new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                T.moduleCallBack(moduleContext, false, code + ":" + message, false);
                // Uses the bean's stored context, which is the same moduleContext once
                // registration below has run.
                closeNative(addModuleBean, true, addModuleBean.getContext());
            }

            //返回广告数据
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads != null && !ads.isEmpty()) {
                    final TTNativeExpressAd ad = ads.get(0);
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                        @Override
                        public void onAdClicked(View convertView, int type) {
                            T.moduleCallBack(moduleContext, true, "信息流点击", false);
                        }

                        @Override
                        public void onAdShow(View convertView, int type) {
                            T.moduleCallBack(moduleContext, true, "信息流展示", false);
                        }

                        @Override
                        public void onRenderFail(View convertView, String message, int code) {
                            T.moduleCallBack(moduleContext, false, code + ":" + message, false);
                            closeNative(addModuleBean, true, addModuleBean.getContext());
                        }

                        @Override
                        public void onRenderSuccess(View convertView, float width, float height) {
                            // Worked example: rect {w:0, h:0} gives width MATCH_PARENT and height
                            // 300; the 0 case falls back to the same 300 as the default.
                            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w == 0 ? RelativeLayout.LayoutParams.MATCH_PARENT : w, h == 0 ? 300 : h);
                            rlp.leftMargin = x;
                            rlp.topMargin = y;
                            // The layout is inserted first and the ad view is then given to the
                            // adapter with addADViewToPosition.
                            insertViewToCurWindow(recyclerLayout, rlp, fixedOn, fixed, needVerScroll);
                            T.moduleCallBack(moduleContext, true, "view已添加", addRet, false);
                            mAdapter.addADViewToPosition(convertView);
                        }
                    });
                    ad.setDownloadListener(bindDownloadListener(moduleContext));
                    // The tag is passed as the hint text, so a dislike closes the T.draws entry
                    // under this tag.
                    bindDislike(ad, customStyle, moduleContext, tag);
                    ad.render();
                    // The ad is set on the bean after render() is called; closeNative destroys the
                    // ad only if it has been set.
                    addModuleBean.setExpressAd(ad);
                } else {
                    T.moduleCallBack(moduleContext, false, "加载失败", false);
                    closeNative(addModuleBean, true, addModuleBean.getContext());
                }
            }

        });
        // The bean is registered after the load call, as in the banner and draw feed paths.
        addModuleBean.setView(recyclerLayout);
        addModuleBean.setTag(tag);
        addModuleBean.setContext(moduleContext);
        T.draws.add(addModuleBean);
    }

    /**
     * Clears the stored layout, removes it from the window, destroys the ad if set, optionally
     * replies "信息流已关闭" to the given context, and removes the bean from T.draws, then nulls the
     * shared fields.
     */
    private void closeNative(ModuleBean moduleBean, boolean close, UZModuleContext moduleContext) {
        moduleBean.getView().removeAllViews();
        removeViewFromCurWindow(moduleBean.getView());
        if (moduleBean.getExpressAd() != null) {
            moduleBean.getExpressAd().destroy();
        }
        if (close) {
            T.moduleCallBack(moduleContext, true, "信息流已关闭");
        }
        T.draws.remove(moduleBean);
        mTTAdNative = null;
        builder = null;
    }

    public void jsmethod_cleanNativeExpressAd(final UZModuleContext moduleContext) {
        // The default here is "all", so calling without a tag closes every native ad, unlike the
        // draw feed close, whose default is "_default".
        String tag = moduleContext.optString("tag", "all");
        if (tag.equals("all")) {
            // Each bean's own show context gets its own closed reply; the list is cleared only
            // after the loop, so indexes stay valid while it runs.
            for (int i = 0; i < T.draws.size(); i++) {
                T.draws.get(i).getView().removeAllViews();
                removeViewFromCurWindow(T.draws.get(i).getView());
                if (T.draws.get(i).getExpressAd() != null) {
                    T.draws.get(i).getExpressAd().destroy();
                }
                T.moduleCallBack(T.draws.get(i).getContext(), true, "信息流已关闭");
            }
            T.draws.clear();
            mTTAdNative = null;
            builder = null;
            // After every bean has been closed, the caller gets one summary reply.
            T.moduleCallBack(moduleContext, true, "清除缓存成功");
        } else {
            // Single-tag path: an unknown tag gets a failure reply, and otherwise the bean is
            // closed with its own context.
            ModuleBean moduleBean = T.getItemForKey(T.draws, tag);
            if (moduleBean == null) {
                T.moduleCallBack(moduleContext, false, "无此tag");
            } else {
                closeNative(moduleBean, true, moduleBean.getContext());
                moduleContext.interrupt();
            }
        }
    }

    /**
     * Shows an express draw feed ad in a FrameLayout, one per tag in T.drawFeeds. A same-tag ad is
     * replaced, and a late render for a replaced bean is dropped.
     */
    public void jsmethod_showTTDrawFeedAd(final UZModuleContext moduleContext) {
        String tag = moduleContext.optString("tag", "_default");
        ModuleBean moduleBean = T.getItemForKey(T.drawFeeds, tag);
        if (moduleBean != null) {
            closeDrawFeed(moduleBean, false, moduleBean.getContext());
        }
        final ModuleBean addModuleBean = new ModuleBean();
        String setCodeId = moduleContext.optString("setCodeId", "945172091");
        boolean setSupportDeepLink = moduleContext.optBoolean("setSupportDeepLink", true);
        int setAdCount = moduleContext.optInt("setAdCount", 1);
        // Applied to the ad once it has loaded, before listeners are attached or rendering starts.
        boolean setCanInterruptVideoPlay = moduleContext.optBoolean("setCanInterruptVideoPlay", true);//可选参数，是否允许打断视频播放
        boolean isExpress = moduleContext.optBoolean("express", true);
        final JSONObject rectObj = T.ConversionJSON(moduleContext.optJSONObject("rect"));
        final int x = rectObj.optInt("x", 0);
        final int y = rectObj.optInt("y", 0);
        final int w = rectObj.optInt("w", -1);
        // Height defaults to 600 and width to -1 (MATCH_PARENT).
        final int h = rectObj.optInt("h", 600);
        final String fixedOn = moduleContext.optString("fixedOn");
        final boolean fixed = moduleContext.optBoolean("fixed", true);
        final boolean needVerScroll = moduleContext.optBoolean("needVerScroll", true);
        final FrameLayout mTTDrawFeedContainer = new FrameLayout(moduleContext.getContext());
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(moduleContext.getContext());
        builder = new AdSlot.Builder()
                .setCodeId(setCodeId)
                .setSupportDeepLink(setSupportDeepLink)
                .setAdCount(setAdCount)
                .setImageAcceptedSize(w, h);
        if (isExpress) {
            builder.setExpressViewAcceptedSize(w, h);
        }
        final JSONObject addRet = new JSONObject();
        try {
            addRet.put("tag", tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        T.moduleCallBack(moduleContext, true, "Draw信息流广告加载中", addRet, false);
        mTTAdNative.loadExpressDrawFeedAd(builder.build(), new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                T.moduleCallBack(moduleContext, false, code + ":" + message, false);
                // On a load error the failure reply is followed by a closed reply, because close
                // is true.
                closeDrawFeed(addModuleBean, true, moduleContext);
            }

            //返回广告数据
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads != null && !ads.isEmpty()) {
                    TTNativeExpressAd ad = ads.get(0);
                    ad.setCanInterruptVideoPlay(setCanInterruptVideoPlay);
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                        @Override
                        public void onAdClicked(View convertView, int type) {
                            T.moduleCallBack(moduleContext, true, "Draw信息流点击", false);
                        }

                        @Override
                        public void onAdShow(View convertView, int type) {
                            T.moduleCallBack(moduleContext, true, "Draw信息流展示", false);
                        }

                        @Override
                        public void onRenderFail(View convertView, String message, int code) {
                            T.moduleCallBack(moduleContext, false, code + ":" + message, false);
                            closeDrawFeed(addModuleBean, true, moduleContext);
                        }

                        @Override
                        public void onRenderSuccess(View convertView, float width, float height) {
                            // A draw feed ad closed or replaced before it rendered is dropped.
                            // The container stays the bean's view, so closeDrawFeed removes it
                            // from the window.
                            if (!T.drawFeeds.contains(addModuleBean)) {
                                closeDrawFeed(addModuleBean, false, moduleContext);
                                return;
                            }
                            mTTDrawFeedContainer.removeAllViews();
                            mTTDrawFeedContainer.addView(convertView);
                            // Worked example: rect {w:0, h:0} gives MATCH_PARENT by 600; rect
                            // {w:720, h:900} gives 720 by 900.
                            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w == 0 ? RelativeLayout.LayoutParams.MATCH_PARENT : w, h == 0 ? 600 : h);
                            rlp.leftMargin = x;
                            rlp.topMargin = y;
                            insertViewToCurWindow(mTTDrawFeedContainer, rlp, fixedOn, fixed, needVerScroll);
                            T.moduleCallBack(moduleContext, true, "view已添加", addRet, false);
                        }
                    });
                    ad.setDownloadListener(bindDownloadListener(moduleContext));
                    // Rendering leads to onRenderSuccess or onRenderFail; the container is
                    // inserted only on success.
                    ad.render();
                    addModuleBean.setExpressAd(ad);
                } else {
                    T.moduleCallBack(moduleContext, false, "加载失败", false);
                    closeDrawFeed(addModuleBean, true, moduleContext);
                }
            }

        });
        // The bean is registered after the load call, so the membership check in onRenderSuccess
        // sees it.
        addModuleBean.setView(mTTDrawFeedContainer);
        addModuleBean.setTag(tag);
        addModuleBean.setContext(moduleContext);
        T.drawFeeds.add(addModuleBean);
    }

    /**
     * Works like closeNative, but on T.drawFeeds and with the "DrawFeedAd已关闭" reply when close is
     * true.
     */
    private void closeDrawFeed(ModuleBean moduleBean, boolean close, UZModuleContext moduleContext) {
        moduleBean.getView().removeAllViews();
        removeViewFromCurWindow(moduleBean.getView());
        if (moduleBean.getExpressAd() != null) {
            moduleBean.getExpressAd().destroy();
        }
        if (close) {
            T.moduleCallBack(moduleContext, true, "DrawFeedAd已关闭");
        }
        T.drawFeeds.remove(moduleBean);
        mTTAdNative = null;
        builder = null;
    }

    /**
     * The tag "all" closes every draw feed ad. Otherwise the call works on a single tag that
     * defaults to "_default".
     */
    public void jsmethod_closeTTDrawFeedAd(final UZModuleContext moduleContext) {
        String tag = moduleContext.optString("tag", "_default");
        if (tag.equals("all")) {
            // Each stored draw feed gets its closed reply on its own context, then the list is
            // cleared and the caller receives one summary reply.
            for (int i = 0; i < T.drawFeeds.size(); i++) {
                T.drawFeeds.get(i).getView().removeAllViews();
                removeViewFromCurWindow(T.drawFeeds.get(i).getView());
                if (T.drawFeeds.get(i).getExpressAd() != null) {
                    T.drawFeeds.get(i).getExpressAd().destroy();
                }

                T.moduleCallBack(T.drawFeeds.get(i).getContext(), true, "DrawFeedAd已关闭");
            }
            T.drawFeeds.clear();
            mTTAdNative = null;
            builder = null;
            T.moduleCallBack(moduleContext, true, "所有DrawFeedAd已关闭");
        } else {
            ModuleBean moduleBean = T.getItemForKey(T.drawFeeds, tag);
            if (moduleBean == null) {
                T.moduleCallBack(moduleContext, false, "无此tag");
            } else {
                // Uses the stored bean's context for the closed reply, and the caller's context is
                // only interrupted.
                closeDrawFeed(moduleBean, true, moduleBean.getContext());
                moduleContext.interrupt();
            }
        }
    }


    /**
     * 设置广告的不喜欢
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle, final UZModuleContext moduleContext, final String hintText) {
        // With customStyle the ad gets a DislikeDialog built from its DislikeInfo, and it gets
        // that dialog only when filter words exist; otherwise no dislike handling is attached at
        // all. Without customStyle the SDK's default dislike callback is used on the activity.
        // Both paths close the ad once an item is picked.
        if (customStyle) {
            //使用自定义dislike弹出样式
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            // With no info or no filter words, the method returns before creating a dialog, so
            // that ad has no dislike handling.
            if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(moduleContext.getContext(), dislikeInfo);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {

                @Override
                public void onItemClick(FilterWord filterWord) {
                    //屏蔽广告
                    T.moduleCallBack(moduleContext, true, "不喜欢,点击:" + filterWord.getName(), false);
                    if (hintText.equals("bannerAd")) {
                        // The tag is read again from the show call's context, so the lookup finds
                        // whatever banner is stored under that tag when the item is clicked.
                        String tag = moduleContext.optString("tag", "_default");
                        ModuleBean moduleBean = T.getItemForKey(T.banners, tag);
                        if (moduleBean == null) {
                            T.moduleCallBack(moduleContext, false, "无此tag");
                        } else {
                            closeBanner(moduleBean, true, moduleContext);
                        }
                    } else {
                        // For native ads the hint text is the tag itself, so the lookup uses
                        // T.draws with that value.
                        ModuleBean moduleBean = T.getItemForKey(T.draws, hintText);
                        closeNative(moduleBean, true, moduleContext);
                    }
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(activity(), new TTAdDislike.DislikeInteractionCallback() {

            @Override
            public void onShow() {
                T.moduleCallBack(moduleContext, true, "onShow", false);
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                T.moduleCallBack(moduleContext, true, "不喜欢,点击:" + value + ",enforce:" + enforce, false);
                // Uses the same routing as the custom dialog: "bannerAd" goes to T.banners by tag,
                // and any other hint text is treated as a T.draws tag.
                if (hintText.equals("bannerAd")) {
                    String tag = moduleContext.optString("tag", "_default");
                    ModuleBean moduleBean = T.getItemForKey(T.banners, tag);
                    if (moduleBean == null) {
                        T.moduleCallBack(moduleContext, false, "无此tag");
                    } else {
                        closeBanner(moduleBean, true, moduleContext);
                    }
                } else {
                    ModuleBean moduleBean = T.getItemForKey(T.draws, hintText);
                    closeNative(moduleBean, true, moduleContext);
                }
            }

            @Override
            public void onCancel() {
                T.moduleCallBack(moduleContext, true, "点击取消", false);
            }
        });
    }

    /**
     * 下载监听
     */
    private TTAppDownloadListener bindDownloadListener(final UZModuleContext moduleContext) {
        // A new listener per ad, so hasShow belongs to one ad. The "下载中" reply is sent once per
        // active stretch rather than on every progress event.
        return new TTAppDownloadListener() {
            boolean hasShow = false;

            @Override
            public void onIdle() {
                // Going back to idle re-arms the flag, so a restarted download reports "下载中"
                // again.
                hasShow = false;
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Progress reports after the first are dropped until onIdle resets the flag;
                // paused, failed, finished and installed are reported each time.
                if (!hasShow) {
                    T.moduleCallBack(moduleContext, true, "下载中", false);
                    hasShow = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                T.moduleCallBack(moduleContext, true, "下载暂停", false);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                T.moduleCallBack(moduleContext, true, "下载失败", false);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                T.moduleCallBack(moduleContext, true, "下载完成", false);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                T.moduleCallBack(moduleContext, true, "安装完成", false);
            }
        };
    }

    /**
     * Moves or resizes a banner, draw feed or native ad already stored under a tag by removing its
     * view and inserting it again with new layout parameters.
     */
    public void jsmethod_setAttr(final UZModuleContext moduleContext) {
        String type = moduleContext.optString("type", "");
        // Any other type, including a missing one, gets a failure reply and nothing is changed.
        if (!type.equals("banner") && !type.equals("drawFeed") && !type.equals("nativeExpress")) {
            T.moduleCallBack(moduleContext, false, "type只能为banner、drawFeed、nativeExpress");
        } else {
            String tag = moduleContext.optString("tag", "_default");
            // "banner" picks T.banners, "drawFeed" picks T.drawFeeds, and "nativeExpress" picks
            // T.draws.
            ModuleBean moduleBean = T.getItemForKey(type.equals("banner") ? T.banners : type.equals("drawFeed") ? T.drawFeeds : T.draws, tag);
            if (moduleBean != null) {
                final JSONObject rectObj = T.ConversionJSON(moduleContext.optJSONObject("rect"));
                final int x = rectObj.optInt("x", 0);
                final int y = rectObj.optInt("y", 0);
                int w = rectObj.optInt("w", -1);
                int h = rectObj.optInt("h", -1);
                // fixedOn, fixed and needVerScroll fall back to the values given when the ad was
                // shown, whereas missing rect keys fall back to x=0, y=0 and w=h=-1, not to the
                // old position.
                String fixedOn = moduleContext.optString("fixedOn", moduleBean.getContext().optString("fixedOn"));
                boolean fixed = moduleContext.optBoolean("fixed", moduleBean.getContext().optBoolean("fixed", true));
                boolean needVerScroll = moduleContext.optBoolean("needVerScroll", moduleBean.getContext().optBoolean("needVerScroll", true));

                // The view is removed before it is inserted again, so it is never added to the
                // window twice.
                removeViewFromCurWindow(moduleBean.getView());
                // Worked example: rect {x:0, y:300, w:0, h:200} gives width MATCH_PARENT, height
                // 200 and top margin 300; a missing w gives -1, which is also MATCH_PARENT.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w == 0 ? RelativeLayout.LayoutParams.MATCH_PARENT : w, h == 0 ? RelativeLayout.LayoutParams.MATCH_PARENT : h);
                rlp.leftMargin = x;
                rlp.topMargin = y;
                insertViewToCurWindow(moduleBean.getView(), rlp, fixedOn, fixed, needVerScroll);
            }
            // Runs whether or not the tag was found; an unknown tag gets no failure reply here,
            // unlike the close methods.
            moduleContext.interrupt();

        }
    }

}
