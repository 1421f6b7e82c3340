package norrano.alioss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lm.kuailezan.ModuleHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

/** Each AliOSS job through the start against the OSS replacement server, then the checks the module makes. */
@RunWith(RobolectricTestRunner.class)
public class AliOSSTest {
    private static final String FACE = "examples/data/face.png";
    private static final String NOTE = "examples/data/note.txt";
    /**
     * A JSON fragment in single quotes with a trailing comma so more keys can follow. For example,
     * "{" + SERVER + "'stsUrl':'${oss}/sts'}" becomes
     * {"endpoint":"<ossUrl>","bucketName":"demo","stsUrl":"<ossUrl>/sts"} once run rewrites quotes
     * and ${oss}.
     */
    private static final String SERVER = "'endpoint':'${oss}','bucketName':'demo',";

    @Before
    public void setUp() throws Exception {
        ModuleHost.start();
    }

    /** Calls the job and returns its final answer (progress events skipped). */
    private static JSONObject run(String call, String params) throws Exception {
        // Parameters are written with single quotes to avoid escaping, so every ' becomes " and
        // every ${oss} the server URL; a value can therefore never contain a literal single quote.
        ModuleHost.call("AliOSS." + call, new JSONObject(params.replace('\'', '"').replace("${oss}", ModuleHost.ossUrl)));
        JSONObject answer;
        // Each wait blocks up to 10000 ms for the next answer of this call. Answers whose oper is
        // progress are dropped, so the loop ends on the first other answer or on null, which is
        // returned as is and makes the caller's getX throw.
        do {
            answer = ModuleHost.waitFor("AliOSS." + call, 10000);
        } while (answer != null && "progress".equals(answer.optString("oper")));
        return answer;
    }

    private static void init() throws Exception {
        // An init answer with _kind success means the module accepted the demo key pair; the last
        // test shows that a wrong secret is only caught by the server later.
        assertEquals("success", run("init", "{" + SERVER + "'accessKeyId':'demo-access-key',"
                + "'accessKeySecret':'demo-access-secret'}").getString("_kind"));
    }

    private static boolean exists(String key) throws Exception {
        return run("exist", "{'objectKey':'" + key + "'}").getBoolean("exist");
    }

    private static String md5(byte[] data) throws Exception {
        // Formats the digest as 32 upper-case hex digits. %032X restores leading zeros that
        // BigInteger drops, and the result matches the ETag the module reports for a simple
        // upload.
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /**
     * status is a one-element array used as an out parameter for the HTTP code. Codes of 400 and
     * above are read from the error stream, since HttpURLConnection.getInputStream throws for
     * them.
     */
    private static byte[] fetch(String url, int[] status) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        status[0] = http.getResponseCode();
        try (InputStream in = status[0] < 400 ? http.getInputStream() : http.getErrorStream()) {
            return in.readAllBytes();
        }
    }

    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    @Test
    public void initWithStsUrlFetchesTemporaryKeys() throws Exception {
        // Only stsUrl is given, with no key pair, so the upload and exists succeeding show that
        // usable keys came from the server's /sts endpoint.
        run("init", "{" + SERVER + "'stsUrl':'${oss}/sts'}");
        JSONObject sync = run("uploadSync", "{'file':'" + NOTE + "','name':'sts/remote.txt'}");
        assertTrue(sync.getBoolean("code"));
        assertTrue(exists("sts/remote.txt"));
    }

    @Test
    public void initWithLocalStsFileReadsItsKeys() throws Exception {
        file("").mkdirs();
        Files.write(file("sts.json").toPath(), fetch(ModuleHost.ossUrl + "/sts", new int[1]));
        run("init", "{" + SERVER + "'stsUrl':'fs://sts.json'}");
        assertTrue(run("uploadSync", "{'file':'" + NOTE + "','name':'sts/local.txt'}").getBoolean("code"));
    }

    @Test
    public void initWithSignUrlSignsEachRequestRemotely() throws Exception {
        run("init", "{" + SERVER + "'signUrl':'${oss}/sign'}");
        assertTrue(run("uploadSync", "{'file':'" + NOTE + "','name':'signed/note.txt'}").getBoolean("code"));
        // 44 is the byte length of NOTE, so the object stored through remotely signed requests is
        // complete.
        assertEquals(44, run("getHead", "{'objectKey':'signed/note.txt'}").getInt("contentLength"));
    }

