/*
 * Drives pre-login and token requests through the module for each SIM profile and checks the code
 * each answer carries. Every test starts from VerifyTestState.fresh(). initWith then installs a
 * device profile and initialises, and device() swaps the profile mid-test, so a test can cut
 * mobile data or blank the SIM between calls. The tests cover a normal pre-login then token per
 * carrier, a second pre-login without data, an app key that is refused, a missing SIM, and a scrip
 * older than the carrier keeps it.
 */
package cn.jiguang.verifysdk.authhelper;

import static cn.jiguang.verifysdk.VerifyTestState.call;
import static cn.jiguang.verifysdk.VerifyTestState.device;
import static cn.jiguang.verifysdk.VerifyTestState.initWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import cn.jiguang.verifysdk.VerifyTestState;

/** The CM, CT and CU helpers against the carriers' stand-ins, through the module. */
@RunWith(RobolectricTestRunner.class)
public class CarrierHelpersTest {
    /**
     * Builds the device profile JSON that initWith and device take: the given SIM operator code
     * and phone number, networkType 13, mobile data on and airplane mode off.
     */
    private static String sim(String sim, String number) {
        return "{\"simOperator\":\"" + sim + "\",\"phoneNumber\":\"" + number + "\",\"networkType\":13,\"mobileData\":true,\"airplane\":false}";
    }

    /**
     * One profile per carrier. The tests pair CT with operator "CT" and CU with "CU", and the
     * other tests pair CM with "CM".
     */
    private static final String CM = sim("46000", "13800138000"), CT = sim("46011", "13300133000"), CU = sim("46001", "13000130000");

    @Before
    public void setUp() throws Exception {
        VerifyTestState.fresh();
    }

    /**
     * Shared happy path: pre-login must answer 7000 before getToken is asked, and the token answer
     * must give 2000 and name the expected operator.
     */
    private static void preLoginAndToken(String device, String operator) throws Exception {
        initWith(device);
        assertEquals(7000, call("preLogin", null).getInt("code"));
        JSONObject token = call("getToken", null);
        assertEquals(2000, token.getInt("code"));
        assertEquals(operator, token.getString("operator"));
    }

    @Test
    public void ct() throws Exception {
        preLoginAndToken(CT, "CT");
    }

    @Test
    public void cu() throws Exception {
        preLoginAndToken(CU, "CU");
    }

    /** Without mobile data the carrier fails, but a second pre-login is answered from the cache. */
    @Test
    public void secondPreLoginIsCached() throws Exception {
        initWith(CU);
        assertEquals(7000, call("preLogin", null).getInt("code"));
        device("{\"mobileData\":false,\"wifi\":true}");
        assertEquals(7000, call("preLogin", null).getInt("code"));
        // getToken is not served from the pre-login cache: with data off it must give something
        // other than 2000.
        assertNotEquals(2000, call("getToken", null).getInt("code"));
    }

    @Test
    public void wrongCredentialsGive2017() throws Exception {
        // With this app key, every carrier profile must refuse pre-login with 2017 and the same
        // content. The profile string is the assertion message, so a failure names the profile.
        VerifyTestState.useAppKey("7dea176de636c8338a1e56af");
        initWith(CM);
        for (String device : new String[]{CM, CT, CU}) {
            device(device);
            JSONObject answer = call("preLogin", null);
            assertEquals(device, 2017, answer.getInt("code"));
            assertEquals("carrier config invalid.", answer.getString("content"));
        }
    }

    @Test
    public void missingSimFails() throws Exception {
        initWith(CM);
        // An empty simOperator leaves no carrier to ask, so pre-login answers 7001 and getToken
        // 2001.
        device("{\"simOperator\":\"\"}");
        assertEquals(7001, call("preLogin", null).getInt("code"));
        assertEquals(2001, call("getToken", null).getInt("code"));
    }

    /** The SDK keeps CM pre-logins 15 minutes, the carrier its scrip 10: a login after that gets 6006. */
    @Test
    public void expiredScripGives6006() throws Exception {
        initWith(CM);
        assertEquals(7000, call("preLogin", null).getInt("code"));
        // Eleven minutes falls between the 10 and the 15: loginAuth still takes the cached
        // pre-login, but the scrip it holds is refused.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        JSONObject answer = call("loginAuth", null);
        assertEquals(6006, answer.getInt("code"));
        assertEquals("prelogin scrip expired.", answer.getString("content"));
    }
}
