package cn.jiguang.verifysdk;

/**
 * SDK-wide settings: debug output and the base URL of the verification service.
 */
public class SdkConfig {
    /**
     * Volatile, so a value set on one thread is seen by all others.
     */
    public static volatile boolean debug = false;
    /** Base URL of the verification service, e.g. http://127.0.0.1:PORT; set by the host app before init. */
    public static volatile String serviceUrl;
}
