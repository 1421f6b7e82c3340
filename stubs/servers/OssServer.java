// Replaces the Aliyun OSS service (and the app server's STS token and signing endpoints) that
// norrano.alioss.AliOSS reaches through the OSS SDK: a small HTTP server on 127.0.0.1 that keeps
// buckets and objects in a folder, checks OSS request signatures (header and presigned URL) against
// the key pairs in <data>/keys.properties and the STS keys it issued, and answers the SDK's
// path-style requests: bucket create/list, object put/get/head/delete/copy, multipart upload,
// x-oss-process imm/detectface, imm/tagimage and image/resize (computed by OssImages) and imm/previewdoc.
// POST (or GET) /sts hands out temporary keys; POST /sign signs the form field "content" with the
// first key pair. It speaks HTTP itself: the SDK reads answer headers by their exact names (ETag,
// x-oss-request-id), which com.sun.net.httpserver would rewrite (Etag, X-oss-request-id).
package servers;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Unlike OSS, each connection here carries one request and is closed after the answer. Keys,
 * tokens, bucket ACLs, objects and upload parts are plain files under the data folder, read again
 * on every request, so changes made to them from outside take effect at once.
 */
public class OssServer {
    /** Query parameters that are part of the signed resource. */
    private static final List<String> SUB_RESOURCES = Arrays.asList("acl", "uploads", "location", "cors",
            "logging", "website", "referer", "lifecycle", "delete", "append", "tagging", "objectMeta", "uploadId",
            "partNumber", "security-token", "position", "bucketInfo", "symlink", "restore", "sequential",
            "x-oss-process", "response-content-type", "response-content-language", "response-expires",
            "response-cache-control", "response-content-disposition", "response-content-encoding");
    private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final File root;
    private final File keysFile;
    private final File tokensFile;

    /** An OSS error answer: HTTP status, OSS error code and message. */
    static class OssError extends Exception {
        final int status;
        final String code;

        OssError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** One request and its answer. */
    static class Exchange {
        String method;
        URI uri;
        byte[] body;
        final Map<String, String> in = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, String> out = new LinkedHashMap<>();
        int status = 200;
        byte[] answer = new byte[0];

        void answer(int status, String type, byte[] body) {
            this.status = status;
            out.put("Content-Type", type);
            answer = body;
        }

        void answer(String type, String body) {
            answer(200, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private OssServer(File dataDir) throws IOException {
        root = dataDir;
        keysFile = new File(dataDir, "keys.properties");
        tokensFile = new File(dataDir, "sts-tokens.properties");
        new File(dataDir, "uploads").mkdirs();
        if (!keysFile.exists()) {
            Properties keys = new Properties();
            keys.setProperty("demo-access-key", "demo-access-secret");
            store(keys, keysFile);
        }
        File demo = new File(dataDir, "buckets/demo");
        if (demo.mkdirs()) {
            Properties bucket = new Properties();
            bucket.setProperty("acl", "private");
            store(bucket, new File(demo, ".bucket"));
        }
    }

    /** Starts the server on a free loopback port and returns its base URL. */
    public static String start(File dataDir) throws IOException {
        OssServer oss = new OssServer(dataDir);
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    daemon(() -> oss.serve(socket));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "oss-server");
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads one HTTP/1.1 request from the connection, answers it and closes the connection. */
    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = new BufferedInputStream(s.getInputStream());
             OutputStream out = s.getOutputStream()) {
            Exchange ex = new Exchange();
            String[] request = line(in).split(" ");
            ex.method = request[0];
            ex.uri = new URI(request[1]);
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                ex.in.put(h.substring(0, h.indexOf(':')).trim(), h.substring(h.indexOf(':') + 1).trim());
            }
            ex.body = in.readNBytes(Integer.parseInt(ex.in.getOrDefault("Content-Length", "0")));
            ex.out.put("x-oss-request-id", random(12));
            ex.out.put("Date", format("EEE, dd MMM yyyy HH:mm:ss 'GMT'", System.currentTimeMillis()));
            try {
                handle(ex);
            } catch (OssError e) {
                error(ex, e);
            } catch (Exception e) {
                e.printStackTrace();
                error(ex, new OssError(500, "InternalError", String.valueOf(e)));
            }
            ex.out.putIfAbsent("Content-Length", String.valueOf(ex.answer.length));
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(ex.status)
                    .append(ex.status < 300 ? " OK\r\n" : " Error\r\n");
            ex.out.forEach((name, value) -> head.append(name).append(": ").append(value).append("\r\n"));
            out.write(head.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (!"HEAD".equals(ex.method)) {
                out.write(ex.answer);
            }
        } catch (Exception e) {
            if (!(e instanceof EOFException)) {
                e.printStackTrace();
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new EOFException();
            }
            line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8).trim();
    }

