/*
 * Collects display settings (colors, texts, sizes, offsets, visibility flags, image names, views)
 * through a chainable nested Builder whose fields carry the defaults. Each setter stores one or a
 * few values and returns the builder; some normalize input, mapping null text to empty strings or
 * emptying both halves of a name/URL or image pair when either half is missing. build() passes the
 * builder to a private constructor that copies its fields into a new config, which is read back
 * through getters whose names often differ from the setters behind them. Only createTime changes
 * after construction, and a builder shares its custom-view list with every config it builds.
 */
package cn.jiguang.verifysdk.authpage;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.custom.CustomViewItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Instances come only from Builder.build(), since the constructor is private. Apart from
 * setCreateTime, nothing changes a built instance's stored values, but views, the animation, the
 * toast and the custom-view list are held by reference and can still change through those objects.
 */
public class AuthPageConfig {
    /**
     * Initial values written on these instance fields never survive construction: the constructor
     * overwrites every field except createTime with the matching Builder field, so a default must
     * be changed in Builder to take effect. For example, primaryColor starts here at -1 but ends
     * up equal to Builder.primaryColor, whether or not setNavColor was called.
     */
    private String brandText = null;
    private boolean brandUnderline;
    private View brandView;
    private boolean brandHidden;
    private int brandColor;
    private int brandTextColor;

    /**
     * Not copied from the builder; it is 0 until setCreateTime stamps the built instance, and
     * getCreateTime returns the last value stored.
     */
    private long createTime;
    private boolean dialogMode = false;
    private int dialogX = 300;
    private int dialogY = 500;
    private int dialogWidth = 0;
    private int dialogHeight = 0;
    private boolean dialogBottom = false;
    private int navTopMargin = -1;
    private String hintText = null;
    private String hintSubText = null;
    private boolean hintBold = false;
    private boolean hintHidden = false;
    private boolean hintUnderline = false;
    private boolean dialogCancelable = false;
    private boolean dialogAnimated = false;
    private boolean dialogFullScreen = false;
    /**
     * Kept as a Number so any numeric type may be supplied; getTitleViewTextSize converts with
     * floatValue, so the default Integer 18 reads as 18.0f and a Double 16.5 reads as 16.5f.
     */
    private Number numberTextSize;
    private Number navTitleTextSize;
    private boolean statusBarTransparent = true;
    private boolean statusBarDark = true;
    /**
     * Set by setPrivacyState, false by default, and fixed once the config is built.
     */
    private boolean checkBoxChecked;
    /**
     * Four privacy offsets with similar names are independent: privacyMarginTop comes from
     * setPrivacyTopOffsetY, privacyMarginBottom from setPrivacyMarginBottom, privacyBottomMargin
     * from setPrivacyOffsetY, and privacyTopMargin below from setPrivacyTopMargin. Changing one
     * never updates another.
     */
    private int privacyMarginTop;
    private int privacyMarginBottom;
    private int privacyBottomMargin;
    private int primaryColor = -1;
    private int loginTextColor = -1;
    /**
     * logoTopMargin is set by setLogoOffsetY and read through getLogoOffsetY, while logoOffsetX
     * and logoOffsetBottomY have their own setters; logoWidth and logoHeight both default to 70 in
     * the builder and are set separately.
     */
    private int logoWidth = -1;
    private int logoHeight = -1;
    private int logoTopMargin = -1;
    private int numberTopMargin = -1;
    private int sloganTopMargin = -1;
    private int numberTextColor = -1;
    private int sloganTextColor = -1;
    /**
     * Defaults to 30 in the builder; written by setLogBtnHeight and read through
     * getLoginBtnHeight.
     */
    private int loginBtnHeight = -1;
    /**
     * privacyColor and privacyHighlightColor are always written together by setAppPrivacyColor and
     * read through getPrivacyBaseColor and getPrivacyClauseColor; protocolColor has its own setter
     * and getter and does not follow them.
     */
    private int privacyColor;
    private int privacyHighlightColor = -1;
    private int protocolColor = -1;
    private int privacyTopMargin;
    /**
     * One of two separate checkbox image pairs: this one is written only by setCheckImages and
     * stays null unless that method ran, while checkImageName and uncheckImageName come from
     * setCheckedImgPath and setUncheckedImgPath and start from non-null builder defaults.
     */
    private String checkedImageName = null;
    private String uncheckedImageName = null;
    private String privacyPrefix;
    private String privacySuffix;
    /**
     * Written only by setAppPrivacyOne, which always sets both together, so the pair is both null,
     * both empty, or both the caller's non-empty strings; a name without a URL cannot occur.
     */
    private String protocolName = null;
    private String protocolUrl = null;
    private String navTitle;
    private String navRightText;
    /**
     * Set by setLogBtnText and read through getLoginBtnText; the setter replaces the builder's
     * default text even when given null.
     */
    private String loginText;
    /**
     * Holds the builder's default resource name unless setNavReturnImgPath replaced it; read
     * through getNavReturnImage.
     */
    private String returnBgName;
    private boolean logoHidden;
    private String sloganText;
    /**
     * Read through getLoginBtnImage; setLogBtnImgPath overwrites the builder default outright,
     * including with null.
     */
    private String loginBtnBgName;
    private String uncheckImageName;
    private String checkImageName;
    private boolean navHidden;
    /**
     * The same list object the builder holds, not a copy: addCustomView calls on that builder
     * after build() still show up here, and every config built from one builder sees the same
     * items.
     */
    private List<CustomViewItem> customViews;
    private boolean sloganBold;
    private boolean loginBtnBold;
    /**
     * Each login-button value has exactly one setter and one getter, and none is range-checked, so
     * a negative or zero size given to the builder is handed unchanged to whatever reads the
     * getter.
     */
    private int loginBtnWidth;
    private int loginBtnTopMargin;
    private int loginBtnTextSize;
    private int loginBtnMarginBottom;
    private int loginBtnMarginLeft;
    private boolean loginBtnShadow;
    /**
     * checkBoxWidth, checkBoxHeight and checkboxSize are separate values: the first two come from
     * setCheckBoxWidth and setCheckBoxHeight, the last from setPrivacyCheckboxSize with a builder
     * default of 15.
     */
    private int checkBoxWidth;
    private int checkBoxHeight;
    private int checkBoxMarginTop;
    private int checkBoxMarginLeft;
    private boolean checkBoxAnimated;
    private boolean brandBold;
    private Toast toast;
    private boolean toastEnabled;
    private boolean privacyBold;
    private int navBackWidth;
    private int navBackHeight;
    private int navLeftMargin;
    private int navRightMargin;
    private int navBottomMargin;
    /**
     * navBarHeight defaults to 300 and navTitleHeight to 36 in the builder; neither is derived
     * from the other.
     */
    private int navBarHeight;
    private int navTitleHeight;
    private boolean privacyUnderline;
    private boolean navBackHidden;
    private boolean navRightHidden;
    /**
     * The four privacy text parts map, in setPrivacyText argument order, to getPrivacyTextStart,
     * getPrivacySeparator1, getPrivacySeparator2 and getPrivacyTextEnd.
     */
    private String privacyHead;
    private String privacyConjunction;
    private String privacyMid;
    private String privacyTail;
    /**
     * Written by setPrivacyCheckboxHidden and read through isCheckboxHidden.
     */
    private boolean checkBoxHidden;
    private int privacyGravity;
    /**
     * Written by setLoginBtnClickable and read through isLoginEnabledWhenUnchecked.
     */
    private boolean loginBtnClickable;
    private boolean privacyHidden;
    private int privacyLineSpacing;
    private boolean privacyShadow;
    private int privacyPaddingTop;
    private boolean privacyHighlight;
    private boolean privacyClickable;
    private boolean privacyBoldText;
    /**
     * Written only by setLoadingView, which has already set the view to GONE, so it arrives here
     * hidden; loadingAnim is whatever animation came with the same call, possibly null.
     */
    private View loadingView;
    private Animation loadingAnim;
    /**
     * Like privacyGravity, holds an android.view.Gravity value, defaulting to Gravity.CENTER in
     * the builder; setBrandGravity stores any int unchecked.
     */
    private int brandGravity;
    private int brandHeight;
    private String backgroundImage;
    private String gifName;
    private String videoPath;
    private String videoPlaceholderImage;
    private boolean statusBarColorWithNav;
    private boolean statusBarHidden;
    private boolean navigationBarTransparent;
    private int navTextColor;
    private boolean navTextBold;
    private boolean navTransparent;
    private String logoImage;
    private int logoOffsetX;
    private int logoOffsetBottomY;
    private int titleViewOffsetX;
    private int titleViewOffsetBottomY;
    private int titleViewWidth;
    private int titleViewHeight;
    private boolean titleViewTextBold;
    /**
     * The second clause pair obeys the same both-or-neither rule via setAppPrivacyTwo;
     * clauseTitle1 and clauseTitle2 are set separately, stored unchanged and may be null or empty.
     */
    private String clauseName2;
    private String clauseUrl2;
    private String clauseTitle1;
    private String clauseTitle2;
    private int privacyOffsetX;
    private boolean privacyTextGravityCenter;
    private int privacyTextSize;
    private int privacyTextWidth;
    private int checkboxSize;
    private boolean privacyWithBookMark;
    private boolean checkboxCenterVertical;
    /**
     * These privacy-prefixed bar values are independent of the main ones: privacyNavColor starts
     * from the same builder literal as primaryColor, but calling setNavColor does not change it.
     */
    private int privacyNavColor;
    private int privacyNavTitleTextColor;
    private int privacyNavTitleTextSize;
    private boolean privacyStatusBarColorWithNav;
    private boolean privacyStatusBarDarkMode;
    private boolean privacyStatusBarTransparent;
    private boolean privacyStatusBarHidden;
    private boolean privacyVirtualButtonTransparent;
    /**
     * Written by setSloganOffsetX, setSloganBottomOffsetY, setSloganTextSize and setSloganHidden,
     * and read through getProviderOffsetX, getProviderOffsetBottomY, getProviderTextSize and
     * isProviderHidden; sloganTopMargin, by contrast, is read through getProviderOffsetY.
     */
    private int providerOffsetX;
    private int providerOffsetBottomY;
    private int providerTextSize;
    private boolean providerHidden;
    private boolean needStartAnim;
    private boolean needCloseAnim;

