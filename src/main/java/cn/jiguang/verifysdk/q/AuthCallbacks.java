package cn.jiguang.verifysdk.q;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.authpage.AuthPageConfig;
import cn.jiguang.verifysdk.callback.ResultDispatcher;
import cn.jiguang.verifysdk.custom.CustomViewItem;
import cn.jiguang.verifysdk.custom.LoginListener;
import cn.jiguang.verifysdk.o.ConfigManager;

import com.cmic.sso.sdk.activity.LoginAuthActivity;

import java.lang.ref.WeakReference;

/**
 * Activity-lifecycle callbacks registered at init. They build the auth page into the CM SDK's
 * login activity and keep it, so that a login result or dismissLoginAuth can close it.
 */
public class AuthCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * All state is static, so one page is tracked at a time, and a newer page replaces the older
     * one.
     */
    private static AuthCallbacks instance;
    /**
     * Held weakly, so a closed page can still be collected.
     */
    private static WeakReference<Activity> pageRef;
    private static LoginUIHelper uiHelper;
    private static boolean checked;
    private static boolean authorized;
    private static boolean closeAnim;

    public static synchronized void register(Context context) {
        // Registers only once, and only when the application context is an Application; later
        // calls do nothing.
        if (instance == null && context != null && context.getApplicationContext() instanceof Application) {
            instance = new AuthCallbacks();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
    }

    /**
     * Forgets the login in progress on the open page: its loading state ends and the login button
     * can be tapped again.
     */
    public static void reset() {
        final LoginUIHelper helper = uiHelper;
        if (helper != null) {
            // Runs on the main thread, the same thread as the click handler that sets authorized.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    authorized = false;
                    helper.resetLoadingState();
                }
            });
        }
    }

    /** Closes the CM page; without dismissLoginAuth's needCloseAnim the page's option decides. */
    public static void closeAuthPage(final Boolean needCloseAnim, final RequestCallback<String> callback) {
        // With no open page nothing happens and the callback is never answered.
        final Activity page = pageRef == null ? null : pageRef.get();
        if (page != null) {
            page.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (needCloseAnim != null) {
                        // A given value also becomes the page's setting, so onActivityPaused
                        // follows it too.
                        closeAnim = needCloseAnim;
                    }
                    finishPage(page, closeAnim, callback);
                }
            });
        }
    }

    /**
     * Finishes an auth page and answers the dismiss callback once, after the finish went out.
     * Without the close animation the page goes without a transition.
     */
    public static void finishPage(Activity page, boolean needCloseAnim, RequestCallback<String> callback) {
        ResultDispatcher dispatcher = new ResultDispatcher(callback);
        // Posted after the finish, so the callback runs once finish() has returned.
        dispatcher.setResult(0, "dismiss success");
        // A page already finishing is not finished again, but the callback is still answered.
        if (!page.isFinishing()) {
            page.finish();
            if (!needCloseAnim) {
                // Must follow finish() directly to drop the exit transition.
                page.overridePendingTransition(0, 0);
            }
        }
        new Handler(Looper.getMainLooper()).post(dispatcher);
    }

    /**
     * Builds the page into the CM login activity. A login tap starts the authorisation timer and
     * lets the CM SDK answer its pending loginAuth; the return button and back leave the page,
     * which the SDK answers as a cancel.
     */
    private static void showPage(final Activity activity) {
        pageRef = new WeakReference<>(activity);
        authorized = false;
        int orientation = activity.getResources().getConfiguration().orientation;
        AuthPageConfig config = ConfigManager.getInstance().getConfig(orientation);
        // Starts from the config and then follows the checkbox.
        checked = config.isCheckBoxChecked();
        closeAnim = config.isNeedCloseAnim();
        if (!config.isNeedStartAnim()) {
            activity.overridePendingTransition(0, 0);
        }
        final LoginUIHelper helper = new LoginUIHelper(LoginUIHelper.OperatorType.OPERATOR_CM,
                activity.getIntent().getStringExtra("securityPhone"), checked, orientation, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == 1001) {
                            activity.finish();
                        } else if (v.getId() == 1007 && !authorized) {
                            // With the box unchecked only the agreement prompt is shown and no
                            // login starts.
                            if (!checked) {
                                // uiHelper is assigned before the view is built, so it is set by
                                // the time a click arrives.
                                uiHelper.showAgreementPrompt(activity);
                                return;
                            }
                            authorized = true;
                            PageEventSender.sendPageEvent(8, "login button clicked.");
                            uiHelper.showLoading();
                            CmAuthHelper cmHelper = CmAuthHelper.getInstance(activity);
                            if (cmHelper != null) {
                                cmHelper.onLoginClicked();
                            }
                            ((LoginAuthActivity) activity).authorize();
                        }
                    }
                }, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        checked = isChecked;
                    }
                });
        helper.setListener(new LoginListener() {
            @Override
            public void onCustomViewClicked(CustomViewItem item) {
                if (item.listener != null) {
                    item.listener.onClicked(activity, item.view);
                }
                // Checkable custom views close the page after their own listener has run.
                if (item.checkable) {
                    activity.finish();
                }
            }
        });
        uiHelper = helper;
        // If the view cannot be built the page finishes without a start event; uiHelper is cleared
        // when it is destroyed.
        if (!helper.initLoginView(activity)) {
            activity.finish();
            return;
        }
        PageEventSender.sendPageEvent(2, "login activity started.");
    }

    private static boolean isPage(Activity activity) {
        return pageRef != null && pageRef.get() == activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * The page is built on the first start, since the CM activity finishes itself in onCreate when
     * no login waits for it.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        // isPage keeps a restart of the same page from building it twice, and finishing activities
        // are skipped.
        if (activity instanceof LoginAuthActivity && !isPage(activity) && !activity.isFinishing()) {
            showPage(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isPage(activity) && uiHelper != null) {
            uiHelper.resumeVideo(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isPage(activity) && uiHelper != null) {
            uiHelper.pauseVideo(activity);
        }
        // Drops the exit transition also for finishes that don't go through finishPage, such as
        // back.
        if (isPage(activity) && activity.isFinishing() && !closeAnim) {
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked page clears the state, so an older page being destroyed does not clear
        // a newer one.
        if (isPage(activity)) {
            if (uiHelper != null) {
                uiHelper.removeCustomViews();
            }
            pageRef = null;
            uiHelper = null;
            PageEventSender.sendPageEvent(1, "login activity closed.");
        }
    }
}
