/*
 * Plays WeChat's side of the open SDK by sending the app the intent WeChat would. send can swap
 * UzWx.miniToApp for a printing context and builds a request or a response from the step. It packs
 * that into a Bundle with the message token and passes it to MMessageActV2.send under WeChat's
 * package name. ModuleHost.step calls it for a "wechat" step and then settles, which opens the
 * started activity.
 */
package com.lm.kuailezan;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

/**
 * The WeChat app's part in the start: sends the intent WeChat would send to WXEntryActivity. A step is
 * {"resp": "auth", "errCode": 0, "code": "..", "state": ".."}, {"resp": "miniProgram", "extMsg": ".."},
 * {"resp": "subscribe", "templateId": .., "action": .., "openId": .., "reserved": .., "scene": 1000},
 * {"req": "showMessage", "extInfo": "..", "miniToApp": true} or {"req": "getMessage"}; "miniToApp" sets
 * UzWx.miniToApp to a call context whose answers print as "uzWx.miniToApp success {...}".
 */
public final class WeChatApp {

    public static void send(Context context, JSONObject step) {
        // The printing context adds its lines straight to ModuleHost.lines, so
        // waitFor("uzWx.miniToApp", ...) can read them.
        if (step.optBoolean("miniToApp")) {
            UzWx.miniToApp = new UZModuleContext("uzWx.miniToApp", null, context, line -> {
                ModuleHost.lines.add(line);
                System.out.println(line);
            });
        }
        Bundle bundle = new Bundle();
        // Subscribe is checked before any other "resp" step because this answer travels as a
        // show-message request.
        if ("subscribe".equals(step.optString("resp"))) {
            subscribe(step).toBundle(bundle);
        } else if (step.has("resp")) {
            response(step).toBundle(bundle);
        } else {
            request(step).toBundle(bundle);
        }
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        // The URL path follows the step's keys, so a subscribe step, which has "resp", goes as
        // sendresp even though its bundle holds a request; the appid comes from Util.getAppId.
        args.content = "weixin://" + (step.has("resp") ? "sendresp" : "sendreq") + "?appid=" + Util.getAppId(context);
        args.bundle = bundle;
        args.launchMode = 0; // a plain startActivity, not through a PendingIntent
        // The SDK's own sender adds the _mmessage_* extras and the checksum with WeChat as the sender.
        MMessageActV2.send(new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return MMessageActV2.MM_ENTRY_PACKAGE_NAME;
            }
        }, args);
    }

    /**
     * Missing code, state, extMsg and errStr stay null and a missing errCode is 0; an unknown kind
     * throws rather than sending anything.
     */
    private static BaseResp response(JSONObject step) {
        BaseResp resp;
        switch (step.optString("resp")) {
            case "auth":
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = step.optString("code", null);
                auth.state = step.optString("state", null);
                resp = auth;
                break;
            case "miniProgram":
                WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
                mini.extMsg = step.optString("extMsg", null);
                resp = mini;
                break;
            default:
                throw new IllegalArgumentException("unknown wechat resp " + step.optString("resp"));
        }
        resp.errCode = step.optInt("errCode");
        resp.errStr = step.optString("errStr", null);
        return resp;
    }

    /** This SDK takes a subscribe-message answer only inside a show-message request, in messageExt. */
    private static BaseReq subscribe(JSONObject step) {
        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        show.message = new WXMediaMessage();
        // Missing numbers go in as 0 and missing strings as empty: a step with only templateId "t"
        // gives ret=0, openid empty, template_id=t and scene=0.
        show.message.messageExt = new Uri.Builder().scheme("weixin").authority("subscribemessage")
                .appendQueryParameter("wx_internal_resptype", "subscribemessage")
                .appendQueryParameter("ret", String.valueOf(step.optInt("errCode")))
                .appendQueryParameter("openid", step.optString("openId"))
                .appendQueryParameter("template_id", step.optString("templateId"))
                .appendQueryParameter("scene", String.valueOf(step.optInt("scene")))
                .appendQueryParameter("action", step.optString("action"))
                .appendQueryParameter("reserved", step.optString("reserved"))
                .build().toString();
        return show;
    }

    private static BaseReq request(JSONObject step) {
        // A step with neither resp nor req lands here with an empty kind and throws.
        switch (step.optString("req")) {
            case "showMessage":
                ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
                show.message = new WXMediaMessage(new WXAppExtendObject(step.optString("extInfo"), (String) null));
                return show;
            case "getMessage":
                return new GetMessageFromWX.Req();
            default:
                throw new IllegalArgumentException("unknown wechat req " + step.optString("req"));
        }
    }
}
