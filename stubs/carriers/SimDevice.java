// Stand-in support shared by the carriers' login SDK stand-ins (com.cmic.sso.sdk, cn.com.chinatelecom.account.api,
// com.unicom.xiaowo.login, com.sdk.*): the phone's SIM and network as their gateways would see them, read from the
// Android device (Robolectric's shadows in the start), the codes they hand out, and their answering threads.
package carriers;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class SimDevice {

    public static final String CM = "CM", CU = "CU", CT = "CT";
    /** How long a pre-fetched number ticket (scrip, access code) stays usable, in elapsed-realtime millis. */
    public static final long TICKET_LIFETIME = 10 * 60 * 1000L;

    private static final AtomicLong counter = new AtomicLong();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "carrier-sdk");
        t.setDaemon(true);
        return t;
    });

    /** CM, CU or CT for a ready SIM of a known operator, else null. */
    public final String operator;
    /** The SIM's number, digits only without the 86 prefix, or null when the SIM holds none. */
    public final String number;
    /** Mobile data can be used: SIM ready, not in airplane mode, and data switched on. */
    public final boolean mobileData;
    public final boolean wifi;

    private SimDevice(String operator, String number, boolean mobileData, boolean wifi) {
        this.operator = operator;
        this.number = number;
        this.mobileData = mobileData;
        this.wifi = wifi;
    }

    public static SimDevice read(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ContentResolver cr = context.getContentResolver();
        boolean ready = tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        String operator = ready ? operatorOf(tm.getSimOperator()) : null;
        String number = null;
        boolean dataOn = Settings.Global.getInt(cr, "mobile_data", 0) == 1;
        try {
            number = ready ? normalize(tm.getLine1Number()) : null;
            dataOn |= ready && tm.isDataEnabled();
        } catch (RuntimeException e) {
            // no phone-state permission: the number stays unknown
        }
        NetworkInfo ni = null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            ni = cm.getActiveNetworkInfo();
        }
        boolean connected = ni != null && ni.isConnected();
        dataOn |= connected && ni.getType() == ConnectivityManager.TYPE_MOBILE;
        boolean airplane = Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        return new SimDevice(operator, number, ready && !airplane && dataOn,
                connected && ni.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /** The operator of an MCC-MNC code. */
    public static String operatorOf(String mccMnc) {
        if (mccMnc == null || mccMnc.length() < 5) {
            return null;
        }
        switch (mccMnc.substring(0, 5)) {
            case "46000": case "46002": case "46004": case "46007": case "46008":
                return CM;
            case "46001": case "46006": case "46009":
                return CU;
            case "46003": case "46005": case "46011":
                return CT;
            default:
                return null;
        }
    }

    private static String normalize(String line1) {
        String digits = line1 == null ? "" : line1.replaceAll("[^0-9]", "");
        if (digits.length() > 11 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits.length() >= 7 ? digits : null;
    }

    /** The number with all but its first 3 and last 4 digits hidden, e.g. 138****1234. */
    public String masked() {
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    /** App credentials of the expected form: an id of 6-20 digits and a key of 16-64 letters or digits. */
    public static boolean validApp(String appId, String appKey) {
        return validAppId(appId) && validAppKey(appKey);
    }

    public static boolean validAppId(String appId) {
        return appId != null && appId.matches("[0-9]{6,20}");
    }

    public static boolean validAppKey(String appKey) {
        return appKey != null && appKey.matches("[0-9A-Za-z]{16,64}");
    }

    /** Lower-case hex (of the given length, at most 64) of a SHA-256 over the inputs, the time and a counter. */
    public static String code(int length, Object... inputs) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (Object input : inputs) {
                md.update((input + "|").getBytes("UTF-8"));
            }
            md.update((System.currentTimeMillis() + "|" + counter.incrementAndGet()).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, length);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs an answer on the SDKs' own background thread. */
    public static void later(Runnable answer) {
        worker.execute(answer);
    }

    /** Runs an answer on the main thread. */
    public static void onMain(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
