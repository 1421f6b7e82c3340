/*
 * Connects web-view scripts to the phone-number verification SDK. Each jsmethod_ entry point reads
 * its arguments from the UZModuleContext it is given, calls a static on JVerificationInterface,
 * and replies through that same context with a JSONObject, most often built by one of the
 * convertToResult overloads. Auth-page styling goes from setCustomUIWithConfig through getBuilder
 * into setUiConfig, which copies only the keys present in the script's JSON onto an
 * AuthPageConfig.Builder and can also build extra TextView, Button or ImageView children. The one
 * shared state is mCustomViewsClickCallback: click listeners on those children read it at click
 * time, so it can be registered before or after the UI config is set.
 */
package com.syverio.acmodule_jg_jverification;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.authpage.AuthPageConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no SDK state of its own; the only instance field is the saved click-callback context, so
 * every other method depends only on its arguments and the SDK.
 */
public class Hs_JG_JVerification extends UZModule {

    /**
     * Set by jsmethod_addCustomViewsClickCallback and read inside each custom view's click
     * listener; while it is null, clicks are dropped without reporting, and a second registration
     * replaces the first.
     */
    private UZModuleContext mCustomViewsClickCallback;

    public Hs_JG_JVerification(UZWebView webView) {
        super(webView);
    }

    /**
     * A missing "debug" argument turns debug mode on, because the fallback is true.
     */
    public void jsmethod_setDebugMode(UZModuleContext uContext) {
        JVerificationInterface.setDebugMode(uContext.optBoolean("debug", true));
    }

