/*
 * Drives each zyPangolinAd job through the module host and checks the answers, the views added to
 * the page and the delegate's per-tag collections. call() sends a job. expect() takes the next
 * answer on that job's channel and checks its status and result text, which pins the order of ad
 * life-cycle events. window() is the first child of the top activity's content view, where ad
 * views go, and inWindow() tells whether a view is still attached beneath it. Banners, native
 * feeds and draw feeds are kept per tag in ZypangolinAdDelegate's banners, draws and drawFeeds.
 */
package com.velnelia.zypangolinAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdVideoActivity;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.lm.kuailezan.ModuleHost;
import com.uzmap.pkg.EntranceActivity;
import com.velnelia.zypangolin.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZyPangolinAdTest {

    @Before
    public void setUp() throws Exception {
        ModuleHost.start();
    }

    private static void call(String method, String params) throws Exception {
        ModuleHost.call("zyPangolinAd." + method, new JSONObject(params));
    }

    /** The next answer of that method: asserts its status and result, returns it. */
    private static JSONObject expect(String method, boolean status, String result) throws Exception {
        // Waits up to 5 s, and a missing answer fails with the method and expected result in the
        // message. result is read with optString, so an answer without one compares as an empty
        // string.
        JSONObject answer = ModuleHost.waitFor("zyPangolinAd." + method, 5000);
        assertNotNull(method + " gave no answer for " + result, answer);
        assertEquals(answer.toString(), result, answer.optString("result"));
        assertEquals(answer.toString(), status, answer.getBoolean("status"));
        return answer;
    }

    private static ViewGroup window() {
        return (ViewGroup) ((ViewGroup) ModuleHost.top().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static boolean inWindow(View view) {
        // Climbs from the view through each parent that is itself a View, stopping at the root.
        // Returns true once it meets window().
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == window()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void getVersions() throws Exception {
        call("getVersions", "{}");
        // getVersions answers with the SDK's version string as its result.
        expect("getVersions", true, TTAdSdk.getAdManager().getSDKVersion());
    }

    @Test
    public void requestPermissionIfNecessaryAsksAndAnswersNothing() throws Exception {
        call("requestPermissionIfNecessary", "{}");
        ModuleHost.idle(100);
        // The permission request made on the top activity must include READ_PHONE_STATE, yet no
        // answer comes on the job's channel.
        assertTrue(Arrays.asList(shadowOf(ModuleHost.top()).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
        assertNull(ModuleHost.waitFor("zyPangolinAd.requestPermissionIfNecessary", 200));
    }

    @Test
    public void initSucceedsWithAnAppIdAndFailsWithout() throws Exception {
        // With an appId, init succeeds. With an empty appId it fails, and its result is
        // TTAdSdk.ERROR_NO_APP_ID joined to the message by a colon.
        call("init", "{\"appId\":\"5040813\",\"directDownloadNetworkType\":\"4,5\"}");
        expect("init", true, "初始化完成");
        call("init", "{\"appId\":\"\"}");
        expect("init", false, TTAdSdk.ERROR_NO_APP_ID + ":appId is empty");
    }

    @Test
    public void splashShowsFullScreenAndCloses() throws Exception {
        // With x 10, y 20, w 0 and h 500, the container gets width -1 (MATCH_PARENT), height 500,
        // and x and y as its left and top margins.
        call("showSplashAd", "{\"rect\":{\"x\":10,\"y\":20,\"w\":0,\"h\":500}}");
        expect("showSplashAd", true, "开屏广告加载中");
        expect("showSplashAd", true, "view已添加");
        expect("showSplashAd", true, "开屏广告展示");
        // The splash container is the last child added to window().
        View container = window().getChildAt(window().getChildCount() - 1);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        assertEquals(Arrays.asList(-1, 500, 10, 20), Arrays.asList(lp.width, lp.height, lp.leftMargin, lp.topMargin));
        int flags = ModuleHost.top().getWindow().getAttributes().flags;
        // The window is full screen while the splash shows. Closing it removes the container and
        // clears the flag.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        call("closeSplashAd", "{}");
        expect("closeSplashAd", true, "splashAd已关闭");
        assertFalse(inWindow(container));
        assertEquals(0, ModuleHost.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A second close with no splash open sends no answer.
        call("closeSplashAd", "{}");
        assertNull(ModuleHost.waitFor("zyPangolinAd.closeSplashAd", 200));
    }

    @Test
    public void splashClosesItselfOnSkipCountdownAndTimeout() throws Exception {
        // With setNotAllowSdkCountdown set, tapping SKIP reports the skip and the splash then
        // closes itself.
        call("showSplashAd", "{\"setNotAllowSdkCountdown\":true}");
        expect("showSplashAd", true, "开屏广告加载中");
        expect("showSplashAd", true, "view已添加");
        expect("showSplashAd", true, "开屏广告展示");
        ModuleHost.click("SKIP");
        expect("showSplashAd", true, "开屏广告跳过");
        expect("showSplashAd", true, "splashAd已关闭");
        call("showSplashAd", "{}");
        // Without the flag, the countdown ends within 3.5 s of idle, and the splash reports the
        // end and then closes.
        ModuleHost.idle(3500);
        for (String result : new String[]{"开屏广告加载中", "view已添加", "开屏广告展示", "开屏广告倒计时结束", "splashAd已关闭"}) {
            expect("showSplashAd", true, result);
        }
        // With tolerateTimeout 0 the load times out with status false, and the splash still
        // reports closed.
        call("showSplashAd", "{\"tolerateTimeout\":0}");
        expect("showSplashAd", true, "开屏广告加载中");
        expect("showSplashAd", false, "开屏广告加载超时");
        expect("showSplashAd", true, "splashAd已关闭");
    }

    @Test
    public void rewardVideoShowsOncePerLoadAndRewards() throws Exception {
        call("showRewardVideoAd", "{}");
        // A show before any load fails.
        expect("showRewardVideoAd", false, "请先加载广告");
        call("loadRewardVideoAd", "{\"setRewardAmount\":5}");
        expect("loadRewardVideoAd", true, "激励视频加载中");
        expect("loadRewardVideoAd", true, "激励视频缓存完成");
        call("showRewardVideoAd", "{}");
        // The show answers on its own channel and opens AdVideoActivity, while the playback events
        // that follow arrive on the loadRewardVideoAd channel.
        expect("showRewardVideoAd", true, "展示广告");
        assertTrue(ModuleHost.top() instanceof AdVideoActivity);
        // CLOSE is tapped only after a 3.1 s idle. The events then include play-complete and a
        // true reward before the close.
        ModuleHost.idle(3100);
        ModuleHost.click("CLOSE");
        for (String result : new String[]{"激励视频展示", "激励视频播放完", "激励视频奖励到位么:true", "激励视频关闭"}) {
            expect("loadRewardVideoAd", true, result);
        }
        // After closing, EntranceActivity is back on top and the load is used up, so a second show
        // fails.
        assertTrue(ModuleHost.top() instanceof EntranceActivity);
        call("showRewardVideoAd", "{}");
        expect("showRewardVideoAd", false, "请先加载广告");
    }

    @Test
    public void fullScreenVideoShowsOncePerLoadAndSkips() throws Exception {
        call("showFullScreenVideoAd", "{}");
        expect("showFullScreenVideoAd", false, "请先加载广告");
        call("loadFullScreenVideoAd", "{}");
        expect("loadFullScreenVideoAd", true, "全屏视频加载中");
        expect("loadFullScreenVideoAd", true, "全屏视频缓存完成");
        call("showFullScreenVideoAd", "{}");
        expect("showFullScreenVideoAd", true, "展示广告");
        // Skipping posts show, skip and close on the load channel, and another show again needs a
        // new load.
        ModuleHost.click("SKIP");
        for (String result : new String[]{"全屏视频展示", "全屏视频跳过", "全屏视频关闭"}) {
            expect("loadFullScreenVideoAd", true, result);
        }
        call("showFullScreenVideoAd", "{}");
        expect("showFullScreenVideoAd", false, "请先加载广告");
    }

    @Test
    public void bannerShowsAndClosesByTag() throws Exception {
        // Child count of window() before the banner, used to check that closing puts it back.
        int views = window().getChildCount();
        call("showBannerAd", "{\"tag\":\"top\",\"rect\":{\"w\":300,\"h\":100}}");
        assertEquals("top", expect("showBannerAd", true, "banner加载中").getString("tag"));
        expect("showBannerAd", true, "view已添加");
        // The banner is looked up by its tag in banners, and its view must be attached beneath
        // window().
        View ad = ZypangolinAdDelegate.getItemForKey(ZypangolinAdDelegate.banners, "top").getView();
        assertTrue(inWindow(ad));
        expect("showBannerAd", true, "banner展示");
        // Tapping AD posts a click answer, then download-progress answers on the same channel.
        ModuleHost.click("AD");
        expect("showBannerAd", true, "banner点击");
        expect("showBannerAd", true, "下载中");
        expect("showBannerAd", true, "下载完成");
        call("closeBannerAd", "{\"tag\":\"top\"}");
        expect("closeBannerAd", true, "bannerAd已关闭");
        assertFalse(inWindow(ad));
        assertEquals(views, window().getChildCount());
        // Closing detaches the view, restores the child count and removes the tag, leaving banners
        // empty.
        assertTrue(ZypangolinAdDelegate.banners.isEmpty());
    }

    @Test
    public void bannerTagsReplaceFailAndCloseOnLoadError() throws Exception {
        // Two shows with the same tag leave one entry in banners.
        call("showBannerAd", "{\"tag\":\"a\"}");
        call("showBannerAd", "{\"tag\":\"a\"}");
        ModuleHost.idle(300);
        assertEquals(1, ZypangolinAdDelegate.banners.size());
        // Closing a tag that was never shown fails with a no-such-tag result.
        call("closeBannerAd", "{\"tag\":\"b\"}");
        expect("closeBannerAd", false, "无此tag");
        // An empty setCodeId leaves no entry for b, and banners still holds only a.
        call("showBannerAd", "{\"tag\":\"b\",\"setCodeId\":\"\"}");
        ModuleHost.idle(100);
        assertEquals(1, ZypangolinAdDelegate.banners.size());
        assertNull(ZypangolinAdDelegate.getItemForKey(ZypangolinAdDelegate.banners, "b"));
    }

    @Test
    public void dislikeClosesTheAdItNames() throws Exception {
        call("showBannerAd", "{\"tag\":\"d\",\"rect\":{\"w\":300,\"h\":100}}");
        ModuleHost.idle(300);
        // × opens the dislike choices, and picking one closes the banner. The answers include
        // onShow and a dislike line with the chosen item and enforce false.
        ModuleHost.click("×");
        ModuleHost.click("看过了");
        expect("showBannerAd", true, "banner加载中");
        expect("showBannerAd", true, "view已添加");
        expect("showBannerAd", true, "banner展示");
        expect("showBannerAd", true, "onShow");
        expect("showBannerAd", true, "不喜欢,点击:看过了,enforce:false");
        expect("showBannerAd", true, "bannerAd已关闭");
        // For a native feed with customStyle true, a dislike pick also removes its entry from
        // draws.
        call("showNativeExpressAd", "{\"tag\":\"f\",\"customStyle\":true}");
        ModuleHost.idle(300);
        ModuleHost.click("×");
        ModuleHost.click("内容质量差");
        assertTrue(ZypangolinAdDelegate.draws.isEmpty());
    }

    @Test
    public void interactionAdShowsInADialogUntilClosed() throws Exception {
        call("showInteractionAd", "{}");
        expect("showInteractionAd", true, "插屏广告加载中");
        expect("showInteractionAd", true, "view已添加");
        expect("showInteractionAd", true, "插屏广告展示");
        ModuleHost.click("×");
        expect("showInteractionAd", true, "插屏广告消失");
    }

    @Test
    public void nativeFeedsCleanByTagAndAll() throws Exception {
        call("showNativeExpressAd", "{\"tag\":\"f1\"}");
        call("showNativeExpressAd", "{\"tag\":\"f2\"}");
        ModuleHost.idle(300);
        RecyclerView list = window().findViewById(R.id.mo_zypangolin_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        CustomAdapter adapter = (CustomAdapter) list.getAdapter();
        // Creates and binds a holder by hand to check that binding puts one ad view into its
        // container.
        CustomAdapter.CustomViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(1, holder.container.getChildCount());
        call("cleanNativeExpressAd", "{\"tag\":\"f1\"}");
        // Cleaning a known tag sends no answer and removes it from draws.
        assertNull(ModuleHost.waitFor("zyPangolinAd.cleanNativeExpressAd", 100));
        assertNull(ZypangolinAdDelegate.getItemForKey(ZypangolinAdDelegate.draws, "f1"));
        // Cleaning the same tag again fails with no-such-tag. A clean with no tag answers success
        // and empties draws.
        call("cleanNativeExpressAd", "{\"tag\":\"f1\"}");
        expect("cleanNativeExpressAd", false, "无此tag");
        call("cleanNativeExpressAd", "{}");
        expect("cleanNativeExpressAd", true, "清除缓存成功");
        assertTrue(ZypangolinAdDelegate.draws.isEmpty());
        // Both feeds log a closed line on the host: f1 through its tag and f2 through the
        // clean-all.
        assertEquals(2, ModuleHost.lines.stream().filter(l -> l.contains("信息流已关闭")).count());
    }

    @Test
    public void drawFeedShowsAndClosesByTag() throws Exception {
        // With rect h 0, the shown draw feed falls back to a height of 600.
        call("showTTDrawFeedAd", "{\"tag\":\"d\",\"rect\":{\"h\":0}}");
        expect("showTTDrawFeedAd", true, "Draw信息流广告加载中");
        expect("showTTDrawFeedAd", true, "view已添加");
        View ad = ZypangolinAdDelegate.getItemForKey(ZypangolinAdDelegate.drawFeeds, "d").getView();
        assertEquals(600, ad.getLayoutParams().height);
        expect("showTTDrawFeedAd", true, "Draw信息流展示");
        // The close result arrives on the show channel, not on closeTTDrawFeedAd. A second close
        // fails on the closeTTDrawFeedAd channel.
        call("closeTTDrawFeedAd", "{\"tag\":\"d\"}");
        expect("showTTDrawFeedAd", true, "DrawFeedAd已关闭");
        assertFalse(inWindow(ad));
        call("closeTTDrawFeedAd", "{\"tag\":\"d\"}");
        expect("closeTTDrawFeedAd", false, "无此tag");
    }

    @Test
    public void setAttrMovesATaggedAdAndRejectsOtherTypes() throws Exception {
        call("showTTDrawFeedAd", "{\"tag\":\"d\",\"fixedOn\":\"main\"}");
        ModuleHost.idle(300);
        // With w 200 and h 0 the ad gets width 200, height -1 (MATCH_PARENT) and margins 5 and 40,
        // unlike the 600 a show gives for h 0. A successful setAttr sends no answer.
        call("setAttr", "{\"type\":\"drawFeed\",\"tag\":\"d\",\"rect\":{\"x\":5,\"y\":40,\"w\":200,\"h\":0}}");
        View ad = ZypangolinAdDelegate.getItemForKey(ZypangolinAdDelegate.drawFeeds, "d").getView();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ad.getLayoutParams();
        // After setAttr the ad's parent is window() itself.
        assertSame(window(), ad.getParent());
        assertEquals(Arrays.asList(200, -1, 5, 40), Arrays.asList(lp.width, lp.height, lp.leftMargin, lp.topMargin));
        assertNull(ModuleHost.waitFor("zyPangolinAd.setAttr", 100));
        // Only the banner, drawFeed and nativeExpress types are accepted, so video is refused.
        call("setAttr", "{\"type\":\"video\"}");
        expect("setAttr", false, "type只能为banner、drawFeed、nativeExpress");
    }
}