    @Test
    public void uploadReportsProgressThenTheEtag() throws Exception {
        init();
        // Called directly instead of through run, because run would drop the progress answer this
        // test checks; the first answer must read 100.00% and the second must be the complete
        // answer.
        ModuleHost.call("AliOSS.upload", new JSONObject("{\"file\":\"" + FACE + "\",\"name\":\"up/face.png\"}"));
        assertEquals("100.00%", ModuleHost.waitFor("AliOSS.upload", 10000).getString("progress"));
        JSONObject done = ModuleHost.waitFor("AliOSS.upload", 10000);
        assertEquals("complete", done.getString("oper"));
        assertEquals(md5(Files.readAllBytes(Paths.get(FACE))), done.getString("ETag"));
    }

    @Test
    public void resumableUploadStoresTheFileInParts() throws Exception {
        init();
        assertEquals("complete", run("resumableUpload", "{'file':'" + FACE + "','name':'up/resumed.png','verify':'crc'}")
                .getString("oper"));
        JSONObject head = run("getHead", "{'objectKey':'up/resumed.png'}");
        // 336 is FACE's size in bytes. A multipart ETag ends in a dash and the part count, so -1
        // shows the resumable upload stored it in one part.
        assertEquals(336, head.getInt("contentLength"));
        assertTrue(head.getString("ETag").endsWith("-1"));
    }

    @Test
    public void uploadSyncReturnsTheEtag() throws Exception {
        init();
        // verify is given as CRC here and as crc in resumableUpload, so both spellings are
        // exercised.
        JSONObject sync = run("uploadSync", "{'file':'" + NOTE + "','name':'up/sync.txt','verify':'CRC'}");
        assertEquals(md5(Files.readAllBytes(Paths.get(NOTE))), sync.getString("ETag"));
    }

    @Test
    public void createFolderStoresAKeyEndingInSlash() throws Exception {
        init();
        assertEquals("success", run("createFolder", "{'name':'folder/sub'}").getString("oper"));
        // The trailing slash is needed in the key: createFolder was given folder/sub and stored
        // folder/sub/, with a 1024-byte body.
        assertEquals(1024, run("getHead", "{'objectKey':'folder/sub/'}").getInt("contentLength"));
    }

    @Test
    public void renameCopiesThenDeletesTheSource() throws Exception {
        init();
        run("uploadSync", "{'file':'" + NOTE + "','name':'ren/old.txt'}");
        assertEquals("success", run("rename", "{'name':'ren/old.txt','newName':'ren/new.txt'}").getString("oper"));
        // Both checks together show rename moved the object, with the old key gone and the new one
        // present.
        assertFalse(exists("ren/old.txt"));
        assertTrue(exists("ren/new.txt"));
    }

    @Test
    public void getObjectSavesTheObjectAtSaveAs() throws Exception {
        init();
        run("uploadSync", "{'file':'" + FACE + "','name':'get/face.png'}");
        JSONObject done = run("getObject", "{'objectKey':'get/face.png','saveAs':'fs://got.png'}");
        assertEquals(file("got.png").getPath(), done.getString("path"));
        assertEquals("image/png", done.getString("contentType"));
        assertArrayEquals(Files.readAllBytes(Paths.get(FACE)), Files.readAllBytes(file("got.png").toPath()));
    }

    @Test
    public void getObjectWithResizeSavesTheScaledImage() throws Exception {
        init();
        run("uploadSync", "{'file':'" + FACE + "','name':'get/face.png'}");
        // process is applied by the server; asking only for width 48 and expecting height 32 means
        // the height is scaled in proportion.
        JSONObject done = run("getObject", "{'objectKey':'get/face.png','process':'image/resize,w_48','saveAs':'fs://small.png'}");
        assertEquals("complete", done.getString("oper"));
        BufferedImage small = ImageIO.read(file("small.png"));
        assertEquals(48, small.getWidth());
        assertEquals(32, small.getHeight());
    }

