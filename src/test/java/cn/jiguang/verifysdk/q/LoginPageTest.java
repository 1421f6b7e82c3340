/*
 * Opens the one-tap login page through the module host, drives it by view id, and checks the final
 * loginAuth answer and the event codes posted on the way. open() initialises with a device
 * profile, applies the portrait UI config, starts loginAuth and idles so the page is on top.
 * login() then ticks the checkbox (1009) and taps the login button (1007). loginAuth answers
 * arrive as a stream on one channel: result() stores answers without an operator in events and
 * returns the first one with an operator, and answers() drains the rest. CT and CU devices get
 * CtLoginActivity, and CM gets LoginAuthActivity.
 */
package cn.jiguang.verifysdk.q;

import static cn.jiguang.verifysdk.VerifyTestState.CM;
import static cn.jiguang.verifysdk.VerifyTestState.call;
import static cn.jiguang.verifysdk.VerifyTestState.initWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jiguang.verifysdk.CtLoginActivity;
import cn.jiguang.verifysdk.VerifyTestState;

import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.lm.kuailezan.ModuleHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import servers.VerifyServer;

/** The one-tap login page jobs, called as the start calls them, and the page's own rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {
    private static final String CT = "{\"simOperator\":\"46011\",\"phoneNumber\":\"13300133000\",\"networkType\":13,\"mobileData\":true,\"airplane\":false}";
    private static final String CU = "{\"simOperator\":\"46001\",\"phoneNumber\":\"13000130000\",\"networkType\":13,\"mobileData\":true,\"airplane\":false}";
    /**
     * Portrait-only config: nav title, two privacy clauses with local URLs, the book-title-mark
     * flag, and one custom button with id "other" and finishFlag set. The
     * addCustomViewsClickCallback test shows that tapping this button closes the page.
     */
    private static final String UI = "{\"portrait\":{\"setNavText\":\"登录\",\"setAppPrivacyOne\":[\"用户协议\",\"http://127.0.0.1:9/a\"],"
            + "\"setAppPrivacyTwo\":[\"隐私政策\",\"http://127.0.0.1:9/b\"],\"setPrivacyWithBookTitleMark\":true,"
            + "\"addCustomViews\":[{\"type\":\"button\",\"id\":\"other\",\"text\":\"其他方式\",\"width\":100,\"height\":40,\"finishFlag\":true}]}}";
    /**
     * Codes of loginAuth answers in arrival order, filled by result() and answers(). JUnit builds
     * a new test instance for each test, so the list starts empty every time.
     */
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        VerifyTestState.fresh();
    }

    /** Opens the page for that device with the test config; returns the page. */
    private static Activity open(String device, String login) throws Exception {
        initWith(device);
        ModuleHost.call("jgVerification.setCustomUIWithConfig", new JSONObject(UI));
        ModuleHost.call("jgVerification.loginAuth", new JSONObject(login));
        // Idles the host so the page that loginAuth started is the top activity when top() reads
        // it.
        ModuleHost.idle(1000);
        return ModuleHost.top();
    }

    /** The final loginAuth answer (the one with an operator); page events on the way are kept. */
    private JSONObject result() throws Exception {
        // Waits up to 8 s for each answer. The method returns null if the channel goes quiet
        // before an answer with an operator arrives, and the caller's getInt then throws.
        for (JSONObject a; (a = ModuleHost.waitFor("jgVerification.loginAuth", 8000)) != null; ) {
            if (a.has("operator")) {
                return a;
            }
            events.add(a.getInt("code"));
        }
        return null;
    }

    private JSONObject login(Activity page) throws Exception {
        // The login button stays disabled until the checkbox is ticked, so 1009 must be clicked
        // before 1007.
        ModuleHost.click(1009);
        ModuleHost.click(1007);
        return result();
    }

    @Test
    public void loginAuthCt() throws Exception {
        Activity page = open(CT, "{}");
        assertTrue(page instanceof CtLoginActivity);
        // The number is masked: 13300133000 keeps its first three digits 133 and last four 3000,
        // giving 133****3000.
        assertEquals("133****3000", ((TextView) page.findViewById(1005)).getText().toString());
        JSONObject answer = login(page);
        assertEquals(6000, answer.getInt("code"));
        assertEquals("CT", answer.getString("operator"));
        // The content is an encrypted report. Decrypting it with the given key must yield a gwAuth
        // of exactly 32 lowercase hex characters.
        JSONObject token = new JSONObject(VerifyServer.decryptReport(answer.getString("content"), "5f3c1a7e9b2d4c6e8a0f1b3d"));
        assertTrue(token.getString("gwAuth").matches("[0-9a-f]{32}"));
        assertTrue(page.isDestroyed());
        // The list joins the codes result() stored before the final answer with those answers()
        // drained after it. It pins the full order of non-final codes, not where the final answer
        // fell among them.
        assertEquals(List.of(2, 6, 8, 1), answers());
    }

    @Test
    public void loginAuthCu() throws Exception {
        Activity page = open(CU, "{}");
        assertTrue(page instanceof CtLoginActivity);
        JSONObject answer = login(page);
        assertEquals(6000, answer.getInt("code"));
        assertEquals("CU", answer.getString("operator"));
    }

    @Test
    public void loginAuthCm() throws Exception {
        Activity page = open(CM, "{}");
        assertTrue(page instanceof LoginAuthActivity);
        JSONObject answer = login(page);
        assertEquals(6000, answer.getInt("code"));
        assertEquals("CM", answer.getString("operator"));
        assertTrue(page.isDestroyed());
    }

    @Test
    public void returnAndBackCancel() throws Exception {
        Activity page = open(CT, "{}");
        // 1001 is the page's return control: tapping it ends loginAuth with 6002 and destroys the
        // page.
        ModuleHost.click(1001);
        assertEquals(6002, result().getInt("code"));
        assertTrue(page.isDestroyed());
        // A second loginAuth with empty settings reopens the page. This time the system back
        // action cancels it, again with 6002.
        ModuleHost.call("jgVerification.loginAuth", new JSONObject());
        ModuleHost.idle(1000);
        page = ModuleHost.top();
        page.onBackPressed();
        assertEquals(6002, result().getInt("code"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void dismissLoginAuth() throws Exception {
        Activity page = open(CM, "{}");
        // dismissLoginAuth answers 0 on its own channel, and the pending loginAuth still gets its
        // own 6002 answer.
        JSONObject dismissed = call("dismissLoginAuth", null);
        assertEquals(0, dismissed.getInt("code"));
        assertEquals(6002, result().getInt("code"));
        // Idles before the isDestroyed check so the dismissal can run through.
        ModuleHost.idle(300);
        assertTrue(page.isDestroyed());
    }

    private static CharSequence navText(Activity page) {
        // The nav bar (1002) holds the title as its child at index 1, so this depends on that
        // layout order.
        return ((TextView) ((ViewGroup) page.findViewById(1002)).getChildAt(1)).getText();
    }

    /** The page shows the portrait config; with no landscape config, a landscape page shows it too. */
    @Test
    public void setCustomUIWithConfig() throws Exception {
        assertEquals("登录", navText(open(CT, "{}")));
        ModuleHost.click(1001);
        assertEquals(6002, result().getInt("code"));
        // Landscape qualifiers are set before the next loginAuth, so the new page is created in
        // landscape while the config has only a portrait section.
        RuntimeEnvironment.setQualifiers("+land");
        ModuleHost.call("jgVerification.loginAuth", new JSONObject());
        ModuleHost.idle(1000);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, ModuleHost.top().getResources().getConfiguration().orientation);
        assertEquals("登录", navText(ModuleHost.top()));
    }

    @Test
    public void addCustomViewsClickCallback() throws Exception {
        Activity page = open(CT, "{}");
        // Registers for custom view clicks before the tap. The click answer carries the id from
        // the config, and finishFlag then cancels the login with 6002.
        ModuleHost.call("jgVerification.addCustomViewsClickCallback", null);
        ModuleHost.click("其他方式");
        assertEquals("other", ModuleHost.waitFor("jgVerification.addCustomViewsClickCallback", 1000).getString("id"));
        assertEquals(6002, result().getInt("code"));
        assertTrue(page.isDestroyed());
    }

    @Test
    public void checkboxEnablesLoginButton() throws Exception {
        Activity page = open(CT, "{}");
        // The login button starts disabled, and a tap on it is made before the tick. The final
        // list 2, 6, 7 holds no 6000, so that tap logged no one in.
        assertFalse(page.findViewById(1007).isEnabled());
        ModuleHost.click(1007);
        ModuleHost.click(1009);
        assertTrue(page.findViewById(1007).isEnabled());
        // A second tick clears the checkbox and disables the button again.
        ModuleHost.click(1009);
        assertFalse(page.findViewById(1007).isEnabled());
        assertEquals(List.of(2, 6, 7), answers());
    }

    /** Every loginAuth answer that came so far, by code. */
    private List<Integer> answers() throws Exception {
        // Drains with a 300 ms wait per answer, so it returns after the first quiet 300 ms. It
        // adds every answer's code, operator answers included.
        for (JSONObject a; (a = ModuleHost.waitFor("jgVerification.loginAuth", 300)) != null; ) {
            events.add(a.getInt("code"));
        }
        return events;
    }

    @Test
    public void privacySpansMatchClauseNames() throws Exception {
        TextView privacy = open(CU, "{}").findViewById(1010);
        Spanned text = (Spanned) privacy.getText();
        // For a CU device the carrier's own clause comes first in book-title marks, then the two
        // config clauses joined by 、.
        assertEquals("登录即同意《联通统一认证服务条款》和用户协议、隐私政策并使用本机号码登录", text.toString());
        List<String> linked = new ArrayList<>();
        // Collects the text each ClickableSpan covers, in the order getSpans returns them.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            linked.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        assertEquals(List.of("《联通统一认证服务条款》", "用户协议", "隐私政策"), linked);
        // Span index 1 is the first config clause, and clicking it must show an AuthDialog.
        text.getSpans(0, text.length(), ClickableSpan.class)[1].onClick(privacy);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AuthDialog && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's content root holds the WebView as its child at index 1, and that WebView
        // must refuse mixed content.
        ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) dialog.getChildAt(1)).getSettings().getMixedContentMode());
    }

    @Test
    public void autoFinishFalseKeepsPageOpen() throws Exception {
        // With autoFinish false, login still answers 6000, but the page stays open until
        // dismissLoginAuth finishes it.
        Activity page = open(CT, "{\"autoFinish\":false}");
        assertEquals(6000, login(page).getInt("code"));
        ModuleHost.idle(300);
        assertFalse(page.isFinishing());
        assertEquals(0, call("dismissLoginAuth", null).getInt("code"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void cmPageKeptOpenTakesASecondTap() throws Exception {
        // A CM page kept open after a 6000 login: a second tap on the login button posts another 8
        // and no second 6000.
        Activity page = open(CM, "{\"autoFinish\":false}");
        assertEquals(6000, login(page).getInt("code"));
        ModuleHost.idle(300);
        assertFalse(page.isFinishing());
        ModuleHost.click(1007);
        assertEquals(List.of(2, 6, 8, 8), answers());
    }
}