    /**
     * Copies the builder field by field; a field added to both classes must also be assigned here,
     * or the config keeps its own initializer or Java default instead of the builder's value, with
     * no error at compile or run time.
     */
    private AuthPageConfig(Builder builder) {
        primaryColor = builder.primaryColor;
        loginText = builder.loginText;
        loginTextColor = builder.loginTextColor;
        returnBgName = builder.returnBgName;
        logoWidth = builder.logoWidth;
        logoHeight = builder.logoHeight;
        logoTopMargin = builder.logoTopMargin;
        logoHidden = builder.logoHidden;
        numberTextColor = builder.numberTextColor;
        numberTopMargin = builder.numberTopMargin;
        sloganText = builder.sloganText;
        sloganTopMargin = builder.sloganTopMargin;
        sloganTextColor = builder.sloganTextColor;
        loginBtnBgName = builder.loginBtnBgName;
        uncheckImageName = builder.uncheckImageName;
        checkImageName = builder.checkImageName;
        loginBtnHeight = builder.loginBtnHeight;
        checkedImageName = builder.checkedImageName;
        uncheckedImageName = builder.uncheckedImageName;
        privacyColor = builder.privacyColor;
        privacyHighlightColor = builder.privacyHighlightColor;
        protocolName = builder.protocolName;
        protocolUrl = builder.protocolUrl;
        privacyTopMargin = builder.privacyTopMargin;
        protocolColor = builder.protocolColor;
        navTitle = builder.navTitle;
        navRightText = builder.navRightText;
        privacyPrefix = builder.privacyPrefix;
        privacySuffix = builder.privacySuffix;
        navHidden = builder.navHidden;
        numberTextSize = builder.numberTextSize;
        checkBoxChecked = builder.checkBoxChecked;
        dialogMode = builder.dialogMode;
        dialogX = builder.dialogX;
        dialogY = builder.dialogY;
        dialogWidth = builder.dialogWidth;
        dialogHeight = builder.dialogHeight;
        dialogBottom = builder.dialogBottom;
        navTopMargin = builder.navTopMargin;
        navBackWidth = builder.navBackWidth;
        navBackHeight = builder.navBackHeight;
        navLeftMargin = builder.navLeftMargin;
        navRightMargin = builder.navRightMargin;
        navBottomMargin = builder.navBottomMargin;
        navBarHeight = builder.navBarHeight;
        navTitleHeight = builder.navTitleHeight;
        navTitleTextSize = builder.navTitleTextSize;
        navBackHidden = builder.navBackHidden;
        navRightHidden = builder.navRightHidden;
        privacyHead = builder.privacyHead;
        privacyConjunction = builder.privacyConjunction;
        privacyMid = builder.privacyMid;
        privacyTail = builder.privacyTail;
        checkBoxHidden = builder.checkBoxHidden;
        sloganBold = builder.sloganBold;
        loginBtnBold = builder.loginBtnBold;
        privacyHidden = builder.privacyHidden;
        privacyGravity = builder.privacyGravity;
        loginBtnClickable = builder.loginBtnClickable;
        loginBtnWidth = builder.loginBtnWidth;
        loginBtnTopMargin = builder.loginBtnTopMargin;
        loginBtnTextSize = builder.loginBtnTextSize;
        loginBtnMarginLeft = builder.loginBtnMarginLeft;
        loginBtnMarginBottom = builder.loginBtnMarginBottom;
        loginBtnShadow = builder.loginBtnShadow;
        checkBoxWidth = builder.checkBoxWidth;
        checkBoxHeight = builder.checkBoxHeight;
        checkBoxMarginTop = builder.checkBoxMarginTop;
        checkBoxMarginLeft = builder.checkBoxMarginLeft;
        checkBoxAnimated = builder.checkBoxAnimated;
        privacyMarginTop = builder.privacyMarginTop;
        privacyBottomMargin = builder.privacyBottomMargin;
        privacyMarginBottom = builder.privacyMarginBottom;
        privacyShadow = builder.privacyShadow;
        privacyLineSpacing = builder.privacyLineSpacing;
        privacyBoldText = builder.privacyBoldText;
        privacyPaddingTop = builder.privacyPaddingTop;
        privacyHighlight = builder.privacyHighlight;
        privacyClickable = builder.privacyClickable;
        loadingView = builder.loadingView;
        brandColor = builder.brandColor;
        brandTextColor = builder.brandTextColor;
        brandHidden = builder.brandHidden;
        brandGravity = builder.brandGravity;
        brandView = builder.brandView;
        privacyUnderline = builder.privacyUnderline;
        privacyBold = builder.privacyBold;
        loadingAnim = builder.loadingAnim;
        brandText = builder.brandText;
        brandHeight = builder.brandHeight;
        brandBold = builder.brandBold;
        brandUnderline = builder.brandUnderline;
        toast = builder.toast;
        toastEnabled = builder.toastEnabled;
        hintText = builder.hintText;
        hintSubText = builder.hintSubText;
        hintBold = builder.hintBold;
        hintHidden = builder.hintHidden;
        hintUnderline = builder.hintUnderline;
        dialogCancelable = builder.dialogCancelable;
        dialogAnimated = builder.dialogAnimated;
        dialogFullScreen = builder.dialogFullScreen;
        statusBarTransparent = builder.statusBarTransparent;
        statusBarDark = builder.statusBarDark;
        customViews = builder.customViews;
        backgroundImage = builder.backgroundImage;
        gifName = builder.gifName;
        videoPath = builder.videoPath;
        videoPlaceholderImage = builder.videoPlaceholderImage;
        statusBarColorWithNav = builder.statusBarColorWithNav;
        statusBarHidden = builder.statusBarHidden;
        navigationBarTransparent = builder.navigationBarTransparent;
        navTextColor = builder.navTextColor;
        navTextBold = builder.navTextBold;
        navTransparent = builder.navTransparent;
        logoImage = builder.logoImage;
        logoOffsetX = builder.logoOffsetX;
        logoOffsetBottomY = builder.logoOffsetBottomY;
        titleViewOffsetX = builder.titleViewOffsetX;
        titleViewOffsetBottomY = builder.titleViewOffsetBottomY;
        titleViewWidth = builder.titleViewWidth;
        titleViewHeight = builder.titleViewHeight;
        titleViewTextBold = builder.titleViewTextBold;
        clauseName2 = builder.clauseName2;
        clauseUrl2 = builder.clauseUrl2;
        clauseTitle1 = builder.clauseTitle1;
        clauseTitle2 = builder.clauseTitle2;
        privacyOffsetX = builder.privacyOffsetX;
        privacyTextGravityCenter = builder.privacyTextGravityCenter;
        privacyTextSize = builder.privacyTextSize;
        privacyTextWidth = builder.privacyTextWidth;
        checkboxSize = builder.checkboxSize;
        privacyWithBookMark = builder.privacyWithBookMark;
        checkboxCenterVertical = builder.checkboxCenterVertical;
        privacyNavColor = builder.privacyNavColor;
        privacyNavTitleTextColor = builder.privacyNavTitleTextColor;
        privacyNavTitleTextSize = builder.privacyNavTitleTextSize;
        privacyStatusBarColorWithNav = builder.privacyStatusBarColorWithNav;
        privacyStatusBarDarkMode = builder.privacyStatusBarDarkMode;
        privacyStatusBarTransparent = builder.privacyStatusBarTransparent;
        privacyStatusBarHidden = builder.privacyStatusBarHidden;
        privacyVirtualButtonTransparent = builder.privacyVirtualButtonTransparent;
        providerOffsetX = builder.providerOffsetX;
        providerOffsetBottomY = builder.providerOffsetBottomY;
        providerTextSize = builder.providerTextSize;
        providerHidden = builder.providerHidden;
        needStartAnim = builder.needStartAnim;
        needCloseAnim = builder.needCloseAnim;
    }

