/*
 * Builds a one-tap login screen inside a host Activity from an AuthPageConfig looked up by id, and
 * then drives that screen's state. initLoginView styles the window and system bars and picks a
 * video, GIF, image or white background. It then adds the title bar, custom views, logo, title
 * text, provider text, login button, privacy text and agreement checkbox, in that order. The
 * fields loginButton, loadingView, videoView and rootLayout are set during that build.
 * setLoginEnabled, the loading methods, the video methods and removeCustomViews read them
 * afterwards, so those calls need initLoginView to have run first.
 */
package cn.jiguang.verifysdk.q;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.authpage.AuthPageConfig;
import cn.jiguang.verifysdk.custom.CustomViewItem;
import cn.jiguang.verifysdk.custom.LoginListener;
import cn.jiguang.verifysdk.o.ConfigManager;
import cn.jiguang.verifysdk.utils.ActivityUtil;
import cn.jiguang.verifysdk.utils.JLogger;

import java.util.List;

/**
 * Views refer to each other in RelativeLayout rules through ids set in this class: 1001 return
 * button, 1002 title bar, 1003 logo, 1004 content layout, 1005 title text, 1006 provider text,
 * 1007 login button, 1009 checkbox wrapper, 1010 privacy text.
 */
public class LoginUIHelper {
    /**
     * Receives clicks on non-fixed custom views. addCustomViews captures it when it runs, so
     * setListener has to be called before initLoginView to take effect.
     */
    private LoginListener listener;
    private String title;
    private OperatorType operator;
    /**
     * Both the title bar's return button (id 1001) and the login button (id 1007) get this
     * listener, so one handler receives both clicks.
     */
    private View.OnClickListener loginClickListener;
    private boolean checkedByDefault;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * When true, login is blocked whatever the checkbox says. setLoginEnabled updates it, and the
     * checkbox listener reads it before re-enabling the button.
     */
    private boolean loginDisabled;
    private AuthPageConfig config;
    private RelativeLayout rootLayout;
    /**
     * The clickable login layout (id 1007). It is null until createContentLayout runs inside
     * initLoginView, and every method that touches it assumes it exists.
     */
    private RelativeLayout loginButton;
    private VideoView videoView;
    /**
     * Built-in progress indicator inside the login button. It stays null when the config supplies
     * its own loading view, and the loading methods use that null to choose which indicator to
     * drive.
     */
    private LoadingView loadingView;

    public LoginUIHelper(OperatorType operator, String title,
                         boolean checkedByDefault,
                         int configId, boolean loginDisabled,
                         View.OnClickListener loginClickListener, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.title = title;
        this.operator = operator;
        this.loginClickListener = loginClickListener;
        this.checkedByDefault = checkedByDefault;
        this.checkedChangeListener = checkedChangeListener;
        this.loginDisabled = loginDisabled;
        // The config is resolved once here from the ConfigManager singleton. Every builder in this
        // class reads this one object, including the static ones that receive it as a parameter.
        config = ConfigManager.getInstance().getConfig(configId);
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating: 16 dp at density 2.75
     * gives 44 + 0.5 = 44.5, which becomes 44 px. The layout constants MATCH_PARENT (-1) and
     * WRAP_CONTENT (-2) pass through unchanged, so size settings can be handed straight in. If the
     * resources can't be read, the raw value is returned as pixels.
     */
    public static int dp2px(Context ctx, float dipValue) {
        final float scale;
        try {
            if (dipValue == LayoutParams.MATCH_PARENT || dipValue == LayoutParams.WRAP_CONTENT) {
                return (int) dipValue;
            }
            scale = ctx.getResources().getDisplayMetrics().density;
            return (int) (dipValue * scale + 0.5f);
        } catch (Exception e) {
            return (int) dipValue;
        }
    }

    /**
     * Makes the operator clause and up to two extra clauses in the agreement text clickable; each
     * opens its page in the shared AuthDialog. Span offsets come from the lengths of the same
     * config strings createPrivacyView joined to build the agreement, so both methods must keep
     * the same pieces in the same order. Every span uses SPAN_EXCLUSIVE_INCLUSIVE. Colour and
     * underline are read from the config at draw time, not from the TextView.
     */
    private static SpannableString buildPrivacySpan(final AuthPageConfig config, final OperatorType operator, String agreement, final String privacy, final AuthDialog dialog) {
        SpannableString ss = new SpannableString(agreement);
        ClickableSpan cs = new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // This overrides the TextView's base colour, so linked clauses draw in the privacy
                // clause colour.
                ds.setUnderlineText(config.isPrivacyUnderline());
                ds.setColor(config.getPrivacyClauseColor());
            }

            @Override
            public void onClick(View view) {
                // The isShowing check stops a second tap from reloading the dialog while a page is
                // already open.
                if (dialog != null && !dialog.isShowing()) {
                    dialog.setConfig(config);
                    String title = null;
                    if (operator == OperatorType.OPERATOR_CT) {
                        title = "天翼账号服务与隐私协议";
                    } else if (operator == OperatorType.OPERATOR_CU) {
                        title = "联通统一认证服务条款";
                    } else if (operator == OperatorType.OPERATOR_CM) {
                        title = "中国移动认证服务条款";
                    }
                    // The generic title is used only when operator matches none of the three enum
                    // values, which can only mean it is null.
                    dialog.loadPage(privacy, title == null ? "服务条款" : title);
                    // Event codes 3, 4 and 5 separate the operator clause from the first and
                    // second custom clause.
                    PageEventSender.sendPageEvent(3, "carrier privacy clicked.");
                }
            }

        };
        ClickableSpan cs1;
        // A custom clause becomes clickable only when its URL is set. createPrivacyView adds its
        // text only when the clause name is set, so a clause needs both to appear as a working
        // link.
        if (!TextUtils.isEmpty(config.getClauseUrl1())) {
            cs1 = new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(config.isPrivacyUnderline());
                    ds.setColor(config.getPrivacyClauseColor());
                }