    @Test
    public void getHeadExistAndDeleteFollowTheStore() throws Exception {
        init();
        run("uploadSync", "{'file':'" + NOTE + "','name':'del/note.txt'}");
        JSONObject head = run("getHead", "{'objectKey':'del/note.txt'}");
        assertEquals("text/plain", head.getString("contentType"));
        assertTrue(exists("del/note.txt"));
        // delete reports deleted true, after which exists must turn false for the same key.
        assertTrue(run("delete", "{'objectKey':'del/note.txt'}").getBoolean("deleted"));
        assertFalse(exists("del/note.txt"));
    }

    @Test
    public void listObjectsShowsFoldersAndPages() throws Exception {
        init();
        for (String key : new String[]{"list/a.txt", "list/b.txt", "list/deep/c.txt"}) {
            run("uploadSync", "{'file':'" + NOTE + "','name':'" + key + "'}");
        }
        // current true lists one level only: a.txt, b.txt and the folder list/deep/, which comes
        // first and is flagged isDir. objects has 3 entries but length is 2, so length counts only
        // the files.
        JSONObject current = run("listObjects", "{'prefix':'list/','current':true}");
        JSONArray objects = current.getJSONArray("objects");
        assertEquals("list/deep/", objects.getJSONObject(0).getString("key"));
        assertTrue(objects.getJSONObject(0).getBoolean("isDir"));
        assertEquals(3, objects.length());
        assertEquals(2, current.getInt("length"));
        // Without current, all three keys are listed flat. maxKeys 2 returns a.txt and b.txt with
        // marker b.txt; passing that marker starts the next page at list/deep/c.txt, and the last
        // page has no marker.
        JSONObject page = run("listObjects", "{'prefix':'list/','maxKeys':2}");
        assertEquals("list/b.txt", page.getString("marker"));
        page = run("listObjects", "{'prefix':'list/','maxKeys':2,'marker':'list/b.txt'}");
        assertEquals("list/deep/c.txt", page.getJSONArray("objects").getJSONObject(0).getString("key"));
        assertFalse(page.has("marker"));
    }

    @Test
    public void copyAndCreateBucketReachAnotherBucket() throws Exception {
        init();
        // The new bucket is public-read, so the copy fetched unsigned gives 200 with NOTE's bytes.
        // The same key in demo, fetched unsigned, gives 403.
        assertTrue(run("createBucket", "{'bucketName':'copies','acl':'PUBLIC-READ'}").getBoolean("result"));
        run("uploadSync", "{'file':'" + NOTE + "','name':'copy/src.txt'}");
        assertTrue(run("copy", "{'objectKey':'copy/src.txt','toBucketName':'copies'}").getBoolean("result"));
        int[] status = new int[1];
        byte[] body = fetch(ModuleHost.ossUrl + "/copies/copy/src.txt", status);
        assertEquals(200, status[0]);
        assertArrayEquals(Files.readAllBytes(Paths.get(NOTE)), body);
        fetch(ModuleHost.ossUrl + "/demo/copy/src.txt", status);
        assertEquals(403, status[0]);
    }

    @Test
    public void urlAndPreviewDocAreSignedForTheServer() throws Exception {
        init();
        run("uploadSync", "{'file':'" + NOTE + "','name':'url/note.txt'}");
        // The returned URL carries its signature in the query, so a plain GET returns NOTE.
        // Putting 1 before the Expires value changes the expiry the signature covers, and the
        // server refuses it with 403.
        String url = run("url", "{'objectKey':'url/note.txt','expired':60}").getString("url");
        int[] status = new int[1];
        assertArrayEquals(Files.readAllBytes(Paths.get(NOTE)), fetch(url, status));
        fetch(url.replace("Expires=", "Expires=1"), status);
        assertEquals(403, status[0]);
        // previewDoc with copy 1 puts the process previewdoc,copy_1 into the URL with the comma
        // encoded as %2C, and the preview body must contain NOTE's text.
        String preview = run("previewDoc", "{'objectKey':'url/note.txt','copy':1}").getString("url");
        assertTrue(preview.contains("previewdoc%2Ccopy_1"));
        assertTrue(new String(fetch(preview, status), StandardCharsets.UTF_8).contains("Hello from the AliOSS example."));
    }