    /**
     * Null unless setPrivacyAffixes was called, since the builder gives prefix and suffix no
     * default.
     */
    public String getPrivacyPrefix() {
        return privacyPrefix;
    }

    public String getPrivacySuffix() {
        return privacySuffix;
    }

    /**
     * Null unless setNavRightText stored a value; the builder provides no default text.
     */
    public String getNavRightText() {
        return navRightText;
    }

    /**
     * Hands out the shared list itself, so adding or removing items here changes what the builder
     * and any other config built from it see; items keep insertion order, with fixed and non-fixed
     * entries mixed.
     */
    public List<CustomViewItem> getCustomViews() {
        return customViews;
    }

    public boolean isNavHidden() {
        return navHidden;
    }

    /**
     * Unboxes the stored Number. If setNumberSize was given null, the call to build() succeeds
     * but this getter throws NullPointerException.
     */
    public float getTitleViewTextSize() {
        // Reads the value stored by setNumberSize; with the builder default it returns 18.0f.
        return numberTextSize.floatValue();
    }

    public boolean isCheckBoxChecked() {
        return checkBoxChecked;
    }

    /**
     * True only after Builder.setDialogTheme ran; no other setter writes this flag, so a builder
     * cannot be switched back out of dialog mode.
     */
    public boolean isDialogMode() {
        return dialogMode;
    }

    /**
     * When setDialogTheme was never called the offsets stay 300 and 500 and the width and height
     * 0, even though dialog mode is then off.
     */
    public int getDialogOffsetX() {
        return dialogX;
    }

    public int getDialogOffsetY() {
        return dialogY;
    }

    public int getDialogWidth() {
        return dialogWidth;
    }

    public int getDialogHeight() {
        return dialogHeight;
    }

    public boolean isDialogBottom() {
        return dialogBottom;
    }

    /**
     * Returns navTopMargin, the value passed to setNavReturnBtnOffsetY.
     */
    public int getNavReturnOffsetY() {
        return navTopMargin;
    }

    /**
     * Returns the value from setNavReturnBtnWidth; getNavReturnHeight pairs with
     * setNavReturnBtnHeight in the same way.
     */
    public int getNavReturnWidth() {
        return navBackWidth;
    }

    public int getNavReturnHeight() {
        return navBackHeight;
    }

    /**
     * Returns navLeftMargin from setNavReturnBtnOffsetX; getNavReturnOffsetRightX returns
     * navRightMargin from setNavReturnBtnRightOffsetX.
     */
    public int getNavReturnOffsetX() {
        return navLeftMargin;
    }

    public int getNavReturnOffsetRightX() {
        return navRightMargin;
    }

    public int getNavBottomMargin() {
        return navBottomMargin;
    }

    public int getNavBarHeight() {
        return navBarHeight;
    }

    public int getNavTitleHeight() {
        return navTitleHeight;
    }

    /**
     * setNavTextSize only takes an int, so this Number is always a boxed Integer and never null;
     * the default 15 reads as 15.0f.
     */
    public float getNavTextSize() {
        return navTitleTextSize.floatValue();
    }

    public boolean isNavReturnHidden() {
        return navBackHidden;
    }

    public boolean isNavRightHidden() {
        return navRightHidden;
    }

    /**
     * Non-null once setPrivacyText has run, because that setter maps null to "". Before that, it
     * is the builder default.
     */
    public String getPrivacyTextStart() {
        return privacyHead;
    }

    /**
     * Returns the second setPrivacyText argument, or the builder's default conjunction text if
     * setPrivacyText never ran; it is empty, not null, when null was passed.
     */
    public String getPrivacySeparator1() {
        return privacyConjunction;
    }

    /**
     * Mutated in place: every setter writes into this instance and returns it for chaining, so one
     * builder can be changed and built again, each build() capturing the values current at that
     * moment. For example, setNavColor(a), build(), setNavColor(b), build() yields two configs
     * with different nav colors but one shared custom-view list.
     */
    public static class Builder {
        /**
         * Written by setNavColor and read through getNavColor.
         */
        private int primaryColor = 0xFF0086D0;
        private String loginText = "登录";
        private int loginTextColor = 0xFFFFFFFF;
        private String returnBgName = "umcsdk_return_bg";
        private int logoWidth = 70;
        private int logoHeight = 70;
        private int logoTopMargin = 50;
        private boolean logoHidden = false;
        private int numberTextColor = 0xFF0086D0;
        /**
         * numberTopMargin, sloganTopMargin and privacyTopMargin defaults (184, 254, 224) are
         * independent literals; none is computed from another, so changing one leaves the rest in
         * place.
         */
        private int numberTopMargin = 184;
        private int sloganTopMargin = 254;
        private int sloganTextColor = 0xFFFFFFFF;
        private String sloganText = "本机号码一键登录";
        private String loginBtnBgName = "umcsdk_login_btn_bg";
        private String uncheckImageName = "umcsdk_uncheck_image";
        private String checkImageName = "umcsdk_check_image";
        private boolean navHidden = false;
        private int loginBtnHeight = 30;
        private boolean checkBoxChecked = false;
        private int privacyLineSpacing = 9;
        private boolean privacyBoldText = false;
        private int privacyPaddingTop = 10;
        /**
         * An android.view.Gravity constant; setPrivacyGravity stores any int without checking it.
         */
        private int privacyGravity = Gravity.CENTER;
        private int privacyMarginTop = -1;
        private int privacyMarginBottom = -1;
        private int privacyBottomMargin = 10;
        private String checkedImageName = null;
        private String uncheckedImageName = null;
        private String protocolName = null;
        private String protocolUrl = null;
        private String privacyPrefix;
        private String privacySuffix;
        private int privacyColor = 0xFF666666;
        private int privacyHighlightColor = 0xFF0BBE06;
        private int privacyTopMargin = 224;
        private int protocolColor = 0xFF666666;
        /**
         * Created once per builder and never replaced, so it is the list every built config
         * receives; CopyOnWriteArrayList lets a reader iterate while views are still being added
         * without a ConcurrentModificationException.
         */
        private List<CustomViewItem> customViews = new CopyOnWriteArrayList<>();
        /**
         * Boxed to Integer. The setter accepts any Number, including null, which fails only when
         * getTitleViewTextSize is called.
         */
        private Number numberTextSize = 18;
        private String navTitle = null;
        private String navRightText = null;
        private boolean dialogMode = false;
        private int dialogX = 300;
        private int dialogY = 500;
        private int dialogWidth = 0;
        private int dialogHeight = 0;
        private boolean dialogBottom = false;
        private int navTopMargin = -1;
        private int navBackWidth = -1;
        private int navBackHeight = -1;
        private int navLeftMargin = -1;
        private int navRightMargin = -1;
        private int navBottomMargin = -1;
        private int navBarHeight = 300;
        private int navTitleHeight = 36;
        private Number navTitleTextSize = 15;
        private boolean navBackHidden = false;
        private boolean navRightHidden = false;
        /**
         * Defaults used only while setPrivacyText has not been called; after a call each part is
         * replaced, and a null argument becomes an empty string rather than falling back to these
         * values.
         */
        private String privacyHead = "登录即同意";
        private String privacyConjunction = "和";
        private String privacyMid = "、";
        private String privacyTail = "并使用本机号码登录";

        private boolean sloganBold = false;
        private boolean loginBtnBold = false;
        private boolean brandBold = false;
        private boolean privacyBold = false;
        private int loginBtnWidth = -2;
        private int loginBtnTopMargin = -2;
        private int loginBtnTextSize = 12;
        private int loginBtnMarginBottom = -1;
        private int loginBtnMarginLeft = -1;
        private boolean loginBtnShadow = false;
        private boolean loginBtnClickable = false;
        private int checkBoxWidth = -1;
        private int checkBoxHeight = -1;
        private int checkBoxMarginTop = -2;
        private int checkBoxMarginLeft = -2;
        private boolean checkBoxAnimated = false;
        private boolean checkBoxHidden = false;
        private boolean privacyHighlight = false;
        private boolean privacyClickable = false;
        private boolean privacyHidden = false;
        private boolean privacyShadow = false;
        private boolean privacyUnderline = false;


        private View loadingView = null;
        private Animation loadingAnim = null;
        private int brandColor = 0xFF0086D0;
        private int brandTextColor = 0xFFFFFFFF;
        private boolean brandHidden = false;
        private int brandGravity = Gravity.CENTER;
        private int brandHeight = -2;
        private View brandView = null;
        private String brandText = null;
        private boolean brandUnderline;

        //自定义toast
        private Toast toast = null;
        /**
         * toastEnabled and toast are always written together by setToast; the toast may be null
         * even when the flag is true.
         */
        private boolean toastEnabled = false;

