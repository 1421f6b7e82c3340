/*
 * Application delegate for the host module framework. When the app is created it saves the
 * Application in a static field for later static access. It also holds static lists of ModuleBean
 * entries for banners, draws and draw feeds, which callers search by tag. Static helpers build the
 * JSON reply for a module call, with a status flag, an optional result and optional extra keys,
 * and send it through the module context.
 */
package com.velnelia.zypangolinAd;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ZypangolinAdDelegate extends ApplicationDelegate {



    public static Application getApplication() {
        return app;
    }

    private void setApplication(Application application) {
        ZypangolinAdDelegate.app = application;
    }

    private static Application app;
    //banner 广告集合
    public static ArrayList<ModuleBean> banners;
    public static ArrayList<ModuleBean> draws;
    public static ArrayList<ModuleBean> drawFeeds;

    /**
     * The three lists are static but recreated here, so each new instance replaces them with empty
     * lists and drops any entries added before.
     */
    public ZypangolinAdDelegate() {
        banners = new ArrayList<>();
        draws = new ArrayList<>();
        drawFeeds = new ArrayList<>();
    }

    @Override
    public boolean supportMulti() {
        return false;
    }

    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {
        // getApplication returns null until this callback has run.
        setApplication((Application) context.getApplicationContext());
    }

    @Override
    public void onActivityResume(Activity context, AppInfo appInfo) {
    }

    @Override
    public void onActivityPause(Activity context, AppInfo appInfo) {
    }

    @Override
    public void onActivityFinish(Activity context, AppInfo appInfo) {
    }


    /**
     * Every key of addObj is written into srcObj as a string through optString, and keys already
     * in srcObj are overwritten. For example, {"status":true} merged with {"code":1} gives
     * {"status":true,"code":"1"}. srcObj itself is changed and returned.
     */
    public static JSONObject combineJson(JSONObject srcObj, JSONObject addObj) throws JSONException {
        Iterator<String> itKeys = addObj.keys();
        while (itKeys.hasNext()) {
            String key = itKeys.next();
            String value = addObj.optString(key);
            srcObj.put(key, value);
        }
        return srcObj;
    }

    public static void moduleCallBack(UZModuleContext moduleContext, boolean status, Object result, JSONObject addRet, boolean clean) {
        moduleCallBackExamples(moduleContext, status, result, addRet, clean);
    }

    public static void moduleCallBack(UZModuleContext moduleContext, boolean status, Object result, boolean clean) {
        moduleCallBackExamples(moduleContext, status, result, null, clean);
    }

    /**
     * The shorter overloads pass null for the extra keys and true for clean.
     */
    public static void moduleCallBack(UZModuleContext moduleContext, boolean status, Object result) {
        moduleCallBackExamples(moduleContext, status, result, null, true);
    }

    public static void moduleCallBack(UZModuleContext moduleContext, boolean status) {
        moduleCallBackExamples(moduleContext, status, null, null, true);
    }

    /**
     * A null context sends nothing. "result" is added only when it is non-null. The extra keys are
     * merged last, so an extra "status" key replaces the boolean with its string form. If building
     * or sending throws, the stack trace is printed and no reply is sent.
     */
    private static void moduleCallBackExamples(UZModuleContext moduleContext, boolean status, Object result, JSONObject addRet, boolean clean) {
        if (moduleContext != null) {
            try {
                JSONObject ret = new JSONObject();
                ret.put("status", status);
                if (result != null) {
                    ret.put("result", result);
                }
                if (addRet != null) {
                    combineJson(ret, addRet);
                }
                moduleContext.success(ret, clean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //获取一个item 没有为空
    public static ModuleBean getItemForKey(ArrayList<ModuleBean> items, String tag) {
        ModuleBean found = null;
        // Linear scan that stops at the first bean whose tag equals the given one, and returns
        // null when none matches.
        for (int i = 0; i < items.size(); i++) {
            ModuleBean moduleBean = items.get(i);
            if (moduleBean.getTag().equals(tag)) {
                found = moduleBean;
                break;
            }
        }
        return found;
    }

    /**
     * json为null时返回{}
     */
    public static JSONObject ConversionJSON(JSONObject jsonObject) {
        return jsonObject == null ? new JSONObject() : jsonObject;
    }

}
