/*
 * Exercises the module's getCode and setTimeWithConfig jobs and checks each answer against what
 * the verification service reports it issued to the number. init() starts the host and waits for
 * the init answer. getCode() sends a phone number with fixed sign and template ids and waits for
 * one answer. issued() reads the service's list of codes for a number over HTTP. The tests cover a
 * normal issue, an empty number, the minimum interval between codes for one number, a number the
 * service refuses, and a call made while SmsVerifier has no instance.
 */
package cn.jiguang.verifysdk.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lm.kuailezan.ModuleHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SmsVerifierTest {

    /**
     * The init answer is waited for, so later jobs run after init, but its content is not checked.
     */
    private static void init() throws Exception {
        ModuleHost.start();
        ModuleHost.call("jgVerification.init", new JSONObject());
        ModuleHost.waitFor("jgVerification.init", 10000);
    }

    /**
     * Returns null if no answer arrives within 5 s.
     */
    private static JSONObject getCode(String phone) throws Exception {
        ModuleHost.call("jgVerification.getCode", new JSONObject().put("phoneNumber", phone).put("signID", "12001").put("templateID", "1"));
        return ModuleHost.waitFor("jgVerification.getCode", 5000);
    }

    private static void setTime(JSONObject params) throws Exception {
        ModuleHost.call("jgVerification.setTimeWithConfig", params);
    }

    /** The codes the verification service says it issued to the number. */
    private static JSONArray issued(String phone) throws Exception {
        // Reads the whole response body as UTF-8 and returns the issued array of the JSON object
        // it holds.
        try (InputStream in = new URL(ModuleHost.verifyUrl + "/v1/sms/issued?phone=" + phone).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("issued");
        }
    }

    @Test
    public void getCodeAnswersTheIdOfTheCodeTheServiceIssued() throws Exception {
        init();
        JSONObject answer = getCode("13900000001");
        assertEquals(3000, answer.getInt("code"));
        assertEquals("", answer.getString("msg"));
        JSONArray codes = issued("13900000001");
        assertEquals(1, codes.length());
        // The uuid in the answer must match the one the service recorded, and the issued code must
        // be six digits.
        assertEquals(answer.getString("uuid"), codes.getJSONObject(0).getString("uuid"));
        assertTrue(codes.getJSONObject(0).getString("code").matches("\\d{6}"));
    }

    @Test
    public void getCodeWithoutNumberAnswersNothing() throws Exception {
        init();
        // An empty phone number gets no answer at all within 500 ms.
        ModuleHost.call("jgVerification.getCode", new JSONObject().put("phoneNumber", ""));
        assertNull(ModuleHost.waitFor("jgVerification.getCode", 500));
    }

    @Test
    public void setTimeWithConfigSetsTheShortestTimeBetweenTwoCodesForANumber() throws Exception {
        init();
        // With a 400 ms interval, a second code for the same number is refused with 3005 and an
        // empty uuid, while another number is served. After 450 ms the first number is served
        // again, so it ends with two issued codes.
        setTime(new JSONObject().put("timeInter", 400));
        assertEquals(3000, getCode("13900000002").getInt("code"));
        JSONObject refused = getCode("13900000002");
        assertEquals(3005, refused.getInt("code"));
        assertEquals("", refused.getString("uuid"));
        assertEquals(3000, getCode("13900000003").getInt("code"));
        ModuleHost.idle(450);
        assertEquals(3000, getCode("13900000002").getInt("code"));
        assertEquals(2, issued("13900000002").length());

        // Neither an empty config nor an interval of 5 * 60 * 1000 = 300000 ms changes
        // SmsVerifier.timeout from 30000.
        setTime(new JSONObject());
        assertEquals(30000, SmsVerifier.timeout);
        setTime(new JSONObject().put("timeInter", 5 * 60 * 1000));
        assertEquals(30000, SmsVerifier.timeout);
    }

    @Test
    public void serviceRefusalIsHandedOnAndDoesNotStartTheInterval() throws Exception {
        init();
        // The service refuses "12345" with 3002 and a non-empty message. Asking again gives the
        // same code rather than 3005, since a refusal starts no interval, and nothing is issued.
        JSONObject refused = getCode("12345");
        assertEquals(3002, refused.getInt("code"));
        assertTrue(refused.getString("msg").length() > 0);
        assertEquals(refused.getInt("code"), getCode("12345").getInt("code"));
        assertEquals(0, issued("12345").length());
    }

    @Test
    public void getCodeBeforeTheSdkIsInitialisedFails3001() throws Exception {
        // Clears the private static sInstance by reflection to get an uninitialised SDK. The
        // finally block restores the old value for the tests that follow in the same JVM.
        Field instance = SmsVerifier.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        Object initialised = instance.get(null);
        instance.set(null, null);
        try {
            ModuleHost.start();
            // Without an instance, getCode answers 3001 and no code reaches the service.
            assertEquals(3001, getCode("13900000004").getInt("code"));
            assertEquals(0, issued("13900000004").length());
        } finally {
            instance.set(null, initialised);
        }
    }
}