        private String hintText = null;
        private String hintSubText = null;
        private boolean hintBold = false;
        private boolean hintHidden = false;
        private boolean hintUnderline = false;

        private boolean dialogCancelable = false;
        private boolean dialogAnimated = false;
        private boolean dialogFullScreen = false;

        /**
         * statusBarTransparent and statusBarDark default to true, while their privacy-prefixed
         * counterparts further down default to false; the two groups are set and read
         * independently.
         */
        private boolean statusBarTransparent = true;
        private boolean statusBarDark = true;
        private String backgroundImage = null;
        private String gifName = null;
        private String videoPath = null;
        private String videoPlaceholderImage = null;
        private boolean statusBarColorWithNav = false;
        private boolean statusBarHidden = false;
        private boolean navigationBarTransparent = false;
        private int navTextColor = 0xFFFFFFFF;
        private boolean navTextBold = false;
        private boolean navTransparent = false;
        private String logoImage = null;
        private int logoOffsetX = -1;
        private int logoOffsetBottomY = -1;
        private int titleViewOffsetX = -1;
        private int titleViewOffsetBottomY = -1;
        private int titleViewWidth = -2;
        private int titleViewHeight = -2;
        private boolean titleViewTextBold = false;
        private String clauseName2 = null;
        private String clauseUrl2 = null;
        private String clauseTitle1 = null;
        private String clauseTitle2 = null;
        private int privacyOffsetX = -1;
        private boolean privacyTextGravityCenter = false;
        private int privacyTextSize = 12;
        private int privacyTextWidth = -2;
        private int checkboxSize = 15;
        private boolean privacyWithBookMark = false;
        private boolean checkboxCenterVertical = false;
        private int privacyNavColor = 0xFF0086D0;
        private int privacyNavTitleTextColor = 0xFFFFFFFF;
        private int privacyNavTitleTextSize = 15;
        private boolean privacyStatusBarColorWithNav = false;
        private boolean privacyStatusBarDarkMode = false;
        private boolean privacyStatusBarTransparent = false;
        private boolean privacyStatusBarHidden = false;
        private boolean privacyVirtualButtonTransparent = false;
        private int providerOffsetX = -1;
        private int providerOffsetBottomY = -1;
        private int providerTextSize = 12;
        private boolean providerHidden = false;
        private boolean needStartAnim = false;
        private boolean needCloseAnim = false;


        /**
         * Stored as loginBtnMarginBottom and read through getLoginBtnOffsetBottomY; there is no
         * range check, so negative values pass through unchanged.
         */
        public Builder setLogBtnBottomOffsetY(int marginBottom) {
            this.loginBtnMarginBottom = marginBottom;
            return this;
        }

        public Builder setDialogFullScreen(boolean dialogFullScreen) {
            this.dialogFullScreen = dialogFullScreen;
            return this;
        }

        /**
         * Stored as loginBtnMarginLeft and read through getLoginBtnOffsetX.
         */
        public Builder setLogBtnOffsetX(int marginLeft) {
            this.loginBtnMarginLeft = marginLeft;
            return this;
        }

        public Builder setStatusBarDarkMode(boolean statusBarDark) {
            this.statusBarDark = statusBarDark;
            return this;
        }

        public Builder setCheckBoxWidth(int checkBoxWidth) {
            this.checkBoxWidth = checkBoxWidth;
            return this;
        }

        public Builder setStatusBarTransparent(boolean statusBarTransparent) {
            this.statusBarTransparent = statusBarTransparent;
            return this;
        }

        public Builder setCheckBoxHeight(int checkBoxHeight) {
            this.checkBoxHeight = checkBoxHeight;
            return this;
        }

        public Builder setCheckBoxMarginTop(int checkBoxMarginTop) {
            this.checkBoxMarginTop = checkBoxMarginTop;
            return this;
        }
        public Builder setCheckBoxMarginLeft(int checkBoxMarginLeft) {
            this.checkBoxMarginLeft = checkBoxMarginLeft;
            return this;
        }
        /**
         * Writes privacyMarginTop, read through getPrivacyTopOffsetY; setPrivacyTopMargin writes a
         * different field.
         */
        public Builder setPrivacyTopOffsetY(int privacyMarginTop) {
            this.privacyMarginTop = privacyMarginTop;
            return this;
        }

        /**
         * Writes privacyMarginBottom, read through getPrivacyMarginBottom, not the field behind
         * setPrivacyOffsetY.
         */
        public Builder setPrivacyMarginBottom(int privacyMarginBottom) {
            this.privacyMarginBottom = privacyMarginBottom;
            return this;
        }

        public Builder setPrivacyLineSpacing(int privacyLineSpacing) {
            this.privacyLineSpacing = privacyLineSpacing;
            return this;
        }

        public Builder setPrivacyPaddingTop(int privacyPaddingTop) {
            this.privacyPaddingTop = privacyPaddingTop;
            return this;
        }

        public Builder setBrandColor(int brandColor) {
            this.brandColor = brandColor;
            return this;
        }

        public Builder setBrandTextColor(int brandTextColor) {
            this.brandTextColor = brandTextColor;
            return this;
        }

        public Builder setBrandGravity(int brandGravity) {
            this.brandGravity = brandGravity;
            return this;
        }

        public Builder setBrandHeight(int brandHeight) {
            this.brandHeight = brandHeight;
            return this;
        }


        /**
         * 全局主题色
         *
         * @param color
         * @return
         */
        public Builder setNavColor(int color) {
            // Stored in primaryColor; getNavColor returns it.
            this.primaryColor = color;
            return this;
        }

        /**
         * 隐私协议文字颜色，高亮文字颜色
         *
         * @param color
         * @param highlightColor
         * @return
         */
        public Builder setAppPrivacyColor(int color, int highlightColor) {
            // Both colors are replaced on every call, so a caller who wants to change one must
            // pass the current value of the other.
            this.privacyColor = color;
            this.privacyHighlightColor = highlightColor;
            return this;
        }

        /**
         * 对话框形式
         * 屏幕左侧的X点
         * 屏幕上方的Y点
         * 对话框的宽
         * 对话框的高
         *
         * @param x
         * @param y
         * @param width
         * @param height
         * @param bottomMode
         * @return
         */
        public Builder setDialogTheme(int x, int y, int width, int height, boolean bottomMode) {
            // Every call sets dialogMode and overwrites all five geometry values, so a later call
            // fully replaces an earlier one; for example setDialogTheme(0, 0, 600, 800, true)
            // followed by setDialogTheme(10, 20, 300, 400, false) leaves only the second set.
            this.dialogMode = true;
            this.dialogX = x;
            this.dialogY = y;
            this.dialogWidth = width;
            this.dialogHeight = height;
            this.dialogBottom = bottomMode;

            return this;
        }

        /**
         * Held by reference; unlike setLoadingView, this setter does not touch the view's state.
         */
        public Builder setBrandView(View brandView) {
            this.brandView = brandView;
            return this;
        }

