/*
 * Shows the one-tap login page for CT and CU and connects it to that operator's AuthHelper.
 * onCreate reads the AuthPageConfig for the current orientation from ConfigManager and picks the
 * operator from the intent or the device. It builds the page through LoginUIHelper and registers
 * itself as the helper's page callback. A login tap needs the agreement box checked, and the
 * result callback marks the login done and may close the page. Destroying the page before a result
 * cancels the helper's login with 6002.
 */
package cn.jiguang.verifysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.authpage.AuthPageConfig;
import cn.jiguang.verifysdk.authpage.AuthResultCallback;
import cn.jiguang.verifysdk.custom.CustomViewItem;
import cn.jiguang.verifysdk.custom.LoginListener;
import cn.jiguang.verifysdk.o.ConfigManager;
import cn.jiguang.verifysdk.q.AuthCallbacks;
import cn.jiguang.verifysdk.q.AuthHelper;
import cn.jiguang.verifysdk.q.AuthHelperManager;
import cn.jiguang.verifysdk.q.CtAuthHelper;
import cn.jiguang.verifysdk.q.CuAuthHelper;
import cn.jiguang.verifysdk.q.LoginUIHelper;
import cn.jiguang.verifysdk.q.PageEventSender;
import cn.jiguang.verifysdk.utils.ActivityUtil;
import cn.jiguang.verifysdk.utils.JLogger;

/**
 * The one-tap login page of CT and CU: built by LoginUIHelper, a login tap goes to the operator's
 * helper, and leaving the page without a login cancels it with 6002.
 */
public class CtLoginActivity extends Activity implements AuthPageCallback, LoginListener {
    private AuthHelper helper;
    private LoginUIHelper uiHelper;
    /**
     * From the "autoFinish" extra, true by default: whether a login result closes the page.
     */
    private boolean autoFinish;
    private boolean checked;
    /**
     * Set once a result arrives; it blocks further login taps and the 6002 cancel in onDestroy.
     */
    private boolean loginDone;
    /**
     * Whether onPause keeps the closing transition; it starts from the config and onQuitLogin
     * overwrites it.
     */
    private boolean closeAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The config is read per orientation before super.onCreate, because setTheme has to come
        // first to take effect.
        int orientation = getResources().getConfiguration().orientation;
        AuthPageConfig config = ConfigManager.getInstance().getConfig(orientation);
        if (config.isDialogMode()) {
            setTheme(getResources().getIdentifier("ActivityDialogStyle", "style", getPackageName()));
        }
        super.onCreate(savedInstanceState);
        if (!config.isNeedStartAnim()) {
            overridePendingTransition(0, 0);
        }
        closeAnim = config.isNeedCloseAnim();
        Intent intent = getIntent();
        autoFinish = intent.getBooleanExtra("autoFinish", true);
        String operator = intent.getStringExtra("operator");
        // Only "CU" or "CT" from the intent is kept; any other value, or none, is replaced by the
        // device's operator.
        if (!"CU".equals(operator) && !"CT".equals(operator)) {
            operator = ActivityUtil.getOperatorName(this);
        }
        helper = AuthHelperManager.getAuthHelper(this, operator);
        // Without a helper the page closes at once, and onDestroy skips its cancel because helper
        // stays null.
        if (helper == null) {
            JLogger.error("CtLoginActivity", "no helper for operator " + operator);
            finish();
            return;
        }
        helper.setPageCallback(this);
        checked = config.isCheckBoxChecked();
        uiHelper = new LoginUIHelper("CU".equals(operator) ? LoginUIHelper.OperatorType.OPERATOR_CU
                : LoginUIHelper.OperatorType.OPERATOR_CT, intent.getStringExtra("mobile"), checked, orientation, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view with id 1007 starts login and the one with 1001 closes the
                        // page; other ids are ignored.
                        if (v.getId() == 1007) {
                            onLoginClicked();
                        } else if (v.getId() == 1001) {
                            finish();
                        }
                    }
                }, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        checked = isChecked;
                    }
                });
        uiHelper.setListener(this);
        // If the view cannot be built, the page closes before the started event is sent.
        if (!uiHelper.initLoginView(this)) {
            finish();
            return;
        }
        PageEventSender.sendPageEvent(2, "login activity started.");
    }

    private void onLoginClicked() {
        // Taps after a result are ignored.
        if (loginDone) {
            return;
        }
        if (!checked) {
            // The button is tappable while unchecked only when the config allows it.
            uiHelper.showAgreementPrompt(this);
            return;
        }
        PageEventSender.sendPageEvent(8, "login button clicked.");
        uiHelper.showLoading();
        AuthResultCallback callback = new AuthResultCallback() {
            @Override
            public void onResult(int code, String token, String operator) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginDone = true;
                        uiHelper.hideLoading();
                        if (autoFinish) {
                            finish();
                        }
                    }
                });
            }
        };
        // The callback is handed to the helper through the setter of its own operator type.
        if (helper instanceof CtAuthHelper) {
            ((CtAuthHelper) helper).setResultCallback(callback);
        } else if (helper instanceof CuAuthHelper) {
            ((CuAuthHelper) helper).setResultCallback(callback);
        }
    }

    @Override
    public void onCustomViewClicked(CustomViewItem item) {
        if (item.listener != null) {
            item.listener.onClicked(this, item.view);
        }
        // A checkable custom item closes the page after its listener has run.
        if (item.checkable) {
            finish();
        }
    }

    @Override
    public void onQuitLogin(final boolean alive, final RequestCallback<String> failCallback) {
        // Posted so the finish runs on the UI thread whichever thread calls; alive becomes the
        // closing-animation choice that onPause reads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeAnim = alive;
                AuthCallbacks.finishPage(CtLoginActivity.this, alive, failCallback);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (uiHelper != null) {
            uiHelper.resumeVideo(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a finishing page without closeAnim drops its exit transition; an ordinary pause
        // keeps it.
        if (isFinishing() && !closeAnim) {
            overridePendingTransition(0, 0);
        }
        if (uiHelper != null) {
            uiHelper.pauseVideo(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (uiHelper != null) {
            uiHelper.removeCustomViews();
        }
        if (helper != null) {
            // Leaving before a result cancels the helper's login with 6002; the callback is
            // cleared in both cases.
            if (!loginDone) {
                helper.cancelLogin(6002);
            }
            helper.clearCallback();
            PageEventSender.sendPageEvent(1, "login activity closed.");
        }
    }
}
