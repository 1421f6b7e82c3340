// Replaces the JVerification service that the verification SDK (cn.jiguang.verifysdk) talks to: a small HTTP server
// on 127.0.0.1 with a data file of app keys (<data>/verify-apps.json, first copied from stubs/servers/verify-apps.json)
// holding each key's package, carrier credentials, CU channels, cache lifetimes and allowed request types.
// POST /v1/config answers the config of a known key (AES-CBC, as utils.AesCbcCipher, keyed by the key's MD5 slice and
// the request's X-Timestamp) and refuses an unknown one; POST /v1/report takes the SDK's reports (AES as
// utils.AesEncrypter); POST /v1/sms/send issues an SMS code (none is sent: the server records it) and
// GET /v1/sms/issued?phone=N lists the codes issued.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class VerifyServer {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] REPORT_IV = "irl203080506aPk&".getBytes(StandardCharsets.US_ASCII);

    private final File appsFile;
    private final List<JSONObject> reports = new ArrayList<>();
    private final List<JSONObject> issued = new ArrayList<>();

    private VerifyServer(File dataDir) throws IOException {
        dataDir.mkdirs();
        appsFile = new File(dataDir, "verify-apps.json");
        if (!appsFile.exists()) {
            Files.copy(new File("stubs/servers/verify-apps.json").toPath(), appsFile.toPath());
        }
    }

    public static String start(File dataDir) throws IOException {
        VerifyServer server = new VerifyServer(dataDir);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "verify-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** MD5 hex of the app key, characters 8 to 23: the AES key both sides use. */
    static String keyOf(String appKey) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(appKey.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(8, 24);
    }

    /** The config answer: AES/CBC/PKCS5 under the key slice, IV from the MD5 of "timestamp:key"; Base64. */
    public static String encryptConfig(String plain, String timestamp, String appKey) throws Exception {
        String key = keyOf(appKey);
        byte[] md5 = MessageDigest.getInstance("MD5").digest((timestamp + ":" + key).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b));
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(hex.substring(8, 24).getBytes(StandardCharsets.US_ASCII)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** Undoes a report body (and the SDK's 6000 login token): AES/CBC/PKCS5 under the key slice, fixed IV. */
    public static String decryptReport(String body, String appKey) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyOf(appKey).getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(REPORT_IV));
        return new String(cipher.doFinal(Base64.getDecoder().decode(body.trim())), StandardCharsets.UTF_8);
    }

    private synchronized JSONObject app(String appKey) throws Exception {
        JSONObject apps = new JSONObject(new String(Files.readAllBytes(appsFile.toPath()), StandardCharsets.UTF_8));
        return appKey == null ? null : apps.optJSONObject(appKey);
    }

    private static boolean allows(JSONObject app, String requestType) {
        JSONArray types = app.optJSONArray("requestTypes");
        for (int i = 0; types != null && i < types.length(); i++) {
            if (requestType.equals(types.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("POST".equals(method) && "/v1/config".equals(path)) {
                config(ex);
            } else if ("POST".equals(method) && "/v1/report".equals(path)) {
                report(ex);
            } else if ("POST".equals(method) && "/v1/sms/send".equals(path)) {
                sms(ex);
            } else if ("GET".equals(method) && "/v1/sms/issued".equals(path)) {
                issuedCodes(ex);
            } else {
                send(ex, 404, error(404, "no such endpoint"));
            }
        } catch (Exception e) {
            send(ex, 500, error(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void config(HttpExchange ex) throws Exception {
        JSONObject request = new JSONObject(body(ex));
        String appKey = request.optString("appkey");
        String timestamp = ex.getRequestHeaders().getFirst("X-Timestamp");
        JSONObject app = app(appKey);
        if (app == null) {
            send(ex, 401, error(4001, "appkey not found"));
        } else if (timestamp == null) {
            send(ex, 400, error(4000, "timestamp missing"));
        } else if (app.has("package") && !app.getString("package").equals(request.optString("package"))) {
            send(ex, 403, error(4003, "package does not match the appkey"));
        } else {
            JSONObject config = new JSONObject(app.toString());
            config.remove("package");
            config.remove("sms");
            send(ex, 200, encryptConfig(config.toString(), timestamp, appKey));
        }
    }

    private void report(HttpExchange ex) throws Exception {
        String appKey = ex.getRequestHeaders().getFirst("X-App-Key");
        if (app(appKey) == null) {
            send(ex, 401, error(4001, "appkey not found"));
            return;
        }
        JSONObject report;
        try {
            report = new JSONObject(decryptReport(body(ex), appKey));
        } catch (Exception e) {
            send(ex, 400, error(4000, "report unreadable"));
            return;
        }
        synchronized (reports) {
            reports.add(report);
        }
        send(ex, 200, new JSONObject().put("code", 0).toString());
    }

    /**
     * {"appkey", "phone", "sign_id", "temp_id"} -> {"code": 3000, "uuid"}; a refused request gets
     * {"code", "msg"}: 4001 unknown key, 4033 key without SMS, 3002 bad number, 3003 unknown sign,
     * 3004 unknown template. A null sign or template takes the key's first one.
     */
    private void sms(HttpExchange ex) throws Exception {
        JSONObject request = new JSONObject(body(ex));
        JSONObject app = app(request.optString("appkey"));
        String phone = request.optString("phone");
        JSONObject sms = app == null ? null : app.optJSONObject("sms");
        String sign = pick(sms == null ? null : sms.optJSONArray("signs"), request.optString("sign_id", null));
        String template = pick(sms == null ? null : sms.optJSONArray("templates"), request.optString("temp_id", null));
        if (app == null) {
            send(ex, 401, error(4001, "appkey not found"));
        } else if (!allows(app, "sms_code") || sms == null) {
            send(ex, 403, error(4033, "appkey is not support sms"));
        } else if (!phone.matches("1[0-9]{10}")) {
            send(ex, 400, error(3002, "invalid phone number"));
        } else if (sign == null) {
            send(ex, 400, error(3003, "invalid sign id"));
        } else if (template == null) {
            send(ex, 400, error(3004, "invalid template id"));
        } else {
            String uuid = UUID.randomUUID().toString();
            JSONObject record = new JSONObject().put("phone", phone).put("code", String.format("%06d", RANDOM.nextInt(1000000)))
                    .put("uuid", uuid).put("sign_id", sign).put("temp_id", template).put("time", System.currentTimeMillis());
            synchronized (issued) {
                issued.add(record);
            }
            send(ex, 200, new JSONObject().put("code", 3000).put("uuid", uuid).toString());
        }
    }

    /** The given id when the key lists it, the key's first id when none is given, else null. */
    private static String pick(JSONArray allowed, String id) {
        if (allowed == null || allowed.length() == 0) {
            return null;
        }
        if (id == null || id.isEmpty() || "null".equals(id)) {
            return allowed.optString(0);
        }
        for (int i = 0; i < allowed.length(); i++) {
            if (id.equals(allowed.optString(i))) {
                return id;
            }
        }
        return null;
    }

    private void issuedCodes(HttpExchange ex) throws Exception {
        String query = ex.getRequestURI().getRawQuery();
        String phone = null;
        for (String part : query == null ? new String[0] : query.split("&")) {
            if (part.startsWith("phone=")) {
                phone = URLDecoder.decode(part.substring(6), "UTF-8");
            }
        }
        JSONArray list = new JSONArray();
        synchronized (issued) {
            for (JSONObject record : issued) {
                if (phone == null || phone.equals(record.optString("phone"))) {
                    list.put(record);
                }
            }
        }
        send(ex, 200, new JSONObject().put("issued", list).toString());
    }

    private static String error(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code).put("msg", msg);
        } catch (Exception e) {
            // both values are plain
        }
        return json.toString();
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
