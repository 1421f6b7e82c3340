/*
 * Receives callbacks from the WeChat OpenSDK and forwards them into the app. onCreate builds the
 * IWXAPI from the app id and hands the launching intent to the SDK, which calls back onReq for
 * requests coming from WeChat or onResp for results of calls the app made earlier. Requests start
 * EntranceActivity with either the original extras or a JSON payload. Responses are rebroadcast
 * inside the app's own package with their fields as extras. Responses, and requests that are
 * dispatched or fail, end with finish().
 */
package com.lm.kuailezan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    /**
     * Created in onCreate and reused by onNewIntent, which relies on onCreate having run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Tim","=========onCreate============");
        final String appId = Util.getAppId(getApplicationContext());
        api = WXAPIFactory.createWXAPI(this, appId, false);
        api.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("Tim","=========onNewIntent============");
        // Replacing the stored intent makes goToGetMsg copy the extras of this newest intent
        // rather than those the activity was first started with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("Tim","=========onReq============");
        try {
            if (baseReq !=null ){
                if (baseReq.getType() == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX){
                    goToGetMsg();
                }else{
                    Log.e("Tim","=========req is not null ============");
                    // Every request type other than the get-message command is treated as a
                    // show-message request carrying an app-extend object; any other request fails
                    // the cast and the catch below closes this activity.
                    ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
                    if (req != null) {
                        Log.e("Tim","=========showReq is not null ============");
                        WXMediaMessage wxMsg = req.message;
                        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
                        String extInfo = obj.extInfo;
                        JSONObject result = new JSONObject();
                        result.put("app_params", extInfo);
                        // The static listener is notified only when one is set; EntranceActivity
                        // is launched either way.
                        if (UzWx.miniToApp != null){
                            UzWx.miniToApp.success(result,false);
                        }
                        startMyActivity(result);
                        finish();
                    }
                }
            }

        }catch (Exception e){
            // A failed cast, a null message or media object, or a JSON error lands here, and the
            // activity closes without launching anything.
            finish();
        }
    }

    private void goToGetMsg() {
        Intent intent = new Intent(this,EntranceActivity.class);
        // SINGLE_TOP lets an EntranceActivity already on top receive the intent through
        // onNewIntent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Copies every extra of the intent that reached this activity, so EntranceActivity sees
        // the raw SDK data.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    private void startMyActivity(JSONObject result) {
        Intent intent = new Intent(this,EntranceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The payload travels as a string, for example {"app_params":"..."}, and the receiver has
        // to parse it back into JSON.
        intent.putExtra("wx_arguments",result.toString());
        startActivity(intent);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("Tim","=========onResp============");
        // No component is set; errCode, type and msg are always added, and the branches below add
        // type-specific extras.
        Intent intent = new Intent();
        intent.putExtra("errCode", resp.errCode);
        intent.putExtra("type",resp.getType());
        intent.putExtra("msg",resp.errStr);
        // Each type code is paired with the response class it is cast to: COMMAND_SENDAUTH with
        // SendAuth, COMMAND_LAUNCH_WX_MINIPROGRAM with WXLaunchMiniProgram and
        // COMMAND_SUBSCRIBE_MESSAGE with SubscribeMessage.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){//是授权
            String code = ((SendAuth.Resp)resp).code;
            intent.putExtra("code",code);
        }else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData = launchMiniProResp.extMsg; // 对应JsApi navigateBackApplication中的extraData字段数据
            intent.putExtra("extMsg",extraData);
        }else if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE){//是订阅返回
            SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
            intent.putExtra("templateId",subscribeMsgResp.templateID);
            intent.putExtra("action",subscribeMsgResp.action);
            intent.putExtra("openId",subscribeMsgResp.openId);
            intent.putExtra("reserved",subscribeMsgResp.reserved);
            intent.putExtra("scene",subscribeMsgResp.scene);
        }
        // For a package named com.lm.kuailezan the action becomes com.lm.kuailezan.weixinshare,
        // and setPackage limits delivery to receivers in this same app.
        intent.setAction(getPackageName() + ".weixinshare");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        // Only logs; the broadcast already carries errCode, so these cases change nothing else.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.v(TAG, "发送成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.v(TAG, "发送取消");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.v(TAG, "发送被拒绝");
                break;
            default:
                Log.v(TAG, "发送返回");
                break;
        }
        finish();
    }
}