                @Override
                public void onClick(View view) {
                    if (!dialog.isShowing()) {
                        dialog.setConfig(config);
                        dialog.loadPage(config.getClauseUrl1(),
                                config.getClauseTitle1() == null ? config.getClauseName1() : config.getClauseTitle1());
                        PageEventSender.sendPageEvent(4, "privacy 1 clicked.");
                    }
                }

            };
        } else {
            cs1 = null;
        }
        ClickableSpan cs2;
        if (!TextUtils.isEmpty(config.getClauseUrl2())) {
            cs2 = new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(config.isPrivacyUnderline());
                    ds.setColor(config.getPrivacyClauseColor());
                }

                @Override
                public void onClick(View view) {
                    if (!dialog.isShowing()) {
                        dialog.setConfig(config);
                        dialog.loadPage(config.getClauseUrl2(),
                                config.getClauseTitle2() == null ? config.getClauseName2() : config.getClauseTitle2());
                        PageEventSender.sendPageEvent(5, "privacy 2 clicked.");
                    }
                }

            };
        } else {
            cs2 = null;
        }
        // The operator span starts right after the opening text. Example: an opening text of 4
        // characters with OPERATOR_CU gives 4 + 10 = 14. Book-title marks add their 2 characters
        // for 16, so the span covers 4 to 16.
        int startIndex = config.getPrivacyTextStart().length();
        int endIndex = startIndex;
        if (operator == OperatorType.OPERATOR_CU) {
            endIndex += "联通统一认证服务条款".length();
        } else if (operator == OperatorType.OPERATOR_CT) {
            endIndex += "天翼账号服务与隐私协议".length();
        } else if (operator == OperatorType.OPERATOR_CM) {
            endIndex += "中国移动认证服务条款".length();
        }
        if (config.isPrivacyWithBookMark()) {
            endIndex += 2;
        }
        ss.setSpan(cs, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        if (cs1 != null && cs2 != null) {
            // Each later span skips its separator and then covers the clause name. Continuing the
            // example with a 1-character separator1 and a 6-character first name gives start 17
            // and end 23. The second separator and name are measured from 23 in the same way.
            startIndex = endIndex + config.getPrivacySeparator1().length();
            endIndex = startIndex + config.getClauseName1().length();
            ss.setSpan(cs1, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            startIndex = endIndex + config.getPrivacySeparator2().length();
            endIndex = startIndex + config.getClauseName2().length();
            ss.setSpan(cs2, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else if (cs1 != null) {
            startIndex = endIndex + config.getPrivacySeparator1().length();
            endIndex = startIndex + config.getClauseName1().length();
            ss.setSpan(cs1, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } else if (cs2 != null) {
            // When only the second clause exists, its span skips separator1. This matches
            // createPrivacyView, which also puts separator1 before a lone second clause.
            startIndex = endIndex + config.getPrivacySeparator1().length();
            endIndex = startIndex + config.getClauseName2().length();
            ss.setSpan(cs2, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return ss;
    }

    /**
     * Builds the agreement checkbox inside a wrapper layout (id 1009) that is placed against the
     * privacy text (id 1010), so both must share a parent for these rules to resolve. Tapping
     * anywhere on the wrapper toggles the box. The configured images show through the background
     * because the button drawable is replaced.
     */
    private View createCheckBox(final Context context, boolean checked, AuthPageConfig config, CompoundButton.OnCheckedChangeListener listener) {
        RelativeLayout rl = new RelativeLayout(context);
        final CheckBox checkBox = new CheckBox(context);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(listener);
        LayoutParams checkBoxP = new RelativeLayout.LayoutParams(dp2px(context, 30), LayoutParams.WRAP_CONTENT);
        int leftMargin = config.getPrivacyOffsetX();
        int bottomMargin = config.getPrivacyOffsetBottomY();
        int topMargin = config.getPrivacyTopOffsetY();
        // With a top offset set, the privacy block is anchored from the top and the box aligns to
        // the text's bottom edge. Otherwise the block is anchored from the bottom and the box
        // aligns to the text's top. The margin that isn't used is zeroed.
        if (config.getPrivacyTopOffsetY() != -1) {
            checkBoxP.addRule(RelativeLayout.ALIGN_BOTTOM, 1010);
            checkBoxP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            bottomMargin = 0;
        } else {
            checkBoxP.addRule(RelativeLayout.ALIGN_TOP, 1010);
            checkBoxP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            topMargin = 0;
        }
        // An X offset of -1 means the privacy text is centred, so the box sits just left of it.
        // Any other value pins the box to the parent's left edge, with that offset as its margin.
        if (config.getPrivacyOffsetX() == -1) {
            checkBoxP.addRule(RelativeLayout.LEFT_OF, 1010);
        } else {
            checkBoxP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        checkBoxP.setMargins(dp2px(context, leftMargin), dp2px(context, topMargin), 0,
                dp2px(context, bottomMargin));
        rl.setLayoutParams(checkBoxP);
        // Sending wrapper clicks to toggle() fires the same OnCheckedChangeListener as a direct
        // tap on the box.
        rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkBox.toggle();
            }
        });
        LayoutParams imageLp = new RelativeLayout.LayoutParams(dp2px(context, config.getCheckboxSize()),
                dp2px(context, config.getCheckboxSize()));
        int margin = 0;
        // When the box isn't vertically centred, a fixed 3 dp top margin is used instead.
        if (config.isCheckboxCenterVertical()) {
            imageLp.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            margin = dp2px(context, 3);
        }
        imageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageLp.setMargins(0, margin, 0, 0);
        checkBox.setLayoutParams(imageLp);
        rl.setId(1009);
        rl.addView(checkBox);
        // An empty ColorDrawable removes the platform check mark, leaving only the configured
        // images set as background.
        checkBox.setButtonDrawable(new ColorDrawable());
        int checkId;
        try {
            // If the configured image name can't be resolved, the built-in check or uncheck
            // drawable is used instead.
            checkId = checked ? ActivityUtil.getDrawableId(context, config.getCheckedImage()) : ActivityUtil.getDrawableId(context, config.getUncheckedImage());
        } catch (Exception ex) {
            checkId = checked ? ActivityUtil.getDrawableId(context, "umcsdk_check_image") : ActivityUtil.getDrawableId(context, "umcsdk_uncheck_image");
        }
        // This applies the initial checked state to the login button, unless login was disabled
        // outright. It only works because createContentLayout has already set loginButton;
        // building the checkbox first would silently skip it.
        if (loginButton != null && !config.isLoginEnabledWhenUnchecked()) {
            loginButton.setEnabled(checked && !loginDisabled);
        }
        checkBox.setBackgroundResource(checkId);
        // A hidden checkbox also loses its wrapper click handler, so nothing on screen can toggle
        // it and the initial login-button state stays until setLoginEnabled changes it.
        if (config.isCheckboxHidden()) {
            checkBox.setVisibility(View.GONE);
            rl.setVisibility(View.GONE);
            rl.setOnClickListener(null);
        }
        return rl;
    }

    /**
     * Builds the logo (id 1003). Horizontally it is pinned left with the X offset, or centred when
     * that offset is -1. Vertically it sits at the bottom with the bottom offset, or below the
     * title bar (id 1002) with the top offset. A hidden logo is INVISIBLE, so it still takes up
     * its layout space.
     */
    private ImageView createLogoView(Context context, AuthPageConfig config) {
        ImageView logoView = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(dp2px(context, config.getLogoWidth()), dp2px(context, config.getLogoHeight()));
        int leftMargin = config.getLogoOffsetX();
        int topMargin = config.getLogoOffsetY();
        int bottomMargin = config.getLogoOffsetBottomY();
        if (config.getLogoOffsetX() != -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            leftMargin = 0;
        }
        if (config.getLogoOffsetBottomY() != -1) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            topMargin = 0;
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, 1002);
            bottomMargin = 0;
        }
        layoutParams.setMargins(dp2px(context, leftMargin),
                dp2px(context, topMargin),
                0,
                dp2px(context, bottomMargin));
        logoView.setLayoutParams(layoutParams);
        logoView.setId(1003);
        if (config.isLogoHidden()) {
            logoView.setVisibility(View.INVISIBLE);
        } else {
            // The app's launcher icon is the default. A named drawable replaces it when the name
            // resolves; a lookup failure is only logged.
            Drawable iconDrawable = ActivityUtil.getAppIcon(context);
            int iconId = 0;
            String iconRes = config.getLogoImage();
            if (!TextUtils.isEmpty(iconRes)) {
                try {
                    iconId = ActivityUtil.getDrawableId(context, iconRes);
                    iconDrawable = context.getResources().getDrawable(iconId);
                } catch (Throwable t) {
                    JLogger.debug("LoginUIHelper", "logo Image :" + iconRes + " not found, error is:" + t);
                }
            }
            if (iconId != 0) {
                logoView.setBackgroundResource(iconId);
            } else {
                // With neither a resolved id nor an app icon this throws. initLoginView catches
                // the exception and reports the build as failed.
                if (iconDrawable == null) {
                    throw new Resources.NotFoundException("app icon resource not found ");
                } else {
                    logoView.setBackgroundDrawable(iconDrawable);
                }
            }
        }
        return logoView;
    }

    /**
     * Builds the 49 dp title bar (id 1002), holding the return button (id 1001) and a centred
     * title. Other views use BELOW 1002 to sit under it, so its id must stay as is. It is
     * package-private and static and takes its config and click listener as parameters.
     */
    static RelativeLayout createTitleBar(Context context, AuthPageConfig config, View.OnClickListener listener) {
        RelativeLayout navigationLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams navigationLayoutP = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, dp2px(context, 49));
        navigationLayoutP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        navigationLayout.setLayoutParams(navigationLayoutP);
        ImageButton cancel = new ImageButton(context);
        RelativeLayout.LayoutParams cancelP = new RelativeLayout.LayoutParams(
                dp2px(context, config.getNavReturnWidth()),
                dp2px(context, config.getNavReturnHeight()));
        int cancelViewMarginLeft = config.getNavReturnOffsetX();
        int cancelViewMarginTop = config.getNavReturnOffsetY();
        int cancelViewMarginRight = config.getNavReturnOffsetRightX();
        // A Y offset of -1 centres the button vertically and drops the top margin.
        if (config.getNavReturnOffsetY() == -1) {
            cancelP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            cancelViewMarginTop = 0;
        }
        // A right offset of -1 pins the button left, using the left offset. Any other value pins
        // it right and ignores the left offset.
        if (config.getNavReturnOffsetRightX() == -1) {
            cancelP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            cancelViewMarginRight = 0;
        } else {
            cancelP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            cancelViewMarginLeft = 0;
        }
        cancelP.setMargins(dp2px(context, cancelViewMarginLeft),
                dp2px(context, cancelViewMarginTop),
                dp2px(context, cancelViewMarginRight),
                0);
        cancel.setLayoutParams(cancelP);
        if (listener != null) {
            cancel.setOnClickListener(listener);
        }
        cancel.setId(1001);
        cancel.setBackgroundColor(Color.TRANSPARENT);
        if (config.isNavReturnHidden()) {
            cancel.setVisibility(View.GONE);
        }
        TextView title = new TextView(context);
        RelativeLayout.LayoutParams titleP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        title.setLayoutParams(titleP);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getNavTextSize());
        title.getPaint().setFakeBoldText(config.isNavTextBold());
        navigationLayout.addView(cancel);
        navigationLayout.addView(title);
        navigationLayout.setId(1002);
        navigationLayout.setBackgroundColor(config.getNavColor());
        title.setText(config.getNavText());
        title.setTextColor(config.getNavTextColor());
        int cancelViewSrc;
        try {
            // Falls back to the built-in return drawable when the configured name can't be
            // resolved.
            cancelViewSrc = ActivityUtil.getDrawableId(context, config.getNavReturnImage());
        } catch (Exception ex) {
            cancelViewSrc = ActivityUtil.getDrawableId(context, "umcsdk_return_bg");
        }
        cancel.setImageResource(cancelViewSrc);
        cancel.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // This runs after the background colour was set above, so a transparent setting overrides
        // the configured nav colour.
        if (config.isNavTransparent()) {
            navigationLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        if (config.isNavHidden()) {
            navigationLayout.setVisibility(View.GONE);
        }
        return navigationLayout;
    }

    /**
     * Builds the login button (id 1007) as a layout that wraps a centred label, which lets
     * createContentLayout add the built-in loading indicator beside the label. Placement follows
     * the logo's rule: left offset or centred, bottom offset or below the title bar. It starts
     * enabled as !loginDisabled, and createCheckBox may change that again.
     */
    private RelativeLayout createLoginButton(Context context, AuthPageConfig config, boolean loginDisabled, View.OnClickListener listener) {
        RelativeLayout loginLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams btnP = new RelativeLayout.LayoutParams(dp2px(context, config.getLoginBtnWidth()),
                dp2px(context, config.getLoginBtnHeight()));
        int btnViewMarginTop = config.getLoginBtnOffsetY();
        int btnViewMarginLeft = config.getLoginBtnOffsetX();
        int btnViewMarginBottom = config.getLoginBtnOffsetBottomY();
        if (config.getLoginBtnOffsetX() != -1) {
            btnP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            btnP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            btnViewMarginLeft = 0;
        }
        if (config.getLoginBtnOffsetBottomY() != -1) {
            btnP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btnViewMarginTop = 0;
        } else {
            btnP.addRule(RelativeLayout.BELOW, 1002);
            btnViewMarginBottom = 0;
        }
        btnP.setMargins(dp2px(context, btnViewMarginLeft), dp2px(context, btnViewMarginTop), 0, dp2px(context, btnViewMarginBottom));
        loginLayout.setLayoutParams(btnP);
        loginLayout.setId(1007);
        LayoutParams loginContentViewP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        loginContentViewP.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView loginView = new TextView(context);
        loginView.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getLoginBtnTextSize());
        loginView.setLayoutParams(loginContentViewP);
        loginView.setText(config.getLoginBtnText());
        loginView.setTextColor(config.getLoginBtnTextColor());
        loginView.getPaint().setFakeBoldText(config.isLoginBtnTextBold());
        loginLayout.addView(loginView);
        int loginBtnBg;
        try {
            loginBtnBg = ActivityUtil.getDrawableId(context, config.getLoginBtnImage());
        } catch (Throwable t) {
            loginBtnBg = ActivityUtil.getDrawableId(context, "umcsdk_login_btn_bg");
        }
        loginLayout.setBackgroundResource(loginBtnBg);
        if (listener != null) {
            loginLayout.setOnClickListener(listener);
        }
        loginLayout.setEnabled(!loginDisabled);
        return loginLayout;
    }

    /**
     * Builds the content layout (id 1004) holding the title text, provider text and login button.
     * It stores the button in loginButton, which createCheckBox and the checkbox listener use
     * later. The built-in loading indicator is added only when the config has no custom loading
     * view; otherwise loadingView stays null.
     */
    private RelativeLayout createContentLayout(Context context, boolean loginDisabled) {
        RelativeLayout contentView = new RelativeLayout(context);
        contentView.setId(1004);
        RelativeLayout.LayoutParams contentViewP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        contentViewP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        contentView.setLayoutParams(contentViewP);
        TextView phoneNum = createTitleView(context);
        contentView.addView(phoneNum);
        TextView loginProvider = createProviderText(context, config, operator);
        contentView.addView(loginProvider);
        loginButton = createLoginButton(context, config, loginDisabled, loginClickListener);
        if (config.getLoadingView() == null) {
            loadingView = createLoadingView(context);
            loginButton.addView(loadingView);
        }
        contentView.addView(loginButton);
        return contentView;
    }

    /**
     * Builds the provider text (id 1006) naming the operator that performs authentication. Unlike
     * the logo and button, its top placement is measured from the parent's top, not from below the
     * title bar. The text stays empty when operator is null.
     */
    private TextView createProviderText(Context context, AuthPageConfig config, OperatorType operator) {
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams textViewP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        int marginLeft = config.getProviderOffsetX();
        int marginTop = config.getProviderOffsetY();
        int marginBottom = config.getProviderOffsetBottomY();
        if (config.getProviderOffsetX() != -1) {
            textViewP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            textViewP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            marginLeft = 0;
        }
        if (config.getProviderOffsetBottomY() != -1) {
            textViewP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            marginTop = 0;
        } else {
            textViewP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            marginBottom = 0;
        }
        textViewP.setMargins(dp2px(context, marginLeft),
                dp2px(context, marginTop),
                0,
                dp2px(context, marginBottom));
        textView.setLayoutParams(textViewP);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getProviderTextSize());
        textView.setTextColor(config.getProviderTextColor());
        textView.setId(1006);
        if (operator == OperatorType.OPERATOR_CU) {
            textView.setText("中国联通提供认证服务");
        } else if (operator == OperatorType.OPERATOR_CT) {
            textView.setText("天翼账号提供认证服务");
        } else if (operator == OperatorType.OPERATOR_CM) {
            textView.setText("中国移动提供认证服务");
        }
        if (config.isProviderHidden()) {
            textView.setVisibility(View.GONE);
        }
        textView.getPaint().setFakeBoldText(config.isProviderTextBold());
        return textView;
    }

    /**
     * Sizes and places the window for dialog mode; for example, a 300 × 400 dp dialog at density 2
     * becomes 600 × 800 px. The X offset is applied in both branches. The Y offset is written only
     * for a centred dialog; with bottom gravity, y keeps whatever value it had.
     */
    private void applyWindowLayout(Activity activity, AuthPageConfig config) {
        Window window = activity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            windowLayoutParams.width = dp2px(activity.getApplicationContext(), config.getDialogWidth());
            windowLayoutParams.height = dp2px(activity.getApplicationContext(), config.getDialogHeight());
            windowLayoutParams.x = dp2px(activity, config.getDialogOffsetX());
            if (config.isDialogBottom()) {
                windowLayoutParams.gravity = Gravity.BOTTOM;
            } else {
                windowLayoutParams.gravity = Gravity.CENTER;
                windowLayoutParams.y = dp2px(activity, config.getDialogOffsetY());
            }
            window.setAttributes(windowLayoutParams);
        }
    }

    /**
     * Attaches fixed custom views to the title bar and sends their clicks to each item's own
     * listener. In dialog mode navigationLayout is null, so fixed views are skipped. Each view is
     * first removed from any earlier parent, because a View can have only one parent and addView
     * throws if it already has one. A failure on one item is logged and the loop continues.
     */
    private void addNavCustomViews(final Context context, RelativeLayout navigationLayout, AuthPageConfig config) {
        List<CustomViewItem> customViews = config.getCustomViews();
        for (final CustomViewItem item : customViews) {
            try {
                final View view = item.view;
                if (item.fixed && navigationLayout != null) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.listener != null) {
                                item.listener.onClicked(context, view);
                            }
                        }
                    });
                    ViewParent p = view.getParent();
                    if (p instanceof ViewGroup) {
                        ((ViewGroup) p).removeView(view);
                    }
                    navigationLayout.addView(view);
                }
            } catch (Throwable e) {
                JLogger.error("LoginUIHelper", "addNavCustomView error:" + e);
            }
        }

    }

    /**
     * 应用全局沉浸式效果
     */
    public static void applySystemBarFlags(Window window, boolean fullScreen,
                                           boolean glow, boolean immersive,
                                           boolean statusBarDarkMode,
                                           boolean supportStatusBarDarkMode,
                                           boolean blackStatusBarTextColor,
                                           boolean statusBarTransparent,
                                           int statusBarColor) {
        if (fullScreen) {    //全屏
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Translucent status is cleared first, so the branches below start from an opaque status
        // bar and add it back only where they need it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // By the argument order in initLoginView, glow receives isStatusBarTransparent and
        // immersive receives isNavTransparent. The status bar turns transparent when glow is set,
        // or in the unsupported dark-mode case. From Lollipop on, the colour is set directly; on
        // KitKat the translucent flag is used instead.
        if (glow || (immersive && statusBarDarkMode && !supportStatusBarDarkMode)) {
            //设置状态栏透明
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //需要设置这个flag才能调用setStatusBarColor来设置状态栏颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //设置透明
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //Android 4.4及以上支持
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Outside the transparent case, the status bar takes statusBarColor (the nav colour)
            // in the unsupported dark-mode case. It turns black when statusBarDarkMode is false,
            // and otherwise keeps its current colour.
            if (statusBarDarkMode && !supportStatusBarDarkMode) {
                window.setStatusBarColor(statusBarColor);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else if (!statusBarDarkMode) {
                window.setStatusBarColor(Color.BLACK);
            }
        }
        //设置Status Bar 文字颜色及图标为深色
        int flag = window.getDecorView().getSystemUiVisibility();
        // From Marshmallow on, the light-status-bar bit is set or cleared on the decor view while
        // its other visibility bits are kept. Older versions are left alone.
        if (blackStatusBarTextColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (!blackStatusBarTextColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(flag & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // A transparent navigation bar needs three changes: the translucent flag added in
        // initLoginView is cleared, system bar backgrounds are enabled, and layout-hide-navigation
        // lets content extend beneath the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && statusBarTransparent) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    /**
     * Adds the config's own loading view to the UI layout in a hidden state; showLoading reveals
     * it later. It is detached from any earlier parent first, so a view kept across screens can be
     * attached again.
     */
    private static void addLoadingCustomView(RelativeLayout uiLayout, AuthPageConfig config) {
        try {
            View loadingView = config.getLoadingView();
            if (loadingView != null) {
                ViewParent p = loadingView.getParent();
                if (p instanceof ViewGroup) {
                    ((ViewGroup) p).removeView(loadingView);
                }
                loadingView.setVisibility(View.GONE);
                uiLayout.addView(loadingView);
            }
        } catch (Throwable e) {
            JLogger.error("LoginUIHelper", "addContentCustomLoadingView error:" + e);
        }
    }

    /**
     * Adds every non-fixed custom view to the UI layout and reports its clicks to the
     * LoginListener passed in. That listener is captured here, so a later setListener call doesn't
     * reach views already added. Fixed views are handled by addNavCustomViews.
     */
    private static void addCustomViews(RelativeLayout uiLayout,
                                       AuthPageConfig config, LoginListener listener) {
        List<CustomViewItem> customViews = config.getCustomViews();
        for (final CustomViewItem item : customViews) {
            try {
                final View view = item.view;
                if (!item.fixed) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCustomViewClicked(item);
                            }
                        }
                    });
                    ViewParent p = view.getParent();
                    if (p instanceof ViewGroup) {
                        ((ViewGroup) p).removeView(view);
                    }
                    uiLayout.addView(view);
                }
            } catch (Throwable e) {
                JLogger.error("LoginUIHelper", "addCustomView error:" + e);
            }
        }
    }

    /**
     * Sets a frame taken from a local video as the VideoView's background, which stays visible
     * until rendering starts. http and https sources are skipped and keep their current
     * background. The retriever is released in finally even when reading the frame fails. In that
     * case bitmap stays null and a BitmapDrawable without an image is still set.
     */
    private static void setVideoFrameBackground(VideoView videoView, Context context,
                                                String url, Uri uri) {
        // 本地视频取一帧作为背景
        try {
            if (url.startsWith("http://") ||
                    url.startsWith("https://")) {
                return;
            }
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            Bitmap bitmap = null;
            try {
                try {
                    mmr.setDataSource(context, uri);
                    bitmap = mmr.getFrameAtTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                videoView.setBackground(drawable);
            } else {
                videoView.setBackgroundDrawable(drawable);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays videoPath as a looping background in videoView, and does nothing when the view is null
     * or the path is empty. A placeholder resource covers the view until the first frame renders;
     * if none resolves, a frame from the video is used. The background is cleared at that first
     * frame. Exceptions are printed and swallowed.
     */
    public static void setupVideoView(final VideoView videoView, Context context, String videoPath, String backgroundImgResources) {
        if (videoView != null && !TextUtils.isEmpty(videoPath)) {
            final Context targetContext = context.getApplicationContext();
            try {
                Uri uri = Uri.parse(videoPath);
                videoView.setVideoURI(uri);
                videoView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(backgroundImgResources)) {
                    setVideoFrameBackground(videoView, targetContext, videoPath, uri);
                } else {
                    try {
                        int resId = ActivityUtil.getDrawableId(targetContext, backgroundImgResources);
                        videoView.setBackgroundResource(resId);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        setVideoFrameBackground(videoView, targetContext, videoPath, uri);
                    }
                }
                videoView.start();
                JLogger.debug("LoginUIHelper", "videoView:" + videoView);
                // On completion the video starts again. The info listener set here replaces the
                // one from onPrepared; it only logs and returns false, so it no longer clears the
                // background.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(final MediaPlayer mp) {
                        JLogger.debug("LoginUIHelper", "onCompletion:mp:" + mp);
                        videoView.start();
                        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                JLogger.debug("LoginUIHelper", "onCompletion onInfo:mp:" + mp +
                                        ",what:" + what + ",extra:" + extra);
                                return false;
                            }
                        });
                    }
                });
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        mp.setLooping(true);
                        JLogger.debug("LoginUIHelper", "onPrepared:mp:" + mp);
                        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                JLogger.debug("LoginUIHelper", "onPrepared onInfo:mp:" + mp +
                                        ",what:" + what + ",extra:" + extra);
                                // MEDIA_INFO_VIDEO_RENDERING_START arrives with the first drawn
                                // frame, and clearing the background then lets the video show in
                                // place of the placeholder.
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    videoView.setBackgroundColor(Color.TRANSPARENT);
                                    return true;
                                }
                                return true;
                            }
                        });
                    }
                });
                // Returning true marks the error as handled, so VideoView doesn't run its own
                // error handling or notify a completion listener.
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        JLogger.warn("LoginUIHelper", "onError:mp:" + mp +
                                ",what:" + what + ",extra:" + extra);
                        return true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the privacy text (id 1010) from the opening text, the operator clause, up to two
     * custom clauses with separators, and the closing text. The operator clause is wrapped in
     * book-title marks when configured. buildPrivacySpan then makes the clauses clickable. The
     * text sits below the title bar with the top offset or at the bottom with the bottom offset,
     * the same choice createCheckBox uses to align the box.
     */
    private View createPrivacyView(final Context context, AuthPageConfig config, OperatorType operator) {
        TextView privacyTextView = new TextView(context);
        RelativeLayout.LayoutParams privacyTextP = new RelativeLayout.LayoutParams(dp2px(context, config.getPrivacyTextWidth()), LayoutParams.WRAP_CONTENT);
        int topMargin = config.getPrivacyTopOffsetY();
        int bottomMargin = config.getPrivacyOffsetBottomY();
        // Without a configured text width, a 144 dp right margin is reserved. It is reduced by the
        // X offset, plus 35 more if the checkbox shows. Example: offset 10 with a visible box
        // gives 144 − 45 = 99 dp. With a configured width, the same offset gives 0 − 45 = −45 dp.
        int rightMargin = config.getPrivacyTextWidth() <= 0 ? 144 : 0;
        if (config.getPrivacyTopOffsetY() != -1) {
            privacyTextP.addRule(RelativeLayout.BELOW, 1002);
            bottomMargin = 0;
        } else {
            privacyTextP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            topMargin = 0;
        }
        if (config.getPrivacyOffsetX() == -1) {
            privacyTextP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            if (!config.isCheckboxHidden()) {
                rightMargin -= (config.getPrivacyOffsetX() + 35);
                privacyTextP.addRule(RelativeLayout.RIGHT_OF, 1009);
            } else {
                rightMargin -= config.getPrivacyOffsetX();
                privacyTextP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        }
        // The left margin is the X offset only when the checkbox is hidden. With a visible box the
        // text sits 5 dp to its right, and the offset is applied to the box instead.
        int left = config.isCheckboxHidden() ? config.getPrivacyOffsetX() : 5;
        privacyTextP.setMargins(dp2px(context, left), dp2px(context, topMargin), dp2px(context, rightMargin), dp2px(context, bottomMargin));
        privacyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getPrivacyTextSize());
        privacyTextView.setLayoutParams(privacyTextP);
        privacyTextView.setTextColor(config.getPrivacyBaseColor());
        privacyTextView.getPaint().setUnderlineText(config.isPrivacyUnderline());
        privacyTextView.setId(1010);
        String agreement = "";
        agreement += config.getPrivacyTextStart();
        StringBuilder carrier = new StringBuilder();
        if (operator == OperatorType.OPERATOR_CT) {
            carrier.append("天翼账号服务与隐私协议");
        } else if (operator == OperatorType.OPERATOR_CU) {
            carrier.append("联通统一认证服务条款");
        } else if (operator == OperatorType.OPERATOR_CM) {
            carrier.append("中国移动认证服务条款");
        }
        if (config.isPrivacyWithBookMark()) {
            carrier.insert(0, "《").append("》");
        }
        agreement += carrier;
        // The clause pieces added here must match the order and separators that buildPrivacySpan
        // walks. A lone second clause is preceded by separator1.
        if (!TextUtils.isEmpty(config.getClauseName1()) && !TextUtils.isEmpty(config.getClauseName2())) {
            agreement += config.getPrivacySeparator1() + config.getClauseName1() +
                    config.getPrivacySeparator2() + config.getClauseName2();
        } else if (!TextUtils.isEmpty(config.getClauseName1())) {
            agreement += config.getPrivacySeparator1() + config.getClauseName1();
        } else if (!TextUtils.isEmpty(config.getClauseName2())) {
            agreement += config.getPrivacySeparator1() + config.getClauseName2();
        }
        // Holds the operator's fixed agreement page, opened when the operator clause is tapped. It
        // stays empty for a null operator.
        String privacy = "";
        if (operator == OperatorType.OPERATOR_CU) {
            privacy = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
        } else if (operator == OperatorType.OPERATOR_CT) {
            privacy = "https://ctaccount.21cn.com/agreementList.html?hidetop=true&appKey=";
        } else if (operator == OperatorType.OPERATOR_CM) {
            privacy = "https://wap.cmpassport.com/resources/html/contract.html";
        }
        agreement += config.getPrivacyTextEnd();
        // One translucent full-screen dialog is shared by every clause in this text. Its key
        // listener dismisses it on the first back press but returns false, so the dialog's default
        // key handling still receives the event.
        final AuthDialog dialog = new AuthDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        SpannableString privacyText = buildPrivacySpan(config, operator, agreement, privacy, dialog);
        privacyTextView.setText(privacyText);
        privacyTextView.setLineSpacing(8f, 1f);
        // A transparent highlight stops a tapped clause from flashing a selection colour.
        privacyTextView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the clauses
        // would not respond.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        if (config.isPrivacyTextGravityCenter()) {
            privacyTextView.setGravity(Gravity.CENTER);
        } else {
            privacyTextView.setGravity(Gravity.CENTER_VERTICAL);
        }
        privacyTextView.getPaint().setFakeBoldText(config.isPrivacyTextBold());
        return privacyTextView;
    }

    /**
     * Builds the title text (id 1005) from the title passed to the constructor. It is placed like
     * the logo: left offset or centred, bottom offset or below the title bar.
     */
    private TextView createTitleView(Context context) {
        TextView phoneTextView = new TextView(context);
        RelativeLayout.LayoutParams phoneTextViewP = new RelativeLayout.LayoutParams(dp2px(context, config.getTitleViewWidth()),
                dp2px(context, config.getTitleViewHeight()));
        int phoneViewMarginLeft = config.getTitleViewOffsetX();
        int phoneViewMarginTop = config.getTitleViewOffsetY();
        int phoneViewMarginBottom = config.getTitleViewOffsetBottomY();
        if (config.getTitleViewOffsetX() != -1) {
            phoneTextViewP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            phoneTextViewP.addRule(RelativeLayout.CENTER_HORIZONTAL);
            phoneViewMarginLeft = 0;
        }
        if (config.getTitleViewOffsetBottomY() != -1) {
            phoneTextViewP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            phoneViewMarginTop = 0;
        } else {
            phoneTextViewP.addRule(RelativeLayout.BELOW, 1002);
            phoneViewMarginBottom = 0;
        }
        phoneTextViewP.setMargins(dp2px(context, phoneViewMarginLeft),
                dp2px(context, phoneViewMarginTop),
                0,
                dp2px(context, phoneViewMarginBottom));
        phoneTextView.setGravity(Gravity.CENTER);
        phoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getTitleViewTextSize());
        phoneTextView.setText(title);
        phoneTextView.setId(1005);
        phoneTextView.setTextColor(config.getTitleViewTextColor());
        phoneTextView.setLayoutParams(phoneTextViewP);
        phoneTextView.getPaint().setFakeBoldText(config.isTitleViewTextBold());
        return phoneTextView;
    }

    /**
     * Creates the built-in indicator hidden, centred vertically and 12 dp in from the login
     * button's right edge, beside the centred label.
     */
    private LoadingView createLoadingView(Context context) {
        LoadingView loadingView = new LoadingView(context);
        loadingView.setBackgroundResource(ActivityUtil.getDrawableId(context, "umcsdk_load_dot_white"));
        loadingView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.rightMargin = dp2px(context, 12);
        loadingView.setLayoutParams(lp);
        return loadingView;
    }

    /**
     * Used in full-screen mode: removes the window background drawable and resets the window to
     * match-parent size, zero offsets and centre gravity.
     */
    private void setFullScreenWindow(Activity activity) {
        activity.getWindow().setBackgroundDrawable(null);
        Window window = activity.getWindow();
        if (window != null) {
            WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
            windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayoutParams.x = 0;
            windowLayoutParams.y = 0;
            windowLayoutParams.gravity = Gravity.CENTER;
            window.setAttributes(windowLayoutParams);
        }
    }

    public AuthPageConfig getConfig() {
        return config;
    }

    /**
     * Shows a prompt to accept the terms only when the config allows login with the box unchecked.
     * A configured privacy check tip replaces the default short toast. In any other mode, and for
     * a null context, nothing is shown.
     */
    public void showAgreementPrompt(Context context) {
        if (context != null) {
            if (config.isLoginEnabledWhenUnchecked() && config.getPrivacyCheckTip() == null) {
                Toast.makeText(context.getApplicationContext(), "请点击同意协议", Toast.LENGTH_SHORT).show();
            } else if (config.isLoginEnabledWhenUnchecked() && config.getPrivacyCheckTip() != null) {
                config.getPrivacyCheckTip().show();
            }
        }
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps loginDisabled in step with the button, so later checkbox toggles respect it. This
     * needs initLoginView to have built loginButton first.
     */
    public void setLoginEnabled(boolean loginEnabled) {
        this.loginDisabled = !loginEnabled;
        loginButton.setEnabled(loginEnabled);
    }

    /**
     * Builds the whole screen into the Activity. It returns false if building the views after
     * setContentView threw; background failures are only printed. Background priority is a video
     * path, then a GIF, then a background image, then white.
     */
    public boolean initLoginView(Activity activity) {
        boolean built = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent navigation is set here, and applySystemBarFlags clears it again when the
            // navigation bar is made transparent.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        //设置全局状态栏样式
        applySystemBarFlags(activity.getWindow(), config.isStatusBarHidden(), config.isStatusBarTransparent(),
                config.isNavTransparent(), config.isStatusBarColorWithNav(),
                config.isDialogMode(), config.isStatusBarDarkMode(),
                config.isNavigationBarTransparent(),
                config.getNavColor());
        // The root layout becomes the Activity's content view. Video or GIF backgrounds are added
        // to it first, so every later child draws on top of them.
        rootLayout = new RelativeLayout(activity);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        boolean rootLayoutAdded = false;
        try {
            String videoUrl = config.getVideoPath();
            if (!TextUtils.isEmpty(videoUrl)) {
                videoView = new VideoView(activity.getApplicationContext());
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                setupVideoView(videoView, activity.getApplicationContext(), videoUrl, config.getVideoPlaceholderImage());
                rootLayout.addView(videoView);
                rootLayoutAdded = true;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            String gifName = config.getGifName();
            // A GIF is used only when no video was added.
            if (!rootLayoutAdded && !TextUtils.isEmpty(gifName)) {
                GifView gifView = new GifView(activity.getApplicationContext());
                int resId = ActivityUtil.getDrawableId(activity, gifName);
                gifView.setGifImage(resId);
                gifView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                rootLayout.addView(gifView);
                rootLayoutAdded = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            String bgImgName = config.getBackgroundImage();
            // The else branch also covers screens where a video or GIF was added, so those get
            // white behind them.
            if (!rootLayoutAdded && !TextUtils.isEmpty(bgImgName)) {
                int imgId = ActivityUtil.getDrawableId(activity, bgImgName);
                rootLayout.setBackgroundResource(imgId);
            } else {
                rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        } catch (Throwable e) {
            rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        activity.setContentView(rootLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // fitsSystemWindows lets the root apply padding for the system bars, and the later
            // children are laid out inside that padding.
            rootLayout.setFitsSystemWindows(true);
        }
        rootLayout.setClipToPadding(true);
        try {
            //设置自定义布局内容
            RelativeLayout navigationLayout = null;
            // In full-screen mode the title bar is created with the login click listener. Dialog
            // mode has no title bar: navigationLayout stays null and the window is resized
            // instead.
            if (!config.isDialogMode()) {
                setFullScreenWindow(activity);
                navigationLayout = createTitleBar(activity, config, loginClickListener);
                rootLayout.addView(navigationLayout);
            } else {
                applyWindowLayout(activity, config);
            }
            RelativeLayout uiLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams uiLayoutP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // The UI layout sits below the title bar. In dialog mode no view has id 1002, so the
            // rule has no anchor and the layout starts at the top.
            uiLayoutP.addRule(RelativeLayout.BELOW, 1002);
            uiLayout.setLayoutParams(uiLayoutP);
            rootLayout.addView(uiLayout);
            addNavCustomViews(activity, navigationLayout, config);
            // Custom views go in first, so the built-in views added after them draw on top where
            // they overlap.
            addCustomViews(uiLayout, config, listener);
            // 加载Logo图片
            uiLayout.addView(createLogoView(activity, config));
            // 加载loginButton
            uiLayout.addView(createContentLayout(activity, loginDisabled));
            // 加载协议文字及checkbox
            uiLayout.addView(createPrivacyView(activity, config, operator));
            // The checkbox's layout rules anchor to the privacy text added just before it. The
            // listener below keeps the login button, the box image and the caller's listener in
            // step on every later toggle.
            uiLayout.addView(createCheckBox(activity, checkedByDefault, config, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    int checkId;
                    Context context = compoundButton.getContext();
                    if (isChecked) {
                        // Checking re-enables login only when the config links login to the box
                        // and loginDisabled isn't blocking it.
                        if (!config.isLoginEnabledWhenUnchecked() && !loginDisabled) {
                            loginButton.setEnabled(true);
                        }
                        try {
                            checkId = ActivityUtil.getDrawableId(context, config.getCheckedImage());
                        } catch (Exception ex) {
                            checkId = ActivityUtil.getDrawableId(context, "umcsdk_check_image");
                        }
                        // Event codes 6 and 7 report checked and unchecked.
                        PageEventSender.sendPageEvent(6, "checkbox checked.");
                    } else {
                        // Unchecking disables login unless the config lets users log in without
                        // agreeing; showAgreementPrompt acts only in that mode.
                        if (!config.isLoginEnabledWhenUnchecked()) {
                            loginButton.setEnabled(false);
                        }
                        try {
                            checkId = ActivityUtil.getDrawableId(context, config.getUncheckedImage());
                        } catch (Exception ex) {
                            checkId = ActivityUtil.getDrawableId(context, "umcsdk_uncheck_image");
                        }
                        PageEventSender.sendPageEvent(7, "checkbox unchecked.");
                    }
                    compoundButton.setBackgroundResource(checkId);
                    // The caller's listener runs after the box drawable and the button state have
                    // been updated.
                    if (checkedChangeListener != null) {
                        checkedChangeListener.onCheckedChanged(compoundButton, isChecked);
                    }
                }

            }));
            // The custom loading view is added last, so once shown it lies above everything else
            // in the UI layout.
            addLoadingCustomView(uiLayout, config);
        } catch (Throwable e) {
            // Any failure while building the views ends here, for example a missing app icon in
            // createLogoView, and the method returns false. Views added before the failure stay in
            // place.
            JLogger.error("LoginUIHelper", "UI资源加载异常 :" + e.getMessage());
            built = false;
        }
        return built;
    }

    /**
     * Detaches every custom view from its parent, whether the title bar or the UI layout, so the
     * same view objects can be added to a later screen. It then empties the root layout. If an
     * error happens partway it is logged, the remaining custom views stay attached, and the root
     * is still cleared.
     */
    public void removeCustomViews() {
        List<CustomViewItem> customViewItems = config.getCustomViews();
        try {
            for (int i = 0; i < customViewItems.size(); i++) {
                CustomViewItem customViewItem = customViewItems.get(i);
                ViewParent p = customViewItem.view.getParent();
                if (p instanceof ViewGroup) {
                    ((ViewGroup) p).removeView(customViewItem.view);
                }
            }
        } catch (Throwable e) {
            JLogger.error("LoginUIHelper", "removeCustomView error:" + e);
        }
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
    }

    /**
     * stopPlayback stops and releases the player instead of just pausing it. Nothing happens when
     * no video was configured.
     */
    public void pauseVideo(Activity activity) {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Shows the built-in indicator, or the config's custom loading view with its optional
     * animation. It makes the login button unclickable so it can't be tapped again while loading.
     * Needs initLoginView to have run.
     */
    public void showLoading() {
        if (loadingView != null) {
            loadingView.startLoading();
        } else {
            View loadingView = config.getLoadingView();
            Animation loadingViewAnimation = config.getLoadingAnimation();
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                if (loadingViewAnimation != null) {
                    loadingView.startAnimation(loadingViewAnimation);
                }
            }
        }
        loginButton.setClickable(false);
    }

    /**
     * Starts the same VideoView again; does nothing when no video was configured.
     */
    public void resumeVideo(Activity activity) {
        if (videoView != null) {
            videoView.start();
        }
    }

    /**
     * Reverses showLoading: hides whichever indicator is in use, clears its animation and makes
     * the login button clickable again.
     */
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
        } else {
            View loadingView = config.getLoadingView();
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
            }
        }
        loginButton.setClickable(true);
    }

    /**
     * Works like hideLoading, but restores the button's clickability only when some loading view
     * exists. With neither a built-in nor a custom view, clickability is left as it is.
     */
    public void resetLoadingState() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loginButton.setClickable(true);
        } else {
            View loadingView = config.getLoadingView();
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
                loginButton.setClickable(true);
            }
        }
    }

    /**
     * An ImageView that shows the loading drawable and plays one animation loaded when it is
     * constructed.
     */
    static class LoadingView extends ImageView {
        private Animation animation = null;

        public LoadingView(Context context) {
            super(context);
            initAnimation(context);
        }

        /**
         * Visibility and animation change together here and in stopLoading, so the indicator is
         * shown exactly while its animation is meant to run.
         */
        public void startLoading() {
            setVisibility(View.VISIBLE);
            startAnimation(animation);
        }

        protected void initAnimation(Context context) {
            // The linear interpolator makes the animation run at a constant rate instead of the
            // default easing.
            animation = AnimationUtils.loadAnimation(context, ActivityUtil.getAnimId(context, "umcsdk_anim_loading"));
            animation.setInterpolator(new LinearInterpolator());
        }

        public void stopLoading() {
            setVisibility(View.GONE);
            clearAnimation();
        }
    }

    /**
     * The operator chooses the clause name in the privacy text, the agreement page it opens, the
     * dialog title and the provider text.
     */
    public enum OperatorType {
        OPERATOR_CU,
        OPERATOR_CT,
        OPERATOR_CM
    }
}
