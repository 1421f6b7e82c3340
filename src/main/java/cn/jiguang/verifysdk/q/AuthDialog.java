/*
 * Shows a web page under a title bar in a full-window dialog. loadPage builds the views on its
 * first call only, then on every call restyles the title bar and system bars from the config, sets
 * the title, loads the URL and shows the dialog. setConfig must come before the first loadPage for
 * the return image to come from the config, because the views are never rebuilt. Colours, title
 * size and bar flags are read again on each call. The return button only dismisses, so the same
 * views serve the next loadPage.
 */
package cn.jiguang.verifysdk.q;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.authpage.AuthPageConfig;
import cn.jiguang.verifysdk.utils.ActivityUtil;

/**
 * The privacy page: a full-window dialog with a title bar (return button and clause title) over a
 * WebView. The title bar and the system bars follow the config's privacy-page options.
 */
public class AuthDialog extends Dialog {
    /**
     * May stay null: the title bar then keeps its default styling, and the return image is looked
     * up with a null name.
     */
    private AuthPageConfig config;
    private WebView webView;
    private TextView titleView;
    private RelativeLayout titleBar;

    public AuthDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setConfig(AuthPageConfig config) {
        this.config = config;
    }

    public void loadPage(String url, String title) {
        // A null webView means the views are not built yet; buildContent sets all the view fields
        // together.
        if (webView == null) {
            buildContent();
        }
        // Without a config, only the title and the URL change.
        if (config != null) {
            titleBar.setBackgroundColor(config.getPrivacyNavColor());
            titleView.setTextColor(config.getPrivacyNavTitleTextColor());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getPrivacyNavTitleTextSize());
            Window window = getWindow();
            if (window != null) {
                LoginUIHelper.applySystemBarFlags(window, config.isPrivacyStatusBarHidden(),
                        config.isPrivacyStatusBarTransparent(), false, config.isPrivacyStatusBarColorWithNav(),
                        false, config.isPrivacyStatusBarDarkMode(), config.isPrivacyVirtualButtonTransparent(),
                        config.getPrivacyNavColor());
            }
        }
        titleView.setText(title);
        // The URL starts loading before show(), so a repeated call reuses the dialog and replaces
        // its page.
        webView.loadUrl(url);
        show();
    }

    private void buildContent() {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleBar = new RelativeLayout(context);
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                LoginUIHelper.dp2px(context, 49)));
        ImageButton back = new ImageButton(context);
        RelativeLayout.LayoutParams backP = new RelativeLayout.LayoutParams(LoginUIHelper.dp2px(context, 30),
                LoginUIHelper.dp2px(context, 30));
        backP.addRule(RelativeLayout.CENTER_VERTICAL);
        backP.leftMargin = LoginUIHelper.dp2px(context, 12);
        back.setLayoutParams(backP);
        back.setBackgroundColor(Color.TRANSPARENT);
        back.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int backImage;
        // Any exception from looking up the configured name falls back to the umcsdk_return_bg
        // drawable; that second lookup is outside the try, so its failure leaves loadPage.
        try {
            backImage = ActivityUtil.getDrawableId(context, config == null ? null : config.getNavReturnImage());
        } catch (Exception e) {
            backImage = ActivityUtil.getDrawableId(context, "umcsdk_return_bg");
        }
        back.setImageResource(backImage);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleView = new TextView(context);
        RelativeLayout.LayoutParams titleP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleP.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleP);
        titleBar.addView(back);
        titleBar.addView(titleView);
        webView = new WebView(context);
        // Height 0 with weight 1 lets the WebView take all the height left under the 49dp title
        // bar.
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        ActivityUtil.configureWebSettings(webView.getSettings());
        ActivityUtil.fixWebViewSecurity(webView);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        root.addView(titleBar);
        root.addView(webView);
        setContentView(root);
    }
}
