/*
 * Feeds responses and requests in through WeChatApp.send and checks what the entry activity turns
 * them into. Responses become a broadcast limited to the app's package, with a type extra per
 * response kind and the response fields copied as extras. Requests bring EntranceActivity to the
 * top with the request data in its intent.
 */
package com.lm.kuailezan.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lm.kuailezan.ModuleHost;
import com.lm.kuailezan.WeChatApp;
import com.uzmap.pkg.EntranceActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Restarts the host, sends the step, idles once, and returns the newest broadcast recorded on
     * the application, or null if there is none. Earlier steps' broadcasts stay in the list, which
     * is why only the last one is taken.
     */
    private Intent fromWeChat(String step) throws Exception {
        ModuleHost.start();
        WeChatApp.send(app, new JSONObject(step));
        ModuleHost.idle(0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    @Test
    public void responsesBecomeThePackagesBroadcast() throws Exception {
        // org.json's parser accepts these unquoted keys and single-quoted strings.
        Intent auth = fromWeChat("{resp: 'auth', errCode: 0, code: 'c-81'}");
        assertEquals("com.lm.kuailezan.weixinshare", auth.getAction());
        assertEquals("com.lm.kuailezan", auth.getPackage());
        // auth maps to type 1, miniProgram to 19 and subscribe to 18. Each getIntExtra default
        // differs from the expected value, so a missing extra fails.
        assertEquals(1, auth.getIntExtra("type", 0));
        assertEquals(0, auth.getIntExtra("errCode", 9));
        assertEquals("c-81", auth.getStringExtra("code"));
        // Handling a response also leaves EntranceActivity on top.
        assertTrue(ModuleHost.top() instanceof EntranceActivity);

        Intent mini = fromWeChat("{resp: 'miniProgram', errCode: 0, extMsg: 'order=7'}");
        assertEquals(19, mini.getIntExtra("type", 0));
        assertEquals("order=7", mini.getStringExtra("extMsg"));

        // Every field of the subscribe response is copied into the broadcast, including errCode -2
        // and the int scene.
        Intent subscribe = fromWeChat("{resp: 'subscribe', errCode: -2, templateId: 't1', action: 'cancel',"
                + " openId: 'o1', reserved: 'r1', scene: 1000}");
        assertEquals(18, subscribe.getIntExtra("type", 0));
        assertEquals(-2, subscribe.getIntExtra("errCode", 0));
        assertEquals("t1", subscribe.getStringExtra("templateId"));
        assertEquals("cancel", subscribe.getStringExtra("action"));
        assertEquals("o1", subscribe.getStringExtra("openId"));
        assertEquals("r1", subscribe.getStringExtra("reserved"));
        assertEquals(1000, subscribe.getIntExtra("scene", 0));
    }

    @Test
    public void requestsOpenTheEntranceActivity() throws Exception {
        fromWeChat("{req: 'showMessage', extInfo: 'page=7', miniToApp: true}");
        // extInfo is wrapped as app_params in a JSON string extra. Because miniToApp is set, the
        // uzWx.miniToApp channel also gets a success answer.
        assertEquals("{\"app_params\":\"page=7\"}", ModuleHost.top().getIntent().getStringExtra("wx_arguments"));
        assertEquals("success", ModuleHost.waitFor("uzWx.miniToApp", 0).getString("_kind"));

        fromWeChat("{req: 'getMessage'}");
        Intent entrance = ModuleHost.top().getIntent();
        assertEquals(EntranceActivity.class.getName(), entrance.getComponent().getClassName());
        // getMessage opens EntranceActivity with command type 3 and FLAG_ACTIVITY_SINGLE_TOP set.
        assertEquals(3, entrance.getIntExtra("_wxapi_command_type", 0));
        assertTrue((entrance.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }
}