    private void error(Exchange ex, OssError e) {
        ex.answer(e.status, "application/xml", (XML + "<Error><Code>" + e.code + "</Code><Message>"
                + xml(e.getMessage()) + "</Message><RequestId>" + ex.out.get("x-oss-request-id")
                + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8));
    }

    private void handle(Exchange ex) throws Exception {
        String method = ex.method;
        String path = ex.uri.getPath();
        Map<String, String> query = parseForm(ex.uri.getRawQuery());
        if ("/sts".equals(path) && ("GET".equals(method) || "POST".equals(method)) || "/sign".equals(path) && "POST".equals(method)) {
            query.putAll(parseForm(new String(ex.body, StandardCharsets.UTF_8)));
            if ("/sts".equals(path)) {
                issueToken(ex, query);
            } else if (query.get("content") == null) {
                ex.answer(400, "text/plain", "missing content".getBytes(StandardCharsets.UTF_8));
            } else {
                String ak = new TreeSet<>(load(keysFile).stringPropertyNames()).first();
                ex.answer("text/plain", sign(ak, load(keysFile).getProperty(ak), query.get("content")));
            }
            return;
        }
        String bucketAndKey = path.isEmpty() ? "" : path.substring(1);
        int slash = bucketAndKey.indexOf('/');
        String bucket = slash < 0 ? bucketAndKey : bucketAndKey.substring(0, slash);
        String key = slash < 0 ? "" : bucketAndKey.substring(slash + 1);
        if (bucket.isEmpty()) {
            throw new OssError(400, "InvalidRequest", "No bucket given");
        }
        File bucketDir = new File(root, "buckets/" + bucket);
        authorize(ex, bucket, key, query, bucketDir);
        if (key.isEmpty()) {
            if ("PUT".equals(method)) {
                createBucket(ex, bucket, bucketDir);
            } else if ("GET".equals(method)) {
                list(ex, bucket, needBucket(bucketDir, bucket), query);
            } else {
                throw new OssError(405, "MethodNotAllowed", "Method not allowed on a bucket");
            }
            return;
        }
        needBucket(bucketDir, bucket);
        String uploadId = query.get("uploadId");
        if ("PUT".equals(method) && uploadId != null) {
            uploadPart(ex, bucket, key, uploadId, query.get("partNumber"));
        } else if ("PUT".equals(method) && ex.in.get("x-oss-copy-source") != null) {
            copy(ex, bucketDir, key);
        } else if ("PUT".equals(method)) {
            objectHeaders(ex, putObject(bucketDir, key, ex.body, ex.in, "Normal"));
        } else if ("POST".equals(method) && query.containsKey("uploads")) {
            initiateUpload(ex, bucket, key);
        } else if ("POST".equals(method) && uploadId != null) {
            completeUpload(ex, bucketDir, bucket, key, uploadId);
        } else if ("GET".equals(method) && uploadId != null) {
            listParts(ex, bucket, key, uploadId);
        } else if ("DELETE".equals(method) && uploadId != null) {
            deleteAll(uploadDir(bucket, key, uploadId));
            ex.status = 204;
        } else if ("GET".equals(method) || "HEAD".equals(method)) {
            get(ex, bucketDir, key, query.get("x-oss-process"));
        } else if ("DELETE".equals(method)) {
            new File(bucketDir, id(key) + ".bin").delete();
            new File(bucketDir, id(key) + ".meta").delete();
            ex.status = 204;
        } else {
            throw new OssError(405, "MethodNotAllowed", "Method not allowed on an object");
        }
    }

    // ---- authentication