        public Builder setLoadingView(View loadingView, Animation anim) {
            // A null view is ignored together with its animation, leaving any earlier loading view
            // and animation in place; a non-null view replaces both, even when anim is null.
            if (loadingView != null) {
                this.loadingView = loadingView;
                this.loadingAnim = anim;
                // Hides the caller's view at configuration time, before build() runs, so it is
                // GONE from that moment even if the builder is never built.
                this.loadingView.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder addCustomView(View customView, JVerifyUIClickCallback listener) {
            // A null view is dropped silently and the builder returned; the listener is not
            // checked, and adding the same view twice yields two entries.
            if (customView == null) {
                return this;
            }
            CustomViewItem customViewItem = new CustomViewItem();
            // This overload marks the item fixed and never checkable, and unlike the
            // three-argument overload it leaves the view's tag untouched.
            customViewItem.fixed = true;
            customViewItem.checkable = false;
            customViewItem.view = customView;
            customViewItem.listener = listener;
            this.customViews.add(customViewItem);
            return this;
        }

        public Builder addCustomView(View customView, boolean checkable, JVerifyUIClickCallback listener) {
            if (customView == null) {
                return this;
            }
            CustomViewItem customViewItem = new CustomViewItem();
            customViewItem.checkable = checkable;
            customViewItem.view = customView;
            // Replaces any tag the caller had already set on the view.
            customView.setTag("custom_view");
            customViewItem.listener = listener;
            customViewItem.fixed = false;
            this.customViews.add(customViewItem);
            return this;
        }

        /**
         * 本机手机号字体大小
         *
         * @param numberTextSize
         * @return
         */
        public Builder setNumberSize(Number numberTextSize) {
            // Stored without conversion or range check; the float conversion happens only when
            // getTitleViewTextSize is called.
            this.numberTextSize = numberTextSize;
            return this;
        }

        /**
         * Replaces the builder's default text even when given null; nothing maps null to empty
         * here.
         */
        public Builder setLogBtnText(String loginText) {
            this.loginText = loginText;
            return this;
        }

        /**
         * 一键登录按钮文字颜色
         *
         * @param loginTextColor
         * @return
         */
        public Builder setLogBtnTextColor(int loginTextColor) {
            this.loginTextColor = loginTextColor;
            return this;
        }

        public Builder setNavReturnImgPath(String returnBgName) {
            this.returnBgName = returnBgName;
            return this;
        }

        /**
         * checkBox图片
         *
         * @param checkedImagePath
         * @param uncheckedImagePath
         * @return
         */
        public Builder setCheckImages(String checkedImagePath, String uncheckedImagePath) {
            // Both names must be non-empty: if either is null or empty, both are stored as empty
            // strings, so setCheckImages("on", null) leaves both as "". That empty pair is
            // distinct from the null pair left when this method never runs.
            if (TextUtils.isEmpty(checkedImagePath) || TextUtils.isEmpty(uncheckedImagePath)) {
                this.checkedImageName = "";
                this.uncheckedImageName = "";
            } else {
                this.checkedImageName = checkedImagePath;
                this.uncheckedImageName = uncheckedImagePath;
            }
            return this;
        }

        /**
         * logo是否隐藏
         *
         * @param logoHidden
         * @return
         */
        public Builder setLogoHidden(boolean logoHidden) {
            this.logoHidden = logoHidden;
            return this;
        }

        /**
         * 自定义logo宽度
         *
         * @param logoWidth
         * @return
         */
        public Builder setLogoWidth(int logoWidth) {
            this.logoWidth = logoWidth;
            return this;
        }

        /**
         * 自定义品牌区域文字
         *
         * @param brandText
         * @return
         */
        public Builder setBrandText(String brandText) {
            this.brandText = brandText;
            return this;
        }

        /**
         * 服务条款前的语句
         * 服务条款后的语句
         *
         * @param privacyPrefix
         * @param privacySuffix
         * @return
         */
        public Builder setPrivacyAffixes(String privacyPrefix, String privacySuffix) {
            // Unlike setPrivacyText, null arguments are stored unchanged, so passing null returns
            // a prefix or suffix to its unset state.
            this.privacyPrefix = privacyPrefix;
            this.privacySuffix = privacySuffix;
            return this;
        }

        /**
         * 是否默认选中运营商条款
         *
         * @param checkBoxChecked
         * @return
         */
        public Builder setPrivacyState(boolean checkBoxChecked) {
            this.checkBoxChecked = checkBoxChecked;
            return this;
        }

        /**
         * 自定义logo高度
         *
         * @param logoHeight
         * @return
         */
        public Builder setLogoHeight(int logoHeight) {
            this.logoHeight = logoHeight;
            return this;
        }

        /**
         * 设置logo到标题栏的距离
         *
         * @param logoTopMargin
         * @return
         */
        public Builder setLogoOffsetY(int logoTopMargin) {
            this.logoTopMargin = logoTopMargin;
            return this;
        }

        /**
         * 自定义slogan
         *
         * @param sloganText
         * @return
         */
        public Builder setSloganText(String sloganText) {
            this.sloganText = sloganText;
            return this;
        }

        /**
         * 设置slogan到标题栏的距离
         *
         * @param sloganTopMargin
         * @return
         */
        public Builder setSloganOffsetY(int sloganTopMargin) {
            this.sloganTopMargin = sloganTopMargin;
            return this;
        }

        /**
         * slogan字体颜色
         *
         * @param sloganTextColor
         * @return
         */
        public Builder setSloganTextColor(int sloganTextColor) {
            this.sloganTextColor = sloganTextColor;
            return this;
        }

        /**
         * 登录按钮背景，使用自定义的
         *
         * @param loginBtnBgName
         * @return
         */
        public Builder setLogBtnImgPath(String loginBtnBgName) {
            this.loginBtnBgName = loginBtnBgName;
            return this;
        }

        /**
         * CheckBox未选中时图片
         *
         * @param uncheckImageName
         * @return
         */
        public Builder setUncheckedImgPath(String uncheckImageName) {
            // Replaces the builder default outright, even with null or an empty string; there is
            // no pairing check as in setCheckImages.
            this.uncheckImageName = uncheckImageName;
            return this;
        }

        /**
         * CheckBox选中时图片
         *
         * @param checkImageName
         * @return
         */
        public Builder setCheckedImgPath(String checkImageName) {
            this.checkImageName = checkImageName;
            return this;
        }

        /**
         * 本机号码字体颜色
         *
         * @param numberTextColor
         * @return
         */
        public Builder setNumberColor(int numberTextColor) {
            this.numberTextColor = numberTextColor;
            return this;
        }

        /**
         * 设置本机号码到标题栏的距离
         *
         * @param numberTopMargin
         * @return
         */
        public Builder setNumFieldOffsetY(int numberTopMargin) {
            this.numberTopMargin = numberTopMargin;
            return this;
        }

        /**
         * 导航栏标题
         *
         * @param navTitle
         * @return
         */

        public Builder setNavText(String navTitle) {
            this.navTitle = navTitle;
            return this;
        }

        /**
         * 导航栏右边按钮的文字
         *
         * @param navRightText
         * @return
         */
        public Builder setNavRightText(String navRightText) {
            this.navRightText = navRightText;
            return this;
        }

        /**
         * 是否隐藏导航栏
         *
         * @param navHidden
         * @return
         */
        public Builder setNavHidden(boolean navHidden) {
            this.navHidden = navHidden;
            return this;
        }

        /**
         * chekcBox是否隐藏
         *
         * @param checkBoxHidden
         * @return
         */
        public Builder setPrivacyCheckboxHidden(boolean checkBoxHidden) {
            this.checkBoxHidden = checkBoxHidden;
            return this;
        }

        /**
         * 登录按钮高度
         *
         * @param loginBtnHeight
         * @return
         */
        public Builder setLogBtnHeight(int loginBtnHeight) {
            this.loginBtnHeight = loginBtnHeight;
            return this;
        }

        /**
         * slogan字体是否加粗
         *
         * @param sloganBold
         * @return
         */
        public Builder setSloganBold(boolean sloganBold) {
            this.sloganBold = sloganBold;
            return this;
        }

        /**
         * 登录按钮文字是否加粗
         *
         * @param loginBtnBold
         * @return
         */
        public Builder setLoginBtnBold(boolean loginBtnBold) {
            this.loginBtnBold = loginBtnBold;
            return this;
        }

        /**
         * 登录按钮是否可点击
         *
         * @param loginBtnClickable
         * @return
         */
        public Builder setLoginBtnClickable(boolean loginBtnClickable) {
            this.loginBtnClickable = loginBtnClickable;
            return this;
        }

        /**
         * 隐私条款是否隐藏
         *
         * @param privacyHidden
         * @return
         */
        public Builder setPrivacyHidden(boolean privacyHidden) {
            this.privacyHidden = privacyHidden;
            return this;
        }

        /**
         * 隐私条款文字是否加粗
         *
         * @param privacyBold
         * @return
         */
        public Builder setPrivacyBold(boolean privacyBold) {
            this.privacyBold = privacyBold;
            return this;
        }

        /**
         * 运营商条款运营商文字颜色
         *
         * @param protocolColor
         * @return
         */
        public Builder setProtocolColor(int protocolColor) {
            this.protocolColor = protocolColor;
            return this;
        }

        /**
         * 一键登录按钮是否加阴影
         *
         * @param loginBtnShadow
         * @return
         */
        public Builder setLoginBtnShadow(boolean loginBtnShadow) {
            this.loginBtnShadow = loginBtnShadow;
            return this;
        }

        /**
         * checkBox点击时是否有动画效果
         *
         * @param checkBoxAnimated
         * @return
         */
        public Builder setCheckBoxAnimated(boolean checkBoxAnimated) {
            this.checkBoxAnimated = checkBoxAnimated;
            return this;
        }

        /**
         * 品牌区域字体是否加粗
         *
         * @param brandBold
         * @return
         */
        public Builder setBrandBold(boolean brandBold) {
            this.brandBold = brandBold;
            return this;
        }


        /**
         * 导航栏返回按钮宽度
         *
         * @param navBackWidth
         * @return
         */
        public Builder setNavReturnBtnWidth(int navBackWidth) {
            this.navBackWidth = navBackWidth;
            return this;
        }

        /**
         * 隐私条款字体是否带阴影效果
         *
         * @param privacyShadow
         * @return
         */
        public Builder setPrivacyShadow(boolean privacyShadow) {
            this.privacyShadow = privacyShadow;
            return this;
        }

        public Builder setNavReturnBtnHeight(int navBackHeight) {
            this.navBackHeight = navBackHeight;
            return this;
        }

        /**
         * 隐私条款字体是否加粗
         *
         * @param privacyBoldText
         * @return
         */
        public Builder setPrivacyBoldText(boolean privacyBoldText) {
            this.privacyBoldText = privacyBoldText;
            return this;
        }

        /**
         * 导航栏左边距
         *
         * @param navLeftMargin
         * @return
         */
        public Builder setNavReturnBtnOffsetX(int navLeftMargin) {
            this.navLeftMargin = navLeftMargin;
            return this;
        }

        /**
         * 隐私条款是否可以高亮
         *
         * @param privacyHighlight
         * @return
         */
        public Builder setPrivacyHighlight(boolean privacyHighlight) {
            this.privacyHighlight = privacyHighlight;
            return this;
        }

        /**
         * 导航栏右边距
         *
         * @param navRightMargin
         * @return
         */
        public Builder setNavReturnBtnRightOffsetX(int navRightMargin) {
            this.navRightMargin = navRightMargin;
            return this;
        }

        /**
         * 隐私条款是否可点击高亮
         *
         * @param privacyClickable
         * @return
         */
        public Builder setPrivacyClickable(boolean privacyClickable) {
            this.privacyClickable = privacyClickable;
            return this;
        }

        /**
         * 导航栏下边距
         *
         * @param navBottomMargin
         * @return
         */
        public Builder setNavBottomMargin(int navBottomMargin) {
            this.navBottomMargin = navBottomMargin;
            return this;
        }

        /**
         * 品牌区域是否隐藏
         *
         * @param brandHidden
         * @return
         */
        public Builder setBrandHidden(boolean brandHidden) {
            this.brandHidden = brandHidden;
            return this;
        }

        /**
         * 导航栏上边距
         *
         * @param navTopMargin
         * @return
         */
        public Builder setNavReturnBtnOffsetY(int navTopMargin) {
            this.navTopMargin = navTopMargin;
            return this;
        }

        /**
         * 导航栏高度
         *
         * @param navBarHeight
         * @return
         */
        public Builder setNavBarHeight(int navBarHeight) {
            this.navBarHeight = navBarHeight;
            return this;
        }

        /**
         * 导航栏中间标题栏高度
         *
         * @param navTitleHeight
         * @return
         */
        public Builder setNavTitleHeight(int navTitleHeight) {
            this.navTitleHeight = navTitleHeight;
            return this;
        }

        /**
         * 隐私条款字体是否带下划线
         *
         * @param privacyUnderline
         * @return
         */
        public Builder setPrivacyUnderline(boolean privacyUnderline) {
            this.privacyUnderline = privacyUnderline;
            return this;
        }

        /**
         * 品牌区域文字是否带下划线
         *
         * @param brandUnderline
         * @return
         */
        public Builder setBrandUnderline(boolean brandUnderline) {
            this.brandUnderline = brandUnderline;
            return this;
        }


        /**
         * 导航栏中间标题字体大小
         *
         * @param navTitleTextSize
         * @return
         */
        public Builder setNavTextSize(int navTitleTextSize) {
            this.navTitleTextSize = navTitleTextSize;
            return this;
        }

        /**
         * 隐私条款中“登录即同意”文字对齐方式
         *
         * @param privacyGravity
         * @return
         */
        public Builder setPrivacyGravity(int privacyGravity) {
            this.privacyGravity = privacyGravity;
            return this;
        }

        /**
         * 提示文字
         *
         * @param hintText
         * @return
         */
        public Builder setHintText(String hintText) {
            this.hintText = hintText;
            return this;
        }

        /**
         * 提示副文字
         *
         * @param hintSubText
         * @return
         */
        public Builder setHintSubText(String hintSubText) {
            this.hintSubText = hintSubText;
            return this;
        }

        /**
         * 提示文字是否加粗
         *
         * @param hintBold
         * @return
         */
        public Builder setHintBold(boolean hintBold) {
            this.hintBold = hintBold;
            return this;
        }

        /**
         * 隐私条款距离底部的边距
         *
         * @param privacyBottomMargin
         * @return
         */
        public Builder setPrivacyOffsetY(int privacyBottomMargin) {
            // Writes privacyBottomMargin (default 10), read through getPrivacyOffsetBottomY; this
            // differs from the fields behind setPrivacyMarginBottom and setPrivacyTopOffsetY.
            this.privacyBottomMargin = privacyBottomMargin;
            return this;
        }

        /**
         * 提示文字是否隐藏
         *
         * @param hintHidden
         * @return
         */
        public Builder setHintHidden(boolean hintHidden) {
            this.hintHidden = hintHidden;
            return this;
        }

        /**
         * 登录按钮宽度
         *
         * @param loginBtnWidth
         * @return
         */
        public Builder setLogBtnWidth(int loginBtnWidth) {
            this.loginBtnWidth = loginBtnWidth;
            return this;
        }

        /**
         * 提示文字是否有下划线
         *
         * @param hintUnderline
         * @return
         */
        public Builder setHintUnderline(boolean hintUnderline) {
            this.hintUnderline = hintUnderline;
            return this;
        }

        /**
         * 登录按钮距离导航栏的上边距
         *
         * @param loginBtnTopMargin
         * @return
         */
        public Builder setLogBtnOffsetY(int loginBtnTopMargin) {
            // Writes loginBtnTopMargin, read through getLoginBtnOffsetY.
            this.loginBtnTopMargin = loginBtnTopMargin;
            return this;
        }

        /**
         * setDialogCancelable, setDialogAnimated and setDialogFullScreen are independent of
         * setDialogTheme and are stored even if dialog mode is never switched on.
         */
        public Builder setDialogCancelable(boolean dialogCancelable) {
            this.dialogCancelable = dialogCancelable;
            return this;
        }

        /**
         * 登录按钮文字大小
         *
         * @param loginBtnTextSize
         * @return
         */
        public Builder setLogBtnTextSize(int loginBtnTextSize) {
            this.loginBtnTextSize = loginBtnTextSize;
            return this;
        }

        public Builder setDialogAnimated(boolean dialogAnimated) {
            this.dialogAnimated = dialogAnimated;
            return this;
        }

        public Builder setNavReturnBtnHidden(boolean navBackHidden) {
            this.navBackHidden = navBackHidden;
            return this;
        }

        public Builder setNavRightHidden(boolean navRightHidden) {
            this.navRightHidden = navRightHidden;
            return this;
        }

        /**
         * 隐私条款前缀
         * 隐私条款协议1
         * 隐私条款协议2
         * 隐私条款后缀
         *
         * @param privacyHead
         * @param privacyConjunction
         * @return
         */
        public Builder setPrivacyText(String privacyHead, String privacyConjunction, String privacyMid, String privacyTail) {
            // Each null is turned into an empty string instead of keeping the default, so
            // setPrivacyText(null, "and", null, null) gives an empty start, second separator and
            // end, with "and" as the first separator.
            this.privacyHead = privacyHead == null ? "" : privacyHead;
            this.privacyConjunction = privacyConjunction == null ? "" : privacyConjunction;
            this.privacyMid = privacyMid == null ? "" : privacyMid;
            this.privacyTail = privacyTail == null ? "" : privacyTail;
            return this;
        }

        /**
         * 协议名称
         * 协议链接
         *
         * @param protocolName
         * @param protocolUrl
         * @return
         */
        public Builder setAppPrivacyOne(String protocolName, String protocolUrl) {
            // For example setAppPrivacyOne("Terms", "") stores "" for both halves, discarding the
            // name too.
            if (TextUtils.isEmpty(protocolName) || TextUtils.isEmpty(protocolUrl)) {
                this.protocolName = "";
                this.protocolUrl = "";
            } else {
                this.protocolName = protocolName;
                this.protocolUrl = protocolUrl;
            }
            return this;
        }

        /**
         * 设置协议到顶部的距离
         *
         * @param privacyTopMargin
         * @return
         */
        public Builder setPrivacyTopMargin(int privacyTopMargin) {
            this.privacyTopMargin = privacyTopMargin;
            return this;
        }

        public Builder setToast(boolean enabled, Toast toast) {
            // A later call replaces both the flag and the toast.
            this.toastEnabled = enabled;
            this.toast = toast;
            return this;
        }

                /**
                 * Stored unchanged and read through getBackgroundImage; null is the default.
                 */
                public Builder setAuthBGImgPath(String backgroundImage) {
            this.backgroundImage = backgroundImage;
            return this;
        }

        public Builder setStatusBarColorWithNav(boolean statusBarColorWithNav) {
            this.statusBarColorWithNav = statusBarColorWithNav;
            return this;
        }

        public Builder setStatusBarHidden(boolean statusBarHidden) {
            this.statusBarHidden = statusBarHidden;
            return this;
        }

        /**
         * Writes navigationBarTransparent, read through isNavigationBarTransparent.
         */
        public Builder setVirtualButtonTransparent(boolean navigationBarTransparent) {
            this.navigationBarTransparent = navigationBarTransparent;
            return this;
        }

        public Builder setNavTextColor(int navTextColor) {
            this.navTextColor = navTextColor;
            return this;
        }

        public Builder setNavTransparent(boolean navTransparent) {
            this.navTransparent = navTransparent;
            return this;
        }

        public Builder setLogoImgPath(String logoImage) {
            this.logoImage = logoImage;
            return this;
        }

        public Builder setLogoOffsetX(int logoOffsetX) {
            this.logoOffsetX = logoOffsetX;
            return this;
        }

        public Builder setLogoOffsetBottomY(int logoOffsetBottomY) {
            this.logoOffsetBottomY = logoOffsetBottomY;
            return this;
        }

        /**
         * The setNumField* and setNumberField* setters write the titleView* fields, read back
         * through getTitleViewOffsetX, getTitleViewOffsetBottomY, getTitleViewWidth and
         * getTitleViewHeight; the vertical offset from setNumFieldOffsetY lives instead in
         * numberTopMargin, read through getTitleViewOffsetY.
         */
        public Builder setNumFieldOffsetX(int titleViewOffsetX) {
            this.titleViewOffsetX = titleViewOffsetX;
            return this;
        }

        public Builder setNumberFieldOffsetBottomY(int titleViewOffsetBottomY) {
            this.titleViewOffsetBottomY = titleViewOffsetBottomY;
            return this;
        }

        public Builder setNumberFieldWidth(int titleViewWidth) {
            this.titleViewWidth = titleViewWidth;
            return this;
        }

        public Builder setNumberFieldHeight(int titleViewHeight) {
            this.titleViewHeight = titleViewHeight;
            return this;
        }

        public Builder setAppPrivacyTwo(String clauseName2, String clauseUrl2) {
            // Same pairing rule as setAppPrivacyOne.
            if (TextUtils.isEmpty(clauseName2) || TextUtils.isEmpty(clauseUrl2)) {
                this.clauseName2 = "";
                this.clauseUrl2 = "";
            } else {
                this.clauseName2 = clauseName2;
                this.clauseUrl2 = clauseUrl2;
            }
            return this;
        }

        public Builder setAppPrivacyNavTitle1(String clauseTitle1) {
            this.clauseTitle1 = clauseTitle1;
            return this;
        }

        public Builder setAppPrivacyNavTitle2(String clauseTitle2) {
            this.clauseTitle2 = clauseTitle2;
            return this;
        }

        public Builder setPrivacyOffsetX(int privacyOffsetX) {
            this.privacyOffsetX = privacyOffsetX;
            return this;
        }

        /**
         * Writes privacyTextGravityCenter, a flag separate from privacyGravity, so both can be set
         * at once.
         */
        public Builder setPrivacyTextCenterGravity(boolean privacyTextGravityCenter) {
            this.privacyTextGravityCenter = privacyTextGravityCenter;
            return this;
        }

        public Builder setPrivacyTextSize(int privacyTextSize) {
            this.privacyTextSize = privacyTextSize;
            return this;
        }

        public Builder setPrivacyTextWidth(int privacyTextWidth) {
            this.privacyTextWidth = privacyTextWidth;
            return this;
        }

        public Builder setPrivacyCheckboxSize(int checkboxSize) {
            this.checkboxSize = checkboxSize;
            return this;
        }

        /**
         * Writes privacyWithBookMark, read through isPrivacyWithBookMark.
         */
        public Builder setPrivacyWithBookTitleMark(boolean privacyWithBookMark) {
            this.privacyWithBookMark = privacyWithBookMark;
            return this;
        }

        /**
         * Writes checkboxCenterVertical, read through isCheckboxCenterVertical.
         */
        public Builder setPrivacyCheckboxInCenter(boolean checkboxCenterVertical) {
            this.checkboxCenterVertical = checkboxCenterVertical;
            return this;
        }

        public Builder setPrivacyNavColor(int privacyNavColor) {
            this.privacyNavColor = privacyNavColor;
            return this;
        }

        public Builder setPrivacyNavTitleTextColor(int privacyNavTitleTextColor) {
            this.privacyNavTitleTextColor = privacyNavTitleTextColor;
            return this;
        }

        public Builder setPrivacyNavTitleTextSize(int privacyNavTitleTextSize) {
            this.privacyNavTitleTextSize = privacyNavTitleTextSize;
            return this;
        }

        public Builder setPrivacyStatusBarColorWithNav(boolean privacyStatusBarColorWithNav) {
            this.privacyStatusBarColorWithNav = privacyStatusBarColorWithNav;
            return this;
        }

        public Builder setPrivacyStatusBarDarkMode(boolean privacyStatusBarDarkMode) {
            this.privacyStatusBarDarkMode = privacyStatusBarDarkMode;
            return this;
        }

        public Builder setPrivacyStatusBarTransparent(boolean privacyStatusBarTransparent) {
            this.privacyStatusBarTransparent = privacyStatusBarTransparent;
            return this;
        }

        public Builder setPrivacyStatusBarHidden(boolean privacyStatusBarHidden) {
            this.privacyStatusBarHidden = privacyStatusBarHidden;
            return this;
        }

        public Builder setPrivacyVirtualButtonTransparent(boolean privacyVirtualButtonTransparent) {
            this.privacyVirtualButtonTransparent = privacyVirtualButtonTransparent;
            return this;
        }

        public Builder setSloganOffsetX(int providerOffsetX) {
            this.providerOffsetX = providerOffsetX;
            return this;
        }

        public Builder setSloganBottomOffsetY(int providerOffsetBottomY) {
            this.providerOffsetBottomY = providerOffsetBottomY;
            return this;
        }

        public Builder setSloganTextSize(int providerTextSize) {
            this.providerTextSize = providerTextSize;
            return this;
        }

        public Builder setSloganHidden(boolean providerHidden) {
            this.providerHidden = providerHidden;
            return this;
        }

        public Builder setNeedStartAnim(boolean needStartAnim) {
            this.needStartAnim = needStartAnim;
            return this;
        }

        public Builder setNeedCloseAnim(boolean needCloseAnim) {
            this.needCloseAnim = needCloseAnim;
            return this;
        }

        public AuthPageConfig build() {
            // Each call makes a new config from the builder's current state; primitive and String
            // values are frozen in it, while the custom-view list, views, animation and toast stay
            // shared by reference with the builder.
            return new AuthPageConfig(this);
        }
    }

    /**
     * Returns primaryColor from setNavColor.
     */
    public int getNavColor() {
        return primaryColor;
    }

    /**
     * May be called any number of times; each call simply replaces the stored time, with no check
     * on its value.
     */
    public void setCreateTime(long time) {
        this.createTime = time;
    }

    public boolean isPrivacyHighlight() {
        return privacyHighlight;
    }

    public boolean isPrivacyClickable() {
        return privacyClickable;
    }

    public View getLoadingView() {
        return loadingView;
    }

    /**
     * May be null even when getLoadingView is not, since setLoadingView accepts a null animation
     * alongside a real view.
     */
    public Animation getLoadingAnimation() {
        return loadingAnim;
    }

    public int getBrandColor() {
        return brandColor;
    }

    public int getBrandTextColor() {
        return brandTextColor;
    }

    public boolean isBrandHidden() {
        return brandHidden;
    }

    public int getBrandGravity() {
        return brandGravity;
    }

    /**
     * The view passed to setBrandView, held by reference; null by default.
     */
    public View getBrandView() {
        return brandView;
    }


    public boolean isPrivacyUnderline() {
        return privacyUnderline;
    }

    /**
     * Returns privacyBold from setPrivacyBold, a flag separate from isPrivacyTextBold, which
     * returns privacyBoldText from setPrivacyBoldText.
     */
    public boolean isPrivacyBold() {
        return privacyBold;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getBrandText() {
        return brandText;
    }

    public int getBrandHeight() {
        return brandHeight;
    }

    public boolean isBrandBold() {
        return brandBold;
    }

    public boolean isBrandUnderline() {
        return brandUnderline;
    }

    /**
     * Returns the toast stored by setToast, null by default.
     */
    public Toast getPrivacyCheckTip() {
        return toast;
    }

    public boolean isToastEnabled() {
        return toastEnabled;
    }

    public String getHintText() {
        return hintText;
    }

    public String getHintSubText() {
        return hintSubText;
    }

    public boolean isHintBold() {
        return hintBold;
    }

    public boolean isHintHidden() {
        return hintHidden;
    }

    public boolean isHintUnderline() {
        return hintUnderline;
    }

    public boolean isDialogCancelable() {
        return dialogCancelable;
    }

    public boolean isDialogAnimated() {
        return dialogAnimated;
    }

    public boolean isDialogFullScreen() {
        return dialogFullScreen;
    }

    /**
     * Returns the third setPrivacyText argument, normalized to empty if it was null.
     */
    public String getPrivacySeparator2() {
        return privacyMid;
    }

    /**
     * Returns the fourth setPrivacyText argument, normalized the same way.
     */
    public String getPrivacyTextEnd() {
        return privacyTail;
    }

    public boolean isCheckboxHidden() {
        return checkBoxHidden;
    }

    /**
     * Returns sloganBold, written by setSloganBold.
     */
    public boolean isProviderTextBold() {
        return sloganBold;
    }

    public boolean isLoginBtnTextBold() {
        return loginBtnBold;
    }

    public int getPrivacyGravity() {
        return privacyGravity;
    }

    public boolean isLoginEnabledWhenUnchecked() {
        return loginBtnClickable;
    }

    public boolean isPrivacyHidden() {
        return privacyHidden;
    }

    /**
     * Returns loginBtnWidth from setLogBtnWidth, default -2 as set in the builder.
     */
    public int getLoginBtnWidth() {
        return loginBtnWidth;
    }

    public int getLoginBtnOffsetY() {
        return loginBtnTopMargin;
    }

    public int getLoginBtnTextSize() {
        return loginBtnTextSize;
    }

    public int getLoginBtnOffsetBottomY() {
        return loginBtnMarginBottom;
    }

    public int getLoginBtnOffsetX() {
        return loginBtnMarginLeft;
    }

    public boolean isLoginBtnShadow() {
        return loginBtnShadow;
    }

    public int getCheckBoxWidth() {
        return checkBoxWidth;
    }

    public int getCheckBoxHeight() {
        return checkBoxHeight;
    }

    public int getCheckBoxMarginTop() {
        return checkBoxMarginTop;
    }

    public int getCheckBoxMarginLeft() {
        return checkBoxMarginLeft;
    }

    public boolean isCheckBoxAnimated() {
        return checkBoxAnimated;
    }

    /**
     * Returns privacyMarginTop from setPrivacyTopOffsetY, default -1.
     */
    public int getPrivacyTopOffsetY() {
        return privacyMarginTop;
    }

    /**
     * Returns privacyBottomMargin from setPrivacyOffsetY, default 10.
     */
    public int getPrivacyOffsetBottomY() {
        return privacyBottomMargin;
    }

    public int getPrivacyMarginBottom() {
        return privacyMarginBottom;
    }

    public boolean isPrivacyShadow() {
        return privacyShadow;
    }

    public int getPrivacyLineSpacing() {
        return privacyLineSpacing;
    }

    public boolean isPrivacyTextBold() {
        return privacyBoldText;
    }

    public int getPrivacyPaddingTop() {
        return privacyPaddingTop;
    }

    public String getLoginBtnText() {
        return loginText;
    }

    /**
     * Returns statusBarDark from setStatusBarDarkMode, true by default.
     */
    public boolean isStatusBarDarkMode() {
        return statusBarDark;
    }

    public boolean isStatusBarTransparent() {
        return statusBarTransparent;
    }

    public int getLoginBtnTextColor() {
        return loginTextColor;
    }

    public String getNavReturnImage() {
        return returnBgName;
    }

    public int getLogoWidth() {
        return logoWidth;
    }

    public int getLogoHeight() {
        return logoHeight;
    }

    /**
     * Returns logoTopMargin from setLogoOffsetY, default 50; distinct from getLogoOffsetBottomY.
     */
    public int getLogoOffsetY() {
        return logoTopMargin;
    }

    public boolean isLogoHidden() {
        return logoHidden;
    }

    /**
     * Returns numberTextColor from setNumberColor.
     */
    public int getTitleViewTextColor() {
        return numberTextColor;
    }

    /**
     * Returns numberTopMargin from setNumFieldOffsetY, default 184.
     */
    public int getTitleViewOffsetY() {
        return numberTopMargin;
    }

    public String getSloganText() {
        return sloganText;
    }

    /**
     * Returns sloganTopMargin from setSloganOffsetY, default 254, while getProviderOffsetX reads
     * the separate providerOffsetX.
     */
    public int getProviderOffsetY() {
        return sloganTopMargin;
    }

    public int getProviderTextColor() {
        return sloganTextColor;
    }

    public String getLoginBtnImage() {
        return loginBtnBgName;
    }

    /**
     * Returns uncheckImageName from setUncheckedImgPath, which has a non-null default, unlike
     * getUncheckedImageName.
     */
    public String getUncheckedImage() {
        return uncheckImageName;
    }

    public String getCheckedImage() {
        return checkImageName;
    }
    public int getLoginBtnHeight() {
        return loginBtnHeight;
    }

    /**
     * Returns checkedImageName from setCheckImages: null if never called, empty if called with a
     * missing half.
     */
    public String getCheckedImageName() {
        return checkedImageName;
    }

    public String getUncheckedImageName() {
        return uncheckedImageName;
    }

    public int getPrivacyBaseColor() {
        return privacyColor;
    }

    public int getPrivacyClauseColor() {
        return privacyHighlightColor;
    }

    /**
     * Null if setAppPrivacyOne was never called, and "" if it was called with a missing name or URL.
     */
    public String getClauseName1() {
        return protocolName;
    }

    public String getClauseUrl1() {
        return protocolUrl;
    }

    /**
     * Returns privacyTopMargin from setPrivacyTopMargin, default 224, independent of
     * getPrivacyTopOffsetY.
     */
    public int getPrivacyTopMargin() {
        return privacyTopMargin;
    }

    public int getProtocolColor() {
        return protocolColor;
    }

    /**
     * Returns navTitle from setNavText, null by default.
     */
    public String getNavText() {
        return navTitle;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getGifName() {
        return gifName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoPlaceholderImage() {
        return videoPlaceholderImage;
    }

    public boolean isStatusBarColorWithNav() {
        return statusBarColorWithNav;
    }

    public boolean isStatusBarHidden() {
        return statusBarHidden;
    }

    public boolean isNavigationBarTransparent() {
        return navigationBarTransparent;
    }

    public int getNavTextColor() {
        return navTextColor;
    }

    public boolean isNavTextBold() {
        return navTextBold;
    }

    public boolean isNavTransparent() {
        return navTransparent;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public int getLogoOffsetX() {
        return logoOffsetX;
    }

    public int getLogoOffsetBottomY() {
        return logoOffsetBottomY;
    }

    /**
     * Returns titleViewOffsetX from setNumFieldOffsetX, default -1.
     */
    public int getTitleViewOffsetX() {
        return titleViewOffsetX;
    }

    public int getTitleViewOffsetBottomY() {
        return titleViewOffsetBottomY;
    }

    public int getTitleViewWidth() {
        return titleViewWidth;
    }

    public int getTitleViewHeight() {
        return titleViewHeight;
    }

    public boolean isTitleViewTextBold() {
        return titleViewTextBold;
    }

    /**
     * Returns the second clause name from setAppPrivacyTwo: null if never called, empty if either
     * half was missing.
     */
    public String getClauseName2() {
        return clauseName2;
    }

    public String getClauseUrl2() {
        return clauseUrl2;
    }

    /**
     * Stored unchanged by setAppPrivacyNavTitle1, so it may be null or empty.
     */
    public String getClauseTitle1() {
        return clauseTitle1;
    }

    public String getClauseTitle2() {
        return clauseTitle2;
    }

    public int getPrivacyOffsetX() {
        return privacyOffsetX;
    }

    public boolean isPrivacyTextGravityCenter() {
        return privacyTextGravityCenter;
    }

    public int getPrivacyTextSize() {
        return privacyTextSize;
    }

    public int getPrivacyTextWidth() {
        return privacyTextWidth;
    }

    public int getCheckboxSize() {
        return checkboxSize;
    }

    public boolean isPrivacyWithBookMark() {
        return privacyWithBookMark;
    }

    public boolean isCheckboxCenterVertical() {
        return checkboxCenterVertical;
    }

    public int getPrivacyNavColor() {
        return privacyNavColor;
    }

    public int getPrivacyNavTitleTextColor() {
        return privacyNavTitleTextColor;
    }

    /**
     * An int here, unlike the Number-typed main navigation text size; default 15.
     */
    public int getPrivacyNavTitleTextSize() {
        return privacyNavTitleTextSize;
    }

    public boolean isPrivacyStatusBarColorWithNav() {
        return privacyStatusBarColorWithNav;
    }

    public boolean isPrivacyStatusBarDarkMode() {
        return privacyStatusBarDarkMode;
    }

    public boolean isPrivacyStatusBarTransparent() {
        return privacyStatusBarTransparent;
    }

    public boolean isPrivacyStatusBarHidden() {
        return privacyStatusBarHidden;
    }

    public boolean isPrivacyVirtualButtonTransparent() {
        return privacyVirtualButtonTransparent;
    }

    /**
     * Returns providerOffsetX from setSloganOffsetX.
     */
    public int getProviderOffsetX() {
        return providerOffsetX;
    }

    public int getProviderOffsetBottomY() {
        return providerOffsetBottomY;
    }

    public int getProviderTextSize() {
        return providerTextSize;
    }

    /**
     * Returns providerHidden from setSloganHidden.
     */
    public boolean isProviderHidden() {
        return providerHidden;
    }

    /**
     * needStartAnim and needCloseAnim are independent flags, both false until their setters run.
     */
    public boolean isNeedStartAnim() {
        return needStartAnim;
    }

    public boolean isNeedCloseAnim() {
        return needCloseAnim;
    }
}
