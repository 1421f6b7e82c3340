/*
 * Robolectric tests that start each case from VerifyTestState.fresh(). They set up the fake device
 * through ModuleHost and check the operator and network class it maps to. They also expire a
 * PreLoginCache by advancing the shadow clock, check which timeouts normalizeTimeout replaces, and
 * finish an AuthSession with a given code to see what LoginHandler reports.
 */
package cn.jiguang.verifysdk.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lm.kuailezan.ModuleHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.VerifyTestState;
import cn.jiguang.verifysdk.o.AuthResult;
import cn.jiguang.verifysdk.o.AuthSession;
import cn.jiguang.verifysdk.q.PreLoginCache;
import cn.jiguang.verifysdk.utils.ActivityUtil;
import servers.VerifyServer;

/** Rules of the SDK's own parts: operator and network class mapping, AES with the service, cache, timeouts, codes. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    /**
     * The token in loginHandlerMapsCodes decrypts with this key only if it is the app key
     * JCoreInterface loaded.
     */
    private static final String APP_KEY = "5f2fa9d40709f0ba486a53be";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        VerifyTestState.fresh();
    }

    @Test
    public void simOperatorCodeGivesOperator() throws Exception {
        // A code outside the three operators comes back unchanged, as 310260 does; each case's
        // code serves as its assertion message.
        String[][] cases = {{"46000", "CM"}, {"46001", "CU"}, {"46011", "CT"}, {"310260", "310260"}};
        for (String[] c : cases) {
            ModuleHost.device(new JSONObject().put("simOperator", c[0]));
            assertEquals(c[0], c[1], ActivityUtil.getOperatorName(app));
        }
    }

    @Test
    public void networkTypeGivesNetworkClass() throws Exception {
        // Android network types GPRS (1), UMTS (3), LTE (13), NR (20) and UNKNOWN (0) map to
        // classes 2, 3, 4, 5 and 0.
        int[][] cases = {{1, 2}, {3, 3}, {13, 4}, {20, 5}, {0, 0}};
        for (int[] c : cases) {
            ModuleHost.device(new JSONObject().put("networkType", c[0]));
            assertEquals("type " + c[0], c[1], ActivityUtil.getNetworkType2(app));
        }
    }

    @Test
    public void preLoginCacheEntryExpires() {
        PreLoginCache<String> cache = new PreLoginCache<String>() {
            @Override
            public long getTimeout() {
                return 1000;
            }
        };
        cache.put("sim", "ticket");
        // isValid matches by identity and get drops expired entries, so isValid is checked first.
        // The literal "ticket" is the same interned string that was put, so it matches.
        assertTrue(cache.isValid(cache.get("sim")));
        // 1001 ms exceeds the 1000 ms timeout by one, so both checks after this see the entry as
        // expired.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        assertFalse(cache.isValid("ticket"));
        assertNull(cache.get("sim"));
    }

    @Test
    public void normalizeTimeout() {
        VerifyCoreImpl core = new VerifyCoreImpl();
        // 0 and 30001 become the 10000 default, while both 1 and 30000 are kept as given.
        assertEquals(10000, core.normalizeTimeout(0));
        assertEquals(10000, core.normalizeTimeout(30001));
        assertEquals(30000, core.normalizeTimeout(30000));
        assertEquals(1, core.normalizeTimeout(1));
    }

    /**
     * Finishes a LoginAuth session whose message is carrier-token with the given code, then polls
     * ModuleHost.idle up to 100 times for the callback. It returns the code and the token or
     * message, or nulls if no callback came.
     */
    private Object[] handle(VerifyCore core, String requestType, int code) throws Exception {
        Object[] answer = new Object[2];
        core.requestType = requestType;
        AuthSession session = new AuthSession(app, core.getHandler(), AuthSession.SessionType.LoginAuth, 0, 5000);
        session.result = new AuthResult(0, session.sessionType, 5000, session.handler);
        session.message = "carrier-token";
        session.setCallback((result, token, operator) -> {
            answer[0] = result;
            answer[1] = token;
        });
        session.finish(code);
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            ModuleHost.idle(20);
        }
        return answer;
    }

    /** LoginHandler: 6000 encrypts the token for the app key (2014 without one); 6001 is named by the request type. */
    @Test
    public void loginHandlerMapsCodes() throws Exception {
        VerifyCore core = new VerifyCoreImpl();
        VerifyCore.setInstance(core);
        core.appContext = app;
        // JCoreInterface is not initialised yet, so there is no app key and 6000 turns into 2014.
        Object[] noKey = handle(core, "logintoken_info", 6000);
        assertEquals(2014, noKey[0]);
        JCoreInterface.init(app, true);
        Object[] ok = handle(core, "logintoken_info", 6000);
        assertEquals(6000, ok[0]);
        assertEquals("carrier-token", new JSONObject(VerifyServer.decryptReport((String) ok[1], APP_KEY)).getString("token"));
        assertEquals("fetch loginToken failed", handle(core, "logintoken_info", 6001)[1]);
        // The same 6001 gives 7001 and a different message when the request type is prelogin_info.
        Object[] pre = handle(core, "prelogin_info", 6001);
        assertEquals(7001, pre[0]);
        assertEquals("preLogin failed", pre[1]);
    }
}