    private void authorize(Exchange ex, String bucket, String key, Map<String, String> query, File bucketDir)
            throws Exception {
        String auth = ex.in.get("Authorization");
        String ak;
        String signature;
        String date;
        String token;
        if (auth != null) {
            Matcher m = Pattern.compile("OSS ([^:]+):(.+)").matcher(auth);
            if (!m.matches()) {
                throw new OssError(400, "InvalidArgument", "Authorization header is invalid.");
            }
            ak = m.group(1);
            signature = m.group(2);
            // Unlike OSS, which refuses a request whose Date is more than 15 minutes off its own
            // clock, this stub only puts the Date header into the signed text and never compares
            // it with the time.
            date = ex.in.get("Date");
            token = ex.in.get("x-oss-security-token");
        } else if (query.containsKey("Signature")) {
            ak = query.get("OSSAccessKeyId");
            signature = query.get("Signature");
            date = query.get("Expires");
            token = query.get("security-token");
            if (date == null || Long.parseLong(date) * 1000 < System.currentTimeMillis()) {
                throw new OssError(403, "AccessDenied", "Request has expired.");
            }
        } else {
            String acl = load(new File(bucketDir, ".bucket")).getProperty("acl", "private");
            boolean read = "GET".equals(ex.method) || "HEAD".equals(ex.method);
            if ("public-read-write".equals(acl) || ("public-read".equals(acl) && read && !key.isEmpty())) {
                return;
            }
            throw new OssError(403, "AccessDenied", "You have no right to access this object because of bucket acl.");
        }
        String secret = secretOf(ak, token);
        // For a presigned URL this stub signs empty Content-MD5 and Content-Type lines, while OSS
        // signs the request's own values in those lines for URLs too.
        StringBuilder text = new StringBuilder(ex.method).append('\n')
                .append(auth == null ? "" : nonNull(ex.in.get("Content-MD5"))).append('\n')
                .append(auth == null ? "" : nonNull(ex.in.get("Content-Type"))).append('\n')
                .append(nonNull(date)).append('\n');
        TreeMap<String, String> ossHeaders = new TreeMap<>();
        ex.in.forEach((name, value) -> {
            if (name.toLowerCase(Locale.US).startsWith("x-oss-")) {
                ossHeaders.put(name.toLowerCase(Locale.US), value);
            }
        });
        ossHeaders.forEach((name, value) -> text.append(name).append(':').append(value).append('\n'));
        text.append('/').append(bucket).append('/').append(key);
        char sep = '?';
        for (Map.Entry<String, String> e : query.entrySet()) {
            if (SUB_RESOURCES.contains(e.getKey())) {
                text.append(sep).append(e.getKey()).append(e.getValue().isEmpty() ? "" : "=" + e.getValue());
                sep = '&';
            }
        }
        if (!sign(ak, secret, text.toString()).equals("OSS " + ak + ":" + signature)) {
            throw new OssError(403, "SignatureDoesNotMatch",
                    "The request signature we calculated does not match the signature you provided.");
        }
    }

