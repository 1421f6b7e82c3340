/*
 * Calls JVerificationInterface directly with the application context and records the codes its
 * callbacks deliver into the codes list. One test starts pre-login and login back to back in both
 * orders. One lets a CT pre-login outlive its 1000 ms limit under a moved clock. One walks SIM
 * operator and network type pairs through checkVerifyEnable.
 */
package com.syverio.acmodule_jg_jverification;

import static cn.jiguang.verifysdk.VerifyTestState.call;
import static cn.jiguang.verifysdk.VerifyTestState.device;
import static cn.jiguang.verifysdk.VerifyTestState.initWith;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lm.kuailezan.ModuleHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.jiguang.verifysdk.VerifyTestState;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.LoginSettings;

/** The rules the module's jobs rest on: login and pre-login exclude each other, the 2005 timeout, network minimums. */
@RunWith(RobolectricTestRunner.class)
public class VerifyCoreRulesTest {
    static final String CT = "{\"simOperator\":\"46011\",\"phoneNumber\":\"13300133000\",\"networkType\":13,\"mobileData\":true,\"airplane\":false}";
    private final List<Integer> codes = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        VerifyTestState.fresh();
    }

    @Test
    public void loginAndPreLoginExcludeEachOther() throws Exception {
        initWith(VerifyTestState.CM);
        // Pre-login starts first and login right after, before any idle. Login is refused with
        // 7002 at once, and pre-login finishes later with 7000.
        JVerificationInterface.preLogin(context, 5000, (code, content) -> codes.add(code));
        JVerificationInterface.loginAuth(context, new LoginSettings(), (code, content, operator) -> codes.add(code));
        ModuleHost.idle(1000);
        assertEquals(List.of(7002, 7000), codes);
        codes.clear();
        // In the other order, preLogin gets 6004 at once, with no idle, while the login it ran
        // into has not answered yet.
        JVerificationInterface.loginAuth(context, new LoginSettings(), (code, content, operator) -> codes.add(code));
        JVerificationInterface.preLogin(context, 5000, (code, content) -> codes.add(code));
        assertEquals(List.of(6004), codes);
    }

    /** The CT request waits on the main looper; the session's timer ends it first with 2005. */
    @Test
    public void timeoutEndsTheSession() throws Exception {
        initWith(CT);
        List<String> contents = new ArrayList<>();
        JVerificationInterface.preLogin(context, 1000, (code, content) -> {
            codes.add(code);
            contents.add(content);
        });
        // The sleeps give work off the main thread time to run around the clock move. Advancing
        // 1500 ms passes the 1000 ms limit set above, and idle(500) then lets the callback
        // through.
        Thread.sleep(300);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        Thread.sleep(300);
        ModuleHost.idle(500);
        // Exactly one callback arrives, the timeout, and no later carrier answer follows it.
        assertEquals(List.of(2005), codes);
        assertEquals("request timeout", contents.get(0));
    }

    /** checkVerifyEnable needs network class 2 for CM, 3 for CU, 4 for CT. */
    @Test
    public void networkClassMinimums() throws Exception {
        initWith(VerifyTestState.CM);
        // Each case is {simOperator, networkType, expected}. For 46001, type 2 is too low and 3 is
        // enough; for 46011, type 3 is too low and 13 is enough.
        String[][] cases = {{"46001", "2", "false"}, {"46001", "3", "true"}, {"46011", "3", "false"}, {"46011", "13", "true"}};
        for (String[] c : cases) {
            device("{\"simOperator\":\"" + c[0] + "\",\"networkType\":" + c[1] + "}");
            // The operator/type label is the assertion message, so a failure names the pair.
            assertEquals(c[0] + "/" + c[1], Boolean.parseBoolean(c[2]), call("checkVerifyEnable", null).getBoolean("enable"));
        }
    }
}