    @Test
    public void detectFaceAndTagImageAnalyseTheStoredImage() throws Exception {
        init();
        run("uploadSync", "{'file':'" + FACE + "','name':'img/face.png'}");
        JSONObject faces = run("detectFace", "{'objectKey':'img/face.png'}").getJSONObject("result");
        JSONObject box = faces.getJSONArray("Faces").getJSONObject(0).getJSONObject("FaceBoundary");
        // Left 36 and Height 32 are the face box the server reports for FACE.
        assertEquals(36, box.getInt("Left"));
        assertEquals(32, box.getInt("Height"));
        String tags = run("tagImage", "{'objectKey':'img/face.png'}").getJSONObject("result").getJSONArray("Tags").toString();
        assertTrue(tags.contains("\"person\"") && tags.contains("\"blue\"") && tags.contains("\"landscape\""));
    }

    @Test
    public void emptyNamesGive412() throws Exception {
        init();
        // Each call leaves out a parameter it needs and must give an error answer coded 412. The
        // call name is the assertion message, so a failure names the job. uploadSync instead
        // answers with code false.
        String[][] calls = {{"upload", "{'file':'" + NOTE + "'}"}, {"resumableUpload", "{'name':'x'}"},
                {"createFolder", "{}"}, {"rename", "{'name':'x'}"}, {"getObject", "{'objectKey':'x'}"},
                {"getHead", "{}"}, {"exist", "{}"}, {"delete", "{}"}, {"copy", "{}"}, {"createBucket", "{}"}};
        for (String[] call : calls) {
            JSONObject answer = run(call[0], call[1]);
            assertEquals(call[0], "error", answer.getString("_kind"));
            assertEquals(call[0], 412, answer.getInt("code"));
        }
        assertFalse(run("uploadSync", "{'name':'x'}").getBoolean("code"));
    }

    @Test
    public void missingFilesGive404() throws Exception {
        init();
        for (String call : new String[]{"upload", "resumableUpload"}) {
            assertEquals(404, run(call, "{'file':'fs://missing.txt','name':'x'}").getInt("code"));
        }
        assertEquals("文件不存在！", run("uploadSync", "{'file':'fs://missing.txt','name':'x'}").getString("msg"));
    }

    @Test
    public void unknownObjectsAndBadInputAreServiceErrors() throws Exception {
        init();
        for (String call : new String[]{"getHead", "getObject", "detectFace", "copy"}) {
            // no/such.txt is never uploaded, so each of these jobs gets a server failure answered
            // as an error with code 500. tagImage on a text object instead reports a msg saying it
            // is not an image.
            JSONObject answer = run(call, "{'objectKey':'no/such.txt','saveAs':'fs://x'}");
            assertEquals(call, "error", answer.getString("_kind"));
            assertEquals(500, answer.getInt("code"));
        }
        run("uploadSync", "{'file':'" + NOTE + "','name':'img/note.txt'}");
        assertTrue(run("tagImage", "{'objectKey':'img/note.txt'}").getString("msg").contains("not an image"));
    }

    @Test
    public void initChecksItsParametersAndTheServerChecksTheKeys() throws Exception {
        assertEquals("缺少必要参数！", run("init", "{" + SERVER + "'accessKeyId':'demo-access-key'}").getString("msg"));
        assertEquals("签名URL不合法！", run("init", "{" + SERVER + "'signUrl':'fs://sign'}").getString("msg"));
        assertEquals("缺少必要参数！", run("init", "{'bucketName':'demo','signUrl':'${oss}/sign'}").getString("msg"));
        run("init", "{" + SERVER + "'accessKeyId':'demo-access-key','accessKeySecret':'wrong'}");
        assertEquals("SignatureDoesNotMatch", run("uploadSync", "{'file':'" + NOTE + "','name':'x'}")
                .getString("serverErrorCode"));
        run("init", "{" + SERVER + "'stsUrl':'fs://no-such-sts.json'}");
        assertFalse(run("uploadSync", "{'file':'" + NOTE + "','name':'x'}").getBoolean("code"));
    }
}
