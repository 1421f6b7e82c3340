package com.lm.kuailezan;

import android.content.Context;

import org.json.JSONObject;

/** The WeChat app's part in the start: sends the intent WeChat would send to WXEntryActivity. */
final class WeChatApp {

    static void send(Context context, JSONObject step) {
        throw new UnsupportedOperationException("the wechat step is not written yet");
    }
}
