/*
 * Test helper that drives the module through ModuleHost. fresh resets static state by reflection
 * over the listed classes. A static final field that holds an instance of exactly its own class is
 * treated as the singleton, and that instance's object fields are nulled. Non-final collections
 * and maps are emptied, and other non-final object statics become null. fresh then turns debug
 * logging off, starts ModuleHost and points the SDK at ModuleHost.verifyUrl. device sets up the
 * fake device, call sends one module call and waits for its answer, and initWith does both and
 * asserts that init succeeded.
 */
package cn.jiguang.verifysdk;

import android.provider.Settings;

import com.lm.kuailezan.ModuleHost;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Robolectric gives each test a new Application but keeps static state: this forgets the SDK's and
 * the carrier stand-ins' singletons, then starts the app and points the SDK at the service.
 */
public final class VerifyTestState {
    /**
     * Each class is reset on its own, so the order of names does not matter.
     */
    private static final String[] SINGLETONS = {"cn.jiguang.verifysdk.ab.VerifyCore", "cn.jiguang.verifysdk.q.CmAuthHelper",
            "cn.jiguang.verifysdk.q.CtAuthHelper", "cn.jiguang.verifysdk.q.CuAuthHelper", "cn.jiguang.verifysdk.q.AuthHelperManager",
            "cn.jiguang.verifysdk.carrier.UnicomAuthSdk", "cn.jiguang.verifysdk.carrier.UnicomNetSdk",
            "cn.jiguang.verifysdk.o.ConfigManager", "cn.jiguang.verifysdk.z.LocalDataManager", "cn.jiguang.verifysdk.q.PageEventSender",
            "cn.jiguang.verifysdk.q.AuthCallbacks", "cn.jiguang.api.JCoreInterface", "com.cmic.sso.sdk.auth.AuthnHelper",
            "com.unicom.xiaowo.login.UniAuthHelper", "cn.com.chinatelecom.account.api.CtAuth", "com.sdk.base.module.manager.SDKManager",
            "cn.jiguang.verifysdk.sms.SmsVerifier"};

    /** Calls jgVerification.METHOD and returns its next answer. */
    public static JSONObject call(String method, String params) throws Exception {
        String name = "jgVerification." + method;
        // A null params string sends a null object; any other string must parse as JSON, or
        // JSONException is thrown.
        ModuleHost.call(name, params == null ? null : new JSONObject(params));
        return ModuleHost.waitFor(name, 8000);
    }

    public static void device(String json) throws Exception {
        JSONObject device = new JSONObject(json);
        ModuleHost.device(device);
        // Airplane mode is written only when the key is present, so a device without it leaves the
        // previous setting.
        if (device.has("airplane")) {
            Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, device.getBoolean("airplane") ? 1 : 0);
        }
    }

    /**
     * Preset with operator code 46000 and network type 13, which SdkRulesTest maps to CM and class
     * 4.
     */
    public static final String CM = "{\"simOperator\":\"46000\",\"phoneNumber\":\"13800138000\",\"networkType\":13,\"mobileData\":true,\"airplane\":false}";

    public static void initWith(String device) throws Exception {
        device(device);
        assertEquals(8000, call("init", "{\"timeout\":5000}").getInt("code"));
    }

    public static void fresh() throws Exception {
        for (String name : SINGLETONS) {
            try {
                Class<?> type = Class.forName(name);
                for (Field f : type.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        Object value = f.get(null);
                        // The singleton check uses exact class equality, so a subclass instance
                        // held in a final field is left alone.
                        reset(f, null, Modifier.isFinal(f.getModifiers()) && value != null && value.getClass() == type ? value : null);
                    }
                }
            } catch (ClassNotFoundException ignored) {
                // not in the build yet
            }
        }
        SdkConfig.debug = false;
        ModuleHost.start();
        SdkConfig.serviceUrl = ModuleHost.verifyUrl;
    }

    /** The app key the manifest names from now on (JCoreInterface reads it at init). */
    public static void useAppKey(String appKey) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("JPUSH_APPKEY", appKey);
    }

    private static void reset(Field f, Object owner, Object singleton) throws Exception {
        Object value = f.get(owner);
        // This check comes first, so a final field that is not the singleton stays as it is, even
        // when it holds a collection or map.
        if (Modifier.isFinal(f.getModifiers()) && singleton == null) {
            return;
        } else if (value instanceof Collection) {
            ((Collection<?>) value).clear();
        } else if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else if (singleton != null) {
            for (Field g : singleton.getClass().getDeclaredFields()) {
                // Only non-static, non-final object fields are nulled; primitive and final fields
                // keep their values.
                if (!Modifier.isStatic(g.getModifiers()) && !Modifier.isFinal(g.getModifiers()) && !g.getType().isPrimitive()) {
                    g.setAccessible(true);
                    g.set(singleton, null);
                }
            }
        } else if (!f.getType().isPrimitive()) {
            f.set(owner, null);
        }
    }
}