    /**
     * The timeout falls back to 10000 when the script omits it, and the same default is used by
     * getToken, preLogin and loginAuth.
     */
    public void jsmethod_init(final UZModuleContext uContext) {

        int timeout = uContext.optInt("timeout", 10000);

        // The application context is passed rather than the activity itself, so the SDK is handed
        // a context that is not tied to the current screen.
        JVerificationInterface.init(activity().getApplicationContext(), timeout, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String content) {
                uContext.success(convertToResult(code, content), true);
            }
        });
    }

    /**
     * Answers synchronously as {"enable": bool}; the key is "enable" even here, because the
     * boolean overload of convertToResult always writes that key.
     */
    public void jsmethod_isInitSuccess(UZModuleContext uContext) {
        boolean succ = JVerificationInterface.isInitSuccess();
        uContext.success(convertToResult(succ));
    }

    public void jsmethod_checkVerifyEnable(UZModuleContext uContext) {
        // Returns at once with the same {"enable": bool} shape as jsmethod_isInitSuccess.
        boolean enable = JVerificationInterface.checkVerifyEnable(context());
        uContext.success(convertToResult(enable));
    }

    public void jsmethod_getToken(final UZModuleContext uContext) {
        // Replies asynchronously with {code, content, operator}; if the SDK passes a null content
        // or operator, that key is left out of the JSON.
        JVerificationInterface.getToken(context(), uContext.optInt("timeout", 10000), new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator) {
                uContext.success(convertToResult(code, content, operator));
            }
        });
    }

    public void jsmethod_preLogin(final UZModuleContext uContext) {
        // Reports {code, content} from the SDK listener; the SDK decides what the code and content
        // mean.
        JVerificationInterface.preLogin(context(), uContext.optInt("timeout", 10000), new PreLoginListener() {
            @Override
            public void onResult(int code, String content) {
                uContext.success(convertToResult(code, content));
            }
        });
    }

    /**
     * Sends nothing back to the script, so a callback passed with this call is never invoked.
     */
    public void jsmethod_clearPreLoginCache(UZModuleContext uContext) {
        JVerificationInterface.clearPreLoginCache();
    }

    /**
     * Both autoFinish and the timeout are copied onto the LoginSettings before loginAuth is
     * called, so they must be set first for the SDK to see them.
     */
    public void jsmethod_loginAuth(final UZModuleContext uContext) {
        int timeout = uContext.optInt("timeout", 10000);
        boolean autoFinish = uContext.optBoolean("autoFinish", true);
        LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(autoFinish);
        settings.setTimeout(timeout);

        // Page events and the final login result are both sent through the same uContext. The
        // script tells them apart by shape: events carry code and content only, while the final
        // result also carries operator.
        settings.setAuthPageEventListener(new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
                uContext.success(convertToResult(cmd, msg), false);
            }
        });

        JVerificationInterface.loginAuth(context(), settings, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator) {
                uContext.success(convertToResult(code, content, operator), false);
            }
        });
    }

    public void jsmethod_dismissLoginAuth(final UZModuleContext uContext) {
        // needCloseAnim defaults to false, so the page closes without animation unless the script
        // asks for one.
        JVerificationInterface.dismissLoginAuthActivity(
                uContext.optBoolean("needCloseAnim", false),
                new RequestCallback<String>() {
                    @Override
                    public void onResult(int code, String desc) {
                        uContext.success(convertToResult(code, desc));
                    }
                });
    }

    /**
     * portrait is read in both branches and goes straight into setUiConfig, which calls has() on
     * it with no null check, so the script must always send a portrait object.
     */
    public void jsmethod_setCustomUIWithConfig(UZModuleContext uContext) {
        JSONObject jsonObjectLandscape = uContext.optJSONObject("landscape");
        JSONObject jsonObjectPortrait = uContext.optJSONObject("portrait");
        // With no landscape object only the portrait config is passed; otherwise the two-argument
        // overload gets portrait first and landscape second.
        if (jsonObjectLandscape == null) {
            AuthPageConfig.Builder uiConfig = getBuilder(jsonObjectPortrait);
            JVerificationInterface.setCustomUIWithConfig(uiConfig.build());
        } else {
            AuthPageConfig.Builder uiConfig = getBuilder(jsonObjectPortrait);
            AuthPageConfig.Builder uiConfigLandscape = getBuilder(jsonObjectLandscape);
            JVerificationInterface.setCustomUIWithConfig(uiConfig.build(), uiConfigLandscape.build());
        }
    }

    /**
     * Only stores the context and replies nothing now; it is later used once for every custom-view
     * click, as {"id": ...}.
     */
    public void jsmethod_addCustomViewsClickCallback(UZModuleContext uContext) {
        mCustomViewsClickCallback = uContext;
    }



    public void jsmethod_getCode(final UZModuleContext uContext) {
        // A missing or empty phoneNumber makes the method return without calling the SDK or
        // replying, so the script's callback never fires in that case.
        String phoneNumber = uContext.optString("phoneNumber", "");
        if (!TextUtils.isEmpty(phoneNumber)) {
            // signID and templateID fall back to null and are passed to the SDK unchanged.
            String signID = uContext.optString("signID", null);
            String templateID = uContext.optString("templateID", null);
            JVerificationInterface.getSmsCode(context(), phoneNumber, signID, templateID, new RequestCallback<String>() {
                @Override
                public void onResult(int code, String msg) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("code", code);
                        // For code 3000 the SDK message goes under "uuid" and "msg" is empty; for
                        // any other code the layout is reversed. For example, code 3000 with
                        // message "abc" gives {code:3000, uuid:"abc", msg:""}.
                        if (code == 3000) {
                            result.put("uuid", msg);
                            result.put("msg", "");
                        } else {
                            result.put("uuid", "");
                            result.put("msg", msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    uContext.success(result);
                }
            });
        }
    }

    public void jsmethod_setTimeWithConfig(UZModuleContext uContext) {
        // With no "timeInter" argument, optInt returns 0 and that 0 is passed to the SDK.
        JVerificationInterface.setSmsIntervalTime(uContext.optInt("timeInter"));
    }

    /**
     * Gives a new builder for each orientation, so portrait and landscape settings never share
     * state.
     */
    private AuthPageConfig.Builder getBuilder(JSONObject jsonObject) {
        AuthPageConfig.Builder uiConfigBuilder = new AuthPageConfig.Builder();
        setUiConfig(uiConfigBuilder, jsonObject);
        return uiConfigBuilder;
    }

    /**
     * Applies each key only when has() finds it, so keys the script leaves out keep the builder's
     * own defaults. Colors go through UZUtility.parseCssColor, while sizes and offsets use optInt,
     * so a non-numeric value becomes 0. optBoolean turns anything that is neither a boolean nor
     * the text "true" or "false" into false.
     */
    private void setUiConfig(AuthPageConfig.Builder uiConfigBuilder, JSONObject jsonObject) {
        if (jsonObject.has("setAuthBGImgPath")) {
            uiConfigBuilder.setAuthBGImgPath(jsonObject.optString("setAuthBGImgPath"));
        }
        if (jsonObject.has("setStatusBarColorWithNav")) {
            uiConfigBuilder.setStatusBarColorWithNav(jsonObject.optBoolean("setStatusBarColorWithNav"));
        }
        if (jsonObject.has("setStatusBarDarkMode")) {
            uiConfigBuilder.setStatusBarDarkMode(jsonObject.optBoolean("setStatusBarDarkMode"));
        }
        if (jsonObject.has("setStatusBarTransparent")) {
            uiConfigBuilder.setStatusBarTransparent(jsonObject.optBoolean("setStatusBarTransparent"));
        }
        if (jsonObject.has("setStatusBarHidden")) {
            uiConfigBuilder.setStatusBarHidden(jsonObject.optBoolean("setStatusBarHidden"));
        }
        if (jsonObject.has("setVirtualButtonTransparent")) {
            uiConfigBuilder.setVirtualButtonTransparent(jsonObject.optBoolean("setVirtualButtonTransparent"));
        }
        if (jsonObject.has("setNavColor")) {
            uiConfigBuilder.setNavColor(UZUtility.parseCssColor(jsonObject.optString("setNavColor")));
        }
        if (jsonObject.has("setNavText")) {
            uiConfigBuilder.setNavText(jsonObject.optString("setNavText"));
        }
        if (jsonObject.has("setNavTextColor")) {
            uiConfigBuilder.setNavTextColor(UZUtility.parseCssColor(jsonObject.optString("setNavTextColor")));
        }
        if (jsonObject.has("setNavReturnImgPath")) {
            uiConfigBuilder.setNavReturnImgPath(jsonObject.optString("setNavReturnImgPath"));
        }
        if (jsonObject.has("setNavTransparent")) {
            uiConfigBuilder.setNavTransparent(jsonObject.optBoolean("setNavTransparent"));
        }
        if (jsonObject.has("setNavTextSize")) {
            uiConfigBuilder.setNavTextSize(jsonObject.optInt("setNavTextSize"));
        }
        if (jsonObject.has("setNavReturnBtnHidden")) {
            uiConfigBuilder.setNavReturnBtnHidden(jsonObject.optBoolean("setNavReturnBtnHidden"));
        }
        if (jsonObject.has("setNavReturnBtnWidth")) {
            uiConfigBuilder.setNavReturnBtnWidth(jsonObject.optInt("setNavReturnBtnWidth"));
        }
        if (jsonObject.has("setNavReturnBtnHeight")) {
            uiConfigBuilder.setNavReturnBtnHeight(jsonObject.optInt("setNavReturnBtnHeight"));
        }
        if (jsonObject.has("setNavReturnBtnOffsetX")) {
            uiConfigBuilder.setNavReturnBtnOffsetX(jsonObject.optInt("setNavReturnBtnOffsetX"));
        }
        if (jsonObject.has("setNavReturnBtnRightOffsetX")) {
            uiConfigBuilder.setNavReturnBtnRightOffsetX(jsonObject.optInt("setNavReturnBtnRightOffsetX"));
        }
        if (jsonObject.has("setNavReturnBtnOffsetY")) {
            uiConfigBuilder.setNavReturnBtnOffsetY(jsonObject.optInt("setNavReturnBtnOffsetY"));
        }
        if (jsonObject.has("setNavHidden")) {
            uiConfigBuilder.setNavHidden(jsonObject.optBoolean("setNavHidden"));
        }
        if (jsonObject.has("setLogoWidth")) {
            uiConfigBuilder.setLogoWidth(jsonObject.optInt("setLogoWidth"));
        }
        if (jsonObject.has("setLogoHeight")) {
            uiConfigBuilder.setLogoHeight(jsonObject.optInt("setLogoHeight"));
        }
        if (jsonObject.has("setLogoHidden")) {
            uiConfigBuilder.setLogoHidden(jsonObject.optBoolean("setLogoHidden"));
        }
        if (jsonObject.has("setLogoOffsetY")) {
            uiConfigBuilder.setLogoOffsetY(jsonObject.optInt("setLogoOffsetY"));
        }
        if (jsonObject.has("setLogoImgPath")) {
            uiConfigBuilder.setLogoImgPath(jsonObject.optString("setLogoImgPath"));
        }
        if (jsonObject.has("setLogoOffsetX")) {
            uiConfigBuilder.setLogoOffsetX(jsonObject.optInt("setLogoOffsetX"));
        }
        if (jsonObject.has("setLogoOffsetBottomY")) {
            uiConfigBuilder.setLogoOffsetBottomY(jsonObject.optInt("setLogoOffsetBottomY"));
        }
        if (jsonObject.has("setNumberColor")) {
            uiConfigBuilder.setNumberColor(UZUtility.parseCssColor(jsonObject.optString("setNumberColor")));
        }
        if (jsonObject.has("setNumberSize")) {
            uiConfigBuilder.setNumberSize(jsonObject.optInt("setNumberSize"));
        }
        if (jsonObject.has("setNumFieldOffsetY")) {
            uiConfigBuilder.setNumFieldOffsetY(jsonObject.optInt("setNumFieldOffsetY"));
        }
        if (jsonObject.has("setNumFieldOffsetX")) {
            uiConfigBuilder.setNumFieldOffsetX(jsonObject.optInt("setNumFieldOffsetX"));
        }
        if (jsonObject.has("setNumberFieldOffsetBottomY")) {
            uiConfigBuilder.setNumberFieldOffsetBottomY(jsonObject.optInt("setNumberFieldOffsetBottomY"));
        }
        if (jsonObject.has("setNumberFieldWidth")) {
            uiConfigBuilder.setNumberFieldWidth(jsonObject.optInt("setNumberFieldWidth"));
        }
        if (jsonObject.has("setNumberFieldHeight")) {
            uiConfigBuilder.setNumberFieldHeight(jsonObject.optInt("setNumberFieldHeight"));
        }
        if (jsonObject.has("setLogBtnText")) {
            uiConfigBuilder.setLogBtnText(jsonObject.optString("setLogBtnText"));
        }
        if (jsonObject.has("setLogBtnTextColor")) {
            uiConfigBuilder.setLogBtnTextColor(UZUtility.parseCssColor(jsonObject.optString("setLogBtnTextColor")));
        }
        if (jsonObject.has("setLogBtnImgPath")) {
            uiConfigBuilder.setLogBtnImgPath(jsonObject.optString("setLogBtnImgPath"));
        }
        if (jsonObject.has("setLogBtnOffsetY")) {
            uiConfigBuilder.setLogBtnOffsetY(jsonObject.optInt("setLogBtnOffsetY"));
        }
        if (jsonObject.has("setLogBtnOffsetX")) {
            uiConfigBuilder.setLogBtnOffsetX(jsonObject.optInt("setLogBtnOffsetX"));
        }
        if (jsonObject.has("setLogBtnWidth")) {
            uiConfigBuilder.setLogBtnWidth(jsonObject.optInt("setLogBtnWidth"));
        }
        if (jsonObject.has("setLogBtnHeight")) {
            uiConfigBuilder.setLogBtnHeight(jsonObject.optInt("setLogBtnHeight"));
        }
        if (jsonObject.has("setLogBtnTextSize")) {
            uiConfigBuilder.setLogBtnTextSize(jsonObject.optInt("setLogBtnTextSize"));
        }
        if (jsonObject.has("setLogBtnBottomOffsetY")) {
            uiConfigBuilder.setLogBtnBottomOffsetY(jsonObject.optInt("setLogBtnBottomOffsetY"));
        }
        if (jsonObject.has("setAppPrivacyOne")) {
            // optJSONArray returns null when the value is not an array, and the next line would
            // then fail, so this key must hold an array. Missing elements become "" through
            // optString; for example, ["Terms"] passes "Terms" and "".
            JSONArray jsonArray = jsonObject.optJSONArray("setAppPrivacyOne");
            uiConfigBuilder.setAppPrivacyOne(jsonArray.optString(0), jsonArray.optString(1));
        }
        if (jsonObject.has("setAppPrivacyTwo")) {
            JSONArray jsonArray = jsonObject.optJSONArray("setAppPrivacyTwo");
            uiConfigBuilder.setAppPrivacyTwo(jsonArray.optString(0), jsonArray.optString(1));
        }
        if (jsonObject.has("setAppPrivacyColor")) {
            // Two CSS color strings, read in order; a missing second entry reaches parseCssColor
            // as "".
            JSONArray jsonArray = jsonObject.optJSONArray("setAppPrivacyColor");
            uiConfigBuilder.setAppPrivacyColor(
                    UZUtility.parseCssColor(jsonArray.optString(0)),
                    UZUtility.parseCssColor(jsonArray.optString(1)));
        }
        if (jsonObject.has("setPrivacyOffsetY")) {
            uiConfigBuilder.setPrivacyOffsetY(jsonObject.optInt("setPrivacyOffsetY"));
        }
        if (jsonObject.has("setCheckedImgPath")) {
            uiConfigBuilder.setCheckedImgPath(jsonObject.optString("setCheckedImgPath"));
        }
        if (jsonObject.has("setUncheckedImgPath")) {
            uiConfigBuilder.setUncheckedImgPath(jsonObject.optString("setUncheckedImgPath"));
        }
        if (jsonObject.has("setPrivacyState")) {
            uiConfigBuilder.setPrivacyState(jsonObject.optBoolean("setPrivacyState"));
        }
        if (jsonObject.has("setPrivacyOffsetX")) {
            uiConfigBuilder.setPrivacyOffsetX(jsonObject.optInt("setPrivacyOffsetX"));
        }
        if (jsonObject.has("setPrivacyTextCenterGravity")) {
            uiConfigBuilder.setPrivacyTextCenterGravity(jsonObject.optBoolean("setPrivacyTextCenterGravity"));
        }
        if (jsonObject.has("setPrivacyText")) {
            // Exactly four strings are read in order; extra elements are ignored and missing ones
            // are passed as "".
            JSONArray jsonArray = jsonObject.optJSONArray("setPrivacyText");
            uiConfigBuilder.setPrivacyText(jsonArray.optString(0),
                    jsonArray.optString(1),
                    jsonArray.optString(2),
                    jsonArray.optString(3));
        }
        if (jsonObject.has("setPrivacyTextSize")) {
            uiConfigBuilder.setPrivacyTextSize(jsonObject.optInt("setPrivacyTextSize"));
        }
        if (jsonObject.has("setPrivacyTopOffsetY")) {
            uiConfigBuilder.setPrivacyTopOffsetY(jsonObject.optInt("setPrivacyTopOffsetY"));
        }
        if (jsonObject.has("setPrivacyCheckboxHidden")) {
            uiConfigBuilder.setPrivacyCheckboxHidden(jsonObject.optBoolean("setPrivacyCheckboxHidden"));
        }
        if (jsonObject.has("setPrivacyCheckboxSize")) {
            uiConfigBuilder.setPrivacyCheckboxSize(jsonObject.optInt("setPrivacyCheckboxSize"));
        }
        if (jsonObject.has("setPrivacyWithBookTitleMark")) {
            uiConfigBuilder.setPrivacyWithBookTitleMark(jsonObject.optBoolean("setPrivacyWithBookTitleMark"));
        }
        if (jsonObject.has("setPrivacyCheckboxInCenter")) {
            uiConfigBuilder.setPrivacyCheckboxInCenter(jsonObject.optBoolean("setPrivacyCheckboxInCenter"));
        }
        if (jsonObject.has("setPrivacyTextWidth")) {
            uiConfigBuilder.setPrivacyTextWidth(jsonObject.optInt("setPrivacyTextWidth"));
        }
        if (jsonObject.has("setPrivacyNavColor")) {
            uiConfigBuilder.setPrivacyNavColor(UZUtility.parseCssColor(jsonObject.optString("setPrivacyNavColor")));
        }
        if (jsonObject.has("setPrivacyNavTitleTextColor")) {
            uiConfigBuilder.setPrivacyNavTitleTextColor(UZUtility.parseCssColor(jsonObject.optString("setPrivacyNavTitleTextColor")));
        }
        if (jsonObject.has("setPrivacyNavTitleTextSize")) {
            uiConfigBuilder.setPrivacyNavTitleTextSize(jsonObject.optInt("setPrivacyNavTitleTextSize"));
        }
        if (jsonObject.has("setAppPrivacyNavTitle1")) {
            uiConfigBuilder.setAppPrivacyNavTitle1(jsonObject.optString("setAppPrivacyNavTitle1"));
        }
        if (jsonObject.has("setAppPrivacyNavTitle2")) {
            uiConfigBuilder.setAppPrivacyNavTitle2(jsonObject.optString("setAppPrivacyNavTitle2"));
        }
        if (jsonObject.has("setPrivacyStatusBarColorWithNav")) {
            uiConfigBuilder.setPrivacyStatusBarColorWithNav(jsonObject.optBoolean("setPrivacyStatusBarColorWithNav"));
        }
        if (jsonObject.has("setPrivacyStatusBarDarkMode")) {
            uiConfigBuilder.setPrivacyStatusBarDarkMode(jsonObject.optBoolean("setPrivacyStatusBarDarkMode"));
        }
        if (jsonObject.has("setPrivacyStatusBarTransparent")) {
            uiConfigBuilder.setPrivacyStatusBarTransparent(jsonObject.optBoolean("setPrivacyStatusBarTransparent"));
        }
        if (jsonObject.has("setPrivacyStatusBarHidden")) {
            uiConfigBuilder.setPrivacyStatusBarHidden(jsonObject.optBoolean("setPrivacyStatusBarHidden"));
        }
        if (jsonObject.has("setPrivacyVirtualButtonTransparent")) {
            uiConfigBuilder.setPrivacyVirtualButtonTransparent(jsonObject.optBoolean("setPrivacyVirtualButtonTransparent"));
        }
        if (jsonObject.has("setSloganTextColor")) {
            uiConfigBuilder.setSloganTextColor(UZUtility.parseCssColor(jsonObject.optString("setSloganTextColor")));
        }
        if (jsonObject.has("setSloganOffsetY")) {
            uiConfigBuilder.setSloganOffsetY(jsonObject.optInt("setSloganOffsetY"));
        }
        if (jsonObject.has("setSloganOffsetX")) {
            uiConfigBuilder.setSloganOffsetX(jsonObject.optInt("setSloganOffsetX"));
        }
        if (jsonObject.has("setSloganBottomOffsetY")) {
            uiConfigBuilder.setSloganBottomOffsetY(jsonObject.optInt("setSloganBottomOffsetY"));
        }
        if (jsonObject.has("setSloganTextSize")) {
            uiConfigBuilder.setSloganTextSize(jsonObject.optInt("setSloganTextSize"));
        }
        if (jsonObject.has("setSloganHidden")) {
            uiConfigBuilder.setSloganHidden(jsonObject.optBoolean("setSloganHidden"));
        }
        if (jsonObject.has("setNeedStartAnim")) {
            uiConfigBuilder.setNeedStartAnim(jsonObject.optBoolean("setNeedStartAnim"));
        }
        if (jsonObject.has("setNeedCloseAnim")) {
            uiConfigBuilder.setNeedCloseAnim(jsonObject.optBoolean("setNeedCloseAnim"));
        }
        if (jsonObject.has("setDialogTheme")) {
            // Reads four ints and a boolean by position; missing ints become 0 and a missing
            // boolean becomes false.
            JSONArray jsonArray = jsonObject.optJSONArray("setDialogTheme");
            uiConfigBuilder.setDialogTheme(jsonArray.optInt(0),
                    jsonArray.optInt(1),
                    jsonArray.optInt(2),
                    jsonArray.optInt(3),
                    jsonArray.optBoolean(4));
        }

        if (jsonObject.has("addCustomViews")) {
            JSONArray jsonArray = jsonObject.optJSONArray("addCustomViews");
            // Each element creates at most one view, added in array order; the value must be an
            // array of objects, because a non-object element gives a null viewConfig here.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject viewConfig = jsonArray.optJSONObject(i);
                String type = viewConfig.optString("type");

                // width and height are in dp and are converted to pixels with dp2Pix; a missing
                // size gives 0, so the view has zero pixels in that dimension.
                int width = viewConfig.optInt("width");
                int height = viewConfig.optInt("height");
                RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(dp2Pix(width), dp2Pix(height));


                // The integer goes straight to addRule as the rule verb, so it must be the value
                // of a RelativeLayout rule constant that takes an anchor value of
                // RelativeLayout.TRUE.
                if (viewConfig.has("align")) {
                    int align = viewConfig.optInt("align");
                    mLayoutParams.addRule(align, RelativeLayout.TRUE);
                }
                if (viewConfig.has("margins")) {
                    // Read in setMargins order: left, top, right, bottom, each converted from dp
                    // to pixels; missing entries give a 0 margin.
                    JSONArray marigns = viewConfig.optJSONArray("margins");
                    mLayoutParams.setMargins(
                            dp2Pix(marigns.optInt(0)),
                            dp2Pix(marigns.optInt(1)),
                            dp2Pix(marigns.optInt(2)),
                            dp2Pix(marigns.optInt(3)));
                }

                // Every field is read up front whatever the type; values that are absent are "" or
                // 0, but the branches below apply a style only when has() confirms the key.
                String id = viewConfig.optString("id");
                String text = viewConfig.optString("text");
                String textColor = viewConfig.optString("textColor");
                int textSize = viewConfig.optInt("textSize");
                String bgColor = viewConfig.optString("bgColor");
                String bgImgPath = viewConfig.optString("bgImgPath");

                View view = null;

                // A type other than "text", "button" or "image" leaves view null, so the entry is
                // skipped with no error.
                if (type.equals("text")) {
                    TextView textView = new TextView(context());
                    textView.setText(text);
                    if (viewConfig.has("textColor")) {
                        textView.setTextColor(UZUtility.parseCssColor(textColor));
                    }
                    if (viewConfig.has("textSize")) {
                        textView.setTextSize(textSize);
                    }
                    if (viewConfig.has("bgColor")) {
                        textView.setBackgroundColor(UZUtility.parseCssColor(bgColor));
                    }
                    textView.setLayoutParams(mLayoutParams);
                    view = textView;
                } else if (type.equals("button")) {
                    Button button = new Button(context());
                    button.setText(text);
                    if (viewConfig.has("textColor")) {
                        button.setTextColor(UZUtility.parseCssColor(textColor));
                    }
                    if (viewConfig.has("textSize")) {
                        button.setTextSize(textSize);
                    }
                    if (viewConfig.has("bgColor")) {
                        button.setBackgroundColor(UZUtility.parseCssColor(bgColor));
                    }
                    if (viewConfig.has("bgImgPath")) {
                        // This runs after bgColor, so when both keys are given the image drawable
                        // replaces the solid color as the button background.
                        button.setBackground(UZUtility.makeDrawable(bgImgPath, getWidgetInfo()));
                    }
                    button.setLayoutParams(mLayoutParams);
                    view = button;
                } else if (type.equals("image")) {
                    // An image entry without bgImgPath creates no view; text, textColor, textSize
                    // and bgColor are not read for images.
                    if (viewConfig.has("bgImgPath")) {
                        ImageView imageView = new ImageView(context());
                        imageView.setImageBitmap(UZUtility.getLocalImage(bgImgPath));
                        imageView.setLayoutParams(mLayoutParams);
                        view = imageView;
                    }
                }

                if (view != null) {
                    // finishFlag defaults to false and is passed to addCustomView together with
                    // the view.
                    boolean finishFlag = viewConfig.optBoolean("finishFlag");
                    // The id is stored as a view tag so the shared listener can recover it from
                    // whichever view was clicked; an entry without "id" reports "".
                    view.setTag(R.id.tag_custom_id, id);
                    uiConfigBuilder.addCustomView(view, finishFlag, new JVerifyUIClickCallback() {
                        @Override
                        public void onClicked(Context context, View view) {
                            // Reads the tag from the view handed to the callback rather than from
                            // the outer loop's id, and reads mCustomViewsClickCallback at click
                            // time, so registering later still works.
                            String id = (String) view.getTag(R.id.tag_custom_id);
                            if (mCustomViewsClickCallback != null) {
                                JSONObject ret = new JSONObject();
                                try {
                                    ret.put("id", id);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                mCustomViewsClickCallback.success(ret);
                            }
                        }
                    });
                }
            }
        }
    }

    public String getAssetPicPath(String imgPath) {
        String path = imgPath.replace(":/", "");
        return path;
    }

    /**
     * If open fails, the stream stays null and decodeStream(null) returns null, so callers get a
     * null bitmap instead of an exception; the stream is closed only after decoding.
     */
    public Bitmap getAssetsBitmap(String path) {
        AssetManager am = context().getAssets();
        InputStream inputStream = null;
        try {
            inputStream = am.open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    // ---------------------------------------------------------------------
    // 辅助函数

    private int dp2Pix(int dp) {
        // Converts dp to pixels with UZUtility.dipToPix, so all custom-view sizes and margins come
        // from script values given in dp.
        return UZUtility.dipToPix(dp);
    }

    /**
     * Builds {"enable": value}; a JSONException is only logged, and the object built so far is
     * still returned.
     */
    private JSONObject convertToResult(boolean enable) {
        JSONObject result = new JSONObject();
        try {
            result.put("enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Android's JSONObject.put removes the key when the value is null, so a null content gives
     * just {"code": n}.
     */
    private JSONObject convertToResult(int code, String content) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same as the two-field overload plus "operator"; a null content or operator is left out
     * rather than written as null.
     */
    private JSONObject convertToResult(int code, String content, String operator) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("content", content);
            result.put("operator", operator);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


}
