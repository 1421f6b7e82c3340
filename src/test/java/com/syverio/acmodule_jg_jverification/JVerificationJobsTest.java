/*
 * Calls the module's jobs that need no login page through VerifyTestState.call and checks each
 * answer's code and fields. Each test starts from VerifyTestState.fresh(). device() sets the phone
 * profile the SDK reads, and initWith both sets it and initialises. The tests cover debug logging,
 * init with an accepted and an unknown app key, the init flag, the availability check, tokens,
 * pre-login and its cache.
 */
package com.syverio.acmodule_jg_jverification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lm.kuailezan.ModuleHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.jiguang.verifysdk.VerifyTestState;

import static cn.jiguang.verifysdk.VerifyTestState.CM;
import static cn.jiguang.verifysdk.VerifyTestState.call;
import static cn.jiguang.verifysdk.VerifyTestState.device;
import static cn.jiguang.verifysdk.VerifyTestState.initWith;

/** The module's non-page jobs, called as the start calls them. */
@RunWith(RobolectricTestRunner.class)
public class JVerificationJobsTest {

    @Before
    public void setUp() throws Exception {
        VerifyTestState.fresh();
    }

    /**
     * Counts the captured log lines whose tag starts with the prefix below. ShadowLog keeps every
     * line logged since the last clear.
     */
    private static int sdkLines() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            n += item.tag.startsWith("JIGUANG-VERIFICATION-") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void setDebugMode() throws Exception {
        device(CM);
        // Debug mode is turned on before init so that init's own lines are logged.
        call("setDebugMode", "{\"debug\":true}");
        call("init", null);
        assertTrue(sdkLines() > 0);
        call("setDebugMode", "{\"debug\":false}");
        // Logs are cleared only after debug is turned off, so the zero count covers just the
        // checkVerifyEnable and preLogin calls that follow.
        ShadowLog.clear();
        call("checkVerifyEnable", null);
        call("preLogin", null);
        assertEquals(0, sdkLines());
    }

    @Test
    public void init() throws Exception {
        device(CM);
        JSONObject answer = call("init", "{\"timeout\":5000}");
        assertEquals(8000, answer.getInt("code"));
        assertEquals("init success", answer.getString("content"));
        // A repeated init with the same timeout also answers 8000.
        assertEquals(8000, call("init", "{\"timeout\":5000}").getInt("code"));
    }

    @Test
    public void initWithUnknownAppKey() throws Exception {
        VerifyTestState.useAppKey("000000000000000000000000");
        device(CM);
        // init must fail with 8004 and leave isInitSuccess false.
        assertEquals(8004, call("init", "{\"timeout\":5000}").getInt("code"));
        assertFalse(call("isInitSuccess", null).getBoolean("enable"));
    }

    @Test
    public void isInitSuccess() throws Exception {
        // Before any init the flag is false, and after initWith it is true.
        assertFalse(call("isInitSuccess", null).getBoolean("enable"));
        initWith(CM);
        assertTrue(call("isInitSuccess", null).getBoolean("enable"));
    }

    @Test
    public void checkVerifyEnable() throws Exception {
        initWith(CM);
        assertTrue(call("checkVerifyEnable", null).getBoolean("enable"));
        // Turning airplane mode on is enough to make checkVerifyEnable false.
        device("{\"airplane\":true}");
        assertFalse(call("checkVerifyEnable", null).getBoolean("enable"));
    }

    @Test
    public void getToken() throws Exception {
        initWith(CM);
        JSONObject answer = call("getToken", "{\"timeout\":5000}");
        assertEquals(2000, answer.getInt("code"));
        assertEquals("CM", answer.getString("operator"));
        // The token content must be exactly 64 characters long.
        assertEquals(64, answer.getString("content").length());
    }

    @Test
    public void preLogin() throws Exception {
        initWith(CM);
        JSONObject answer = call("preLogin", "{\"timeout\":5000}");
        assertEquals(7000, answer.getInt("code"));
        assertEquals("preLogin success", answer.getString("content"));
    }

    @Test
    public void preLoginBeforeInitAndWithoutNetwork() throws Exception {
        device(CM);
        // Pre-login before init answers 2002. After init, with mobile data and wifi both off, it
        // answers 2003.
        assertEquals(2002, call("preLogin", null).getInt("code"));
        initWith(CM);
        device("{\"mobileData\":false,\"wifi\":false}");
        JSONObject answer = call("preLogin", null);
        assertEquals(2003, answer.getInt("code"));
        assertEquals("network not reachable", answer.getString("content"));
    }

    /** A cached pre-login answers without the carrier; after clearPreLoginCache the carrier is asked (and fails without data). */
    @Test
    public void clearPreLoginCache() throws Exception {
        initWith(CM);
        assertEquals(7000, call("preLogin", null).getInt("code"));
        device("{\"mobileData\":false,\"wifi\":true}");
        assertEquals(7000, call("preLogin", null).getInt("code"));
        // Sent straight through ModuleHost rather than call(), and no answer is read for it.
        ModuleHost.call("jgVerification.clearPreLoginCache", null);
        assertEquals(7001, call("preLogin", null).getInt("code"));
    }
}