    /** The secret of a long-term key, or of an issued STS key whose token matches and is not expired. */
    private synchronized String secretOf(String ak, String token) throws Exception {
        String secret = load(keysFile).getProperty(ak);
        String[] issued = load(tokensFile).getProperty(ak, "").split(" ");
        if (secret != null) {
            return secret;
        } else if (issued.length < 3) {
            throw new OssError(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist.");
        } else if (!issued[1].equals(token)) {
            throw new OssError(403, "InvalidSecurityToken", "The security token you provided is invalid.");
        } else if (Long.parseLong(issued[2]) < System.currentTimeMillis()) {
            throw new OssError(403, "SecurityTokenExpired", "The security token you provided has expired.");
        }
        return issued[0];
    }

    static String sign(String ak, String secret, String content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return "OSS " + ak + ":"
                + Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    private synchronized void issueToken(Exchange ex, Map<String, String> form) throws Exception {
        long seconds = Math.max(900, Math.min(3600, Long.parseLong(form.getOrDefault("durationSeconds", "3600"))));
        String ak = "STS." + random(12);
        String secret = random(20);
        String token = random(48);
        long expires = System.currentTimeMillis() + seconds * 1000;
        Properties tokens = load(tokensFile);
        tokens.setProperty(ak, secret + " " + token + " " + expires);
        store(tokens, tokensFile);
        ex.answer("application/json", "{\"AccessKeyId\":\"" + ak + "\",\"AccessKeySecret\":\"" + secret
                + "\",\"SecurityToken\":\"" + token + "\",\"Expiration\":\""
                + format("yyyy-MM-dd'T'HH:mm:ss'Z'", expires) + "\"}");
    }

    // ---- buckets

    private void createBucket(Exchange ex, String bucket, File bucketDir) throws Exception {
        if (!bucket.matches("[a-z0-9][a-z0-9-]{1,61}[a-z0-9]")) {
            throw new OssError(400, "InvalidBucketName", "The specified bucket is not valid.");
        }
        String acl = ex.in.get("x-oss-acl");
        if (acl != null && !acl.matches("private|public-read|public-read-write")) {
            throw new OssError(400, "InvalidArgument", "no such bucket access control exists");
        }
        bucketDir.mkdirs();
        Properties props = new Properties();
        props.setProperty("acl", acl == null ? "private" : acl);
        store(props, new File(bucketDir, ".bucket"));
        ex.out.put("Location", "/" + bucket);
    }

    private File needBucket(File bucketDir, String bucket) throws OssError {
        if (!new File(bucketDir, ".bucket").exists()) {
            throw new OssError(404, "NoSuchBucket", "The specified bucket does not exist: " + bucket);
        }
        return bucketDir;
    }

    private void list(Exchange ex, String bucket, File bucketDir, Map<String, String> query) throws Exception {
        String prefix = query.getOrDefault("prefix", "");
        String marker = query.getOrDefault("marker", "");
        String delimiter = query.getOrDefault("delimiter", "");
        int maxKeys = Integer.parseInt(query.getOrDefault("max-keys", "100"));
        if (maxKeys < 1 || maxKeys > 1000) {
            throw new OssError(400, "InvalidArgument", "max-keys must be between 1 and 1000");
        }
        TreeMap<String, Properties> objects = new TreeMap<>();
        File[] files = bucketDir.listFiles((d, n) -> n.endsWith(".meta"));
        for (File f : files == null ? new File[0] : files) {
            Properties meta = load(f);
            objects.put(meta.getProperty("key"), meta);
        }
        StringBuilder contents = new StringBuilder();
        TreeSet<String> prefixes = new TreeSet<>();
        String last = null;
        boolean truncated = false;
        int count = 0;
        for (Properties meta : objects.values()) {
            String key = meta.getProperty("key");
            if (!key.startsWith(prefix) || key.compareTo(marker) <= 0
                    || (!delimiter.isEmpty() && marker.endsWith(delimiter) && key.startsWith(marker))) {
                continue;
            }
            int cut = delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
            String common = cut < 0 ? null : key.substring(0, cut + delimiter.length());
            if (common != null && prefixes.contains(common)) {
                continue;
            } else if (count++ == maxKeys) {
                truncated = true;
                break;
            }
            last = common != null ? common : key;
            if (common != null) {
                prefixes.add(common);
            } else {
                // Owner and StorageClass are fixed values in this stub, where OSS reports the
                // bucket owner's real ID and each object's own storage class.
                contents.append("<Contents><Key>").append(xml(key)).append("</Key><LastModified>")
                        .append(iso(meta.getProperty("lastModified"))).append("</LastModified><ETag>\"")
                        .append(meta.getProperty("etag")).append("\"</ETag><Type>").append(meta.getProperty("type"))
                        .append("</Type><Size>").append(meta.getProperty("size")).append("</Size><StorageClass>")
                        .append("Standard</StorageClass><Owner><ID>demo</ID><DisplayName>demo</DisplayName></Owner>")
                        .append("</Contents>");
            }
        }
        StringBuilder out = new StringBuilder(XML).append("<ListBucketResult><Name>").append(bucket)
                .append("</Name><Prefix>").append(xml(prefix)).append("</Prefix><Marker>").append(xml(marker))
                .append("</Marker><MaxKeys>").append(maxKeys).append("</MaxKeys><Delimiter>").append(xml(delimiter))
                .append("</Delimiter><IsTruncated>").append(truncated).append("</IsTruncated>");
        if (truncated) {
            out.append("<NextMarker>").append(xml(last)).append("</NextMarker>");
        }
        out.append(contents);
        for (String common : prefixes) {
            out.append("<CommonPrefixes><Prefix>").append(xml(common)).append("</Prefix></CommonPrefixes>");
        }
        ex.answer("application/xml", out.append("</ListBucketResult>").toString());
    }

    // ---- objects

    private Properties putObject(File bucketDir, String key, byte[] data, Map<String, String> headers, String type)
            throws Exception {
        // Only Content-Type is kept from the request headers. Unlike OSS, this stub drops
        // x-oss-meta-* user metadata, Cache-Control, Content-Disposition and x-oss-object-acl, and
        // never checks a Content-MD5 header against the body.
        Properties meta = new Properties();
        meta.setProperty("key", key);
        meta.setProperty("type", type);
        meta.setProperty("contentType", headers.getOrDefault("Content-Type", "application/octet-stream"));
        meta.setProperty("etag", hex(MessageDigest.getInstance("MD5").digest(data)));
        meta.setProperty("size", String.valueOf(data.length));
        meta.setProperty("crc64", Long.toUnsignedString(crc64(data)));
        meta.setProperty("lastModified", String.valueOf(System.currentTimeMillis() / 1000 * 1000));
        Files.write(new File(bucketDir, id(key) + ".bin").toPath(), data);
        store(meta, new File(bucketDir, id(key) + ".meta"));
        return meta;
    }

    private Properties meta(File bucketDir, String key) throws Exception {
        File f = new File(bucketDir, id(key) + ".meta");
        if (!f.exists()) {
            throw new OssError(404, "NoSuchKey", "The specified key does not exist.");
        }
        return load(f);
    }

    /** The answer headers that describe a stored object. */
    private static void objectHeaders(Exchange ex, Properties meta) {
        ex.out.put("ETag", "\"" + meta.getProperty("etag") + "\"");
        ex.out.put("Last-Modified",
                format("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Long.parseLong(meta.getProperty("lastModified"))));
        ex.out.put("x-oss-object-type", meta.getProperty("type"));
        ex.out.put("x-oss-hash-crc64ecma", meta.getProperty("crc64"));
    }

    /** A processed GET answers the processed bytes, with their own ETag and CRC and the object's Last-Modified. */
    private void get(Exchange ex, File bucketDir, String key, String process) throws Exception {
        // Range and conditional headers such as If-None-Match are ignored, so the whole object
        // always comes back with status 200, where OSS would answer 206 or 304.
        Properties meta = meta(bucketDir, key);
        byte[] data = Files.readAllBytes(new File(bucketDir, id(key) + ".bin").toPath());
        String type = meta.getProperty("contentType");
        if (process == null) {
            objectHeaders(ex, meta);
            ex.answer(200, type, data);
            return;
        } else if (process.startsWith("imm/detectface")) {
            data = OssImages.detectFaces(image(data)).getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (process.startsWith("imm/tagimage")) {
            data = OssImages.tagImage(image(data)).getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (process.startsWith("imm/previewdoc")) {
            // Unlike IMM, which renders office documents for preview, this stub reads the object's
            // bytes as UTF-8 text and wraps them in a pre block.
            data = ("<html><body><pre>" + xml(new String(data, StandardCharsets.UTF_8)) + "</pre></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            type = "text/html";
        } else if (process.matches("image/resize(,[wh]_\\d+)+")) {
            // Any source that is not JPEG comes back as PNG, with Content-Type image/png, whereas
            // OSS keeps the source format unless a format step asks for another.
            type = type.matches("image/jpe?g") ? type : "image/png";
            data = OssImages.resize(image(data), process, type.equals("image/png") ? "png" : "jpg");
        } else {
            throw new OssError(400, "InvalidArgument", "The x-oss-process is not supported: " + process);
        }
        meta.setProperty("etag", hex(MessageDigest.getInstance("MD5").digest(data)));
        meta.setProperty("crc64", Long.toUnsignedString(crc64(data)));
        objectHeaders(ex, meta);
        ex.answer(200, type, data);
    }

    private void copy(Exchange ex, File bucketDir, String key) throws Exception {
        // Only Content-Type is carried over from the source. x-oss-metadata-directive and the copy
        // condition headers are ignored, while OSS copies the source's metadata by default and
        // honours those headers.
        Matcher m = Pattern.compile("/?([^/]+)/(.+)").matcher(decode(ex.in.get("x-oss-copy-source").replace("+", "%2B")));
        if (!m.matches()) {
            throw new OssError(400, "InvalidArgument", "Copy Source must mention the source bucket and key");
        }
        File sourceDir = needBucket(new File(root, "buckets/" + m.group(1)), m.group(1));
        Properties source = meta(sourceDir, m.group(2));
        byte[] data = Files.readAllBytes(new File(sourceDir, id(m.group(2)) + ".bin").toPath());
        Properties meta = putObject(bucketDir, key, data, Map.of("Content-Type", source.getProperty("contentType")), "Normal");
        ex.answer("application/xml", XML + "<CopyObjectResult><ETag>\"" + meta.getProperty("etag")
                + "\"</ETag><LastModified>" + iso(meta.getProperty("lastModified")) + "</LastModified></CopyObjectResult>");
    }

    // ---- multipart upload

    private File uploadDir(String bucket, String key, String uploadId) throws Exception {
        File dir = new File(root, "uploads/" + uploadId.replaceAll("[^0-9a-f]", ""));
        Properties meta = load(new File(dir, "upload"));
        if (!bucket.equals(meta.getProperty("bucket")) || !key.equals(meta.getProperty("key"))) {
            throw new OssError(404, "NoSuchUpload", "The specified upload does not exist.");
        }
        return dir;
    }

    private void initiateUpload(Exchange ex, String bucket, String key) throws Exception {
        byte[] id = new byte[16];
        RANDOM.nextBytes(id);
        String uploadId = hex(id).toLowerCase(Locale.US);
        File dir = new File(root, "uploads/" + uploadId);
        dir.mkdirs();
        Properties meta = new Properties();
        meta.setProperty("bucket", bucket);
        meta.setProperty("key", key);
        meta.setProperty("contentType", ex.in.getOrDefault("Content-Type", "application/octet-stream"));
        store(meta, new File(dir, "upload"));
        ex.answer("application/xml", XML + "<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>"
                + xml(key) + "</Key><UploadId>" + uploadId + "</UploadId></InitiateMultipartUploadResult>");
    }

    private void uploadPart(Exchange ex, String bucket, String key, String uploadId, String partNumber)
            throws Exception {
        File dir = uploadDir(bucket, key, uploadId);
        int n = partNumber == null || !partNumber.matches("\\d{1,5}") ? 0 : Integer.parseInt(partNumber);
        if (n < 1 || n > 10000) {
            throw new OssError(400, "InvalidArgument", "Part number must be an integer between 1 and 10000");
        }
        Files.write(new File(dir, String.valueOf(n)).toPath(), ex.body);
        ex.out.put("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(ex.body)) + "\"");
        ex.out.put("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(ex.body)));
    }

    private void listParts(Exchange ex, String bucket, String key, String uploadId) throws Exception {
        File dir = uploadDir(bucket, key, uploadId);
        // PartNumberMarker, MaxParts and IsTruncated are fixed values and every part is listed at
        // once; OSS pages this list by the max-parts and part-number-marker parameters, which this
        // stub ignores.
        StringBuilder out = new StringBuilder(XML).append("<ListPartsResult><Bucket>").append(bucket)
                .append("</Bucket><Key>").append(xml(key)).append("</Key><UploadId>").append(uploadId)
                .append("</UploadId><PartNumberMarker>0</PartNumberMarker><MaxParts>1000</MaxParts>")
                .append("<IsTruncated>false</IsTruncated>");
        for (Map.Entry<Integer, File> e : parts(dir).entrySet()) {
            byte[] data = Files.readAllBytes(e.getValue().toPath());
            out.append("<Part><PartNumber>").append(e.getKey()).append("</PartNumber><LastModified>")
                    .append(iso(String.valueOf(e.getValue().lastModified()))).append("</LastModified><ETag>\"")
                    .append(hex(MessageDigest.getInstance("MD5").digest(data))).append("\"</ETag><Size>")
                    .append(data.length).append("</Size></Part>");
        }
        ex.answer("application/xml", out.append("</ListPartsResult>").toString());
    }

    private void completeUpload(Exchange ex, File bucketDir, String bucket, String key, String uploadId)
            throws Exception {
        File dir = uploadDir(bucket, key, uploadId);
        TreeMap<Integer, File> stored = parts(dir);
        Matcher m = Pattern.compile("<PartNumber>(\\d+)</PartNumber>\\s*<ETag>(?:\"|&quot;)?([0-9A-Fa-f]+)")
                .matcher(new String(ex.body, StandardCharsets.UTF_8));
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        MessageDigest etags = MessageDigest.getInstance("MD5");
        int previous = 0;
        int count = 0;
        while (m.find()) {
            int n = Integer.parseInt(m.group(1));
            if (n <= previous) {
                throw new OssError(400, "InvalidPartOrder", "The list of parts was not in ascending order.");
            }
            previous = n;
            byte[] data = stored.containsKey(n) ? Files.readAllBytes(stored.get(n).toPath()) : new byte[0];
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            // Unlike OSS, which refuses a completion when any part but the last is under 100 KB,
            // this stub never checks part sizes.
            if (!stored.containsKey(n) || !hex(md5).equalsIgnoreCase(m.group(2))) {
                throw new OssError(400, "InvalidPart", "One or more of the specified parts could not be found.");
            }
            all.write(data);
            etags.update(md5);
            count++;
        }
        if (count == 0) {
            throw new OssError(400, "MalformedXML", "The XML you provided was not well-formed.");
        }
        Map<String, String> headers = Map.of("Content-Type", load(new File(dir, "upload")).getProperty("contentType"));
        Properties meta = putObject(bucketDir, key, all.toByteArray(), headers, "Multipart");
        meta.setProperty("etag", hex(etags.digest()) + "-" + count);
        store(meta, new File(bucketDir, id(key) + ".meta"));
        deleteAll(dir);
        ex.out.put("x-oss-hash-crc64ecma", meta.getProperty("crc64"));
        ex.answer("application/xml", XML + "<CompleteMultipartUploadResult><Location>/" + bucket + "/" + xml(key)
                + "</Location><Bucket>" + bucket + "</Bucket><Key>" + xml(key) + "</Key><ETag>\""
                + meta.getProperty("etag") + "\"</ETag></CompleteMultipartUploadResult>");
    }

    private static TreeMap<Integer, File> parts(File dir) {
        TreeMap<Integer, File> parts = new TreeMap<>();
        File[] files = dir.listFiles((d, n) -> n.matches("\\d+"));
        for (File f : files == null ? new File[0] : files) {
            parts.put(Integer.parseInt(f.getName()), f);
        }
        return parts;
    }

    // ---- image processing (imm/detectface, imm/tagimage, image/resize)

    private static BufferedImage image(byte[] data) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            throw new OssError(400, "InvalidArgument", "The object is not an image that can be decoded.");
        }
        return image;
    }

    // ---- small helpers

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new TreeMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String format(String pattern, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    private static String iso(String millis) {
        return format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Long.parseLong(millis));
    }

    static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b).replace('-', 'x').replace('_', 'y');
    }

    private static String hex(byte[] b) {
        return String.format("%0" + b.length * 2 + "X", new BigInteger(1, b));
    }

    /** File name of an object: the SHA-1 of its key, so any key maps to one flat file. */
    private static String id(String key) throws Exception {
        return hex(MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8)));
    }

    /** CRC-64/ECMA-182 as OSS reports it in x-oss-hash-crc64ecma (reflected, initial and final value ~0). */
    static long crc64(byte[] data) {
        long crc = -1;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
        }
        return ~crc;
    }

    private static Properties load(File f) throws IOException {
        Properties p = new Properties();
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            }
        }
        return p;
    }

    private static void store(Properties p, File f) throws IOException {
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        }
    }

    private static void deleteAll(File dir) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            f.delete();
        }
        dir.delete();
    }
}
