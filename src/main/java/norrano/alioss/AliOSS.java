/*
 * Exposes Alibaba Cloud OSS object storage to APICloud JavaScript pages. Each jsmethod_ entry
 * reads its arguments from a UZModuleContext, builds one SDK request and reports back as JSON
 * through that same context. jsmethod_init must run first. It picks one of three credential modes
 * (an STS token URL, a remote signing URL or a plain key pair), builds the shared OSS client and
 * stores a default bucket, which most other methods fall back to when their own bucketName is
 * empty. Most operations are asynchronous: the SDK calls back on its own threads, often with
 * progress events before one final success or error. uploadSync and exist instead block the
 * calling thread, and url and previewDoc sign on a thread of their own.
 */
package norrano.alioss;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.HttpMethod;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.CannedAccessControlList;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.CopyObjectResult;
import com.alibaba.sdk.android.oss.model.CreateBucketRequest;
import com.alibaba.sdk.android.oss.model.CreateBucketResult;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GeneratePresignedUrlRequest;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpPost;
import com.uzmap.pkg.uzkit.request.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one web view. The fields hold the settings from the most recent init call
 * and are read by every later call, including from SDK worker threads. The oss client is only
 * replaced when init passes validation.
 */
public class AliOSS extends UZModule {
    /**
     * Passed straight to the OSSClient constructor. It is required in sign-URL and key-pair modes
     * but is not checked in STS mode.
     */
    private String endpoint;
    /**
     * Default bucket, used whenever a call's own bucketName argument is empty. init sets it from
     * bucketName and then overrides it with defaultBucketName when that is non-empty.
     */
    private String bucketName;
    /**
     * Key pair for the plain credential mode. Both values must be non-empty in that mode, and both
     * are ignored when stsUrl or signUrl is given.
     */
    private String accessKeyId;
    private String accessKeySecret;
    private String stsUrlString;
    private String signUrl;
    /**
     * Shared SDK client, null until the first init passes validation. Every operation method
     * dereferences it, so init must be called first.
     */
    private OSS oss;
    /**
     * Optional extra form fields and HTTP headers added to every STS token or signing request. The
     * providers read them from these fields each time they build a request.
     */
    private JSONObject customParams;
    private JSONObject customHeaders;

    /**
     * Used by every callback that reports a last-modified time, one per thread, since the SDK
     * calls back on its worker threads. Output looks like "yyyy/MM/dd HH:mm:ss" in the device's
     * default time zone.
     */
    final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }
    };

    /**
     * The web view goes to UZModule, which supplies the context() and makeRealPath calls used
     * throughout.
     */
    public AliOSS(UZWebView webView) {
        super(webView);
    }

    /**
     * Reads all settings, chooses a credential provider, builds the shared client and reports
     * success once. The priority is stsUrl, then signUrl, then the key pair. A validation failure
     * reports an error carrying only msg and returns before the client is built, which leaves any
     * earlier client in place.
     */
    public void jsmethod_init(final UZModuleContext moduleContext) {
        endpoint = moduleContext.optString("endpoint");
        accessKeyId = moduleContext.optString("accessKeyId");
        accessKeySecret = moduleContext.optString("accessKeySecret");
        bucketName = moduleContext.optString("bucketName");
        signUrl = moduleContext.optString("signUrl");
        stsUrlString = moduleContext.optString("stsUrl");
        // Both objects are optional; a null or empty one is skipped when token or signing requests
        // are built.
        customParams = moduleContext.optJSONObject("params");
        customHeaders = moduleContext.optJSONObject("headers");

        // defaultBucketName wins when both names are given. For example, bucketName "a" with
        // defaultBucketName "b" leaves the default as "b".
        if(!"".equals(moduleContext.optString("defaultBucketName")) ){
            bucketName = moduleContext.optString("defaultBucketName");
        }

        // This is left null only on paths that return early; every path that reaches the client
        // constructor has assigned it.
        OSSCredentialProvider credentialProvider = null;
        JSONObject err = new JSONObject();
        // STS mode takes priority. When stsUrl is set, signUrl and the key pair are ignored, and
        // endpoint and bucketName are not validated.
        if(!"".equals(stsUrlString)){ //STS方式
            if (!stsUrlString.toUpperCase().startsWith("HTTP://") && !stsUrlString.toUpperCase().startsWith("HTTPS://")) {
                stsUrlString = "file:///" + makeRealPath(stsUrlString);
            }
            // The SDK calls this provider whenever it needs credentials, and each call makes a
            // fresh blocking POST. Because it reads stsUrlString, customParams and customHeaders
            // from the fields, it sees their current values.
            credentialProvider = new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() {
                    // Any failure below, such as a network error, a body that is not JSON or a
                    // missing field, is caught and printed, and null is returned.
                    OSSFederationToken token = null;
                    try {
                        // Runs on every token fetch, before instance() is used on the next lines.
                        APICloudHttpClient.createInstance(context());
                        HttpParams params = new HttpParams();
                        // Each key/value pair of the params object from init becomes a form value,
                        // so the token server gets the same extra fields on every request.
                        if(customParams!=null && customParams.length()>0){
                            Iterator<String> sIterator = customParams.keys();
                            while (sIterator.hasNext()) {
                                String key = sIterator.next();
                                String value = customParams.getString(key);
                                params.addValue(key, value);
                            }
                        }
                        HttpPost httpPost = new HttpPost(stsUrlString,params);
                        // Headers are added after the POST is built, one per key of the headers
                        // object.
                        if(customHeaders!=null && customHeaders.length()>0){
                            Iterator<String> sIterator = customHeaders.keys();
                            while (sIterator.hasNext()) {
                                String key = sIterator.next();
                                String value = customHeaders.getString(key);
                                httpPost.addHeader(key,value);
                            }
                        }
                        // The timeout argument given to init is read again here at request time,
                        // with a default of 15. The same value times 1000 is also the client's
                        // connection timeout.
                        httpPost.setTimeout(moduleContext.optInt("timeout", 15));
                        HttpResult result = APICloudHttpClient.instance().doRequest(httpPost);
                        // The body must parse as a JSON object with the string fields AccessKeyId,
                        // AccessKeySecret, SecurityToken and Expiration. Any one missing throws,
                        // and the method then returns null.
                        JSONObject tokenJson = new JSONObject(result.data);
                        String ak = tokenJson.getString("AccessKeyId");
                        String sk = tokenJson.getString("AccessKeySecret");
                        String securityToken = tokenJson.getString("SecurityToken");
                        String expiration = tokenJson.getString("Expiration");
                        // Expiration is handed to the SDK as the raw string from the server.
                        token = new OSSFederationToken(ak,sk,securityToken,expiration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return token;
                }
            };
        }else{
            // Sign-URL mode. No key pair is sent from the device; each string the SDK needs signed
            // is POSTed to signUrl, and the reply is used as the signature.
            if(!"".equals(signUrl)){ //签名URL方式
                // Unlike stsUrl, a local path is not accepted here, so a value such as
                // "/data/sign" is rejected with an error.
                if (!signUrl.toUpperCase().startsWith("HTTP://") && !signUrl.toUpperCase().startsWith("HTTPS://")) {
                    try {
                        err.put("msg","签名URL不合法！");
                        moduleContext.error(null, err, true);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // This mode still needs endpoint and bucketName, but the key pair may be empty.
                if("".equals(endpoint) || "".equals(bucketName)){
                    try {
                        err.put("msg","缺少必要参数！");
                        moduleContext.error(null, err, true);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                credentialProvider = new OSSCustomSignerCredentialProvider() {
                    @Override
                    public String signContent(String content) {
                        String data = null;
                        try {
                            APICloudHttpClient.createInstance(context());
                            HttpParams params = new HttpParams();
                            if(customParams!=null && customParams.length()>0){
                                Iterator<String> sIterator = customParams.keys();
                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    String value = customParams.getString(key);
                                    params.addValue(key, value);
                                }
                            }
                            // content is added after the custom params and carries the exact
                            // string the SDK asked to sign.
                            params.addValue("content",content);
                            HttpPost httpPost = new HttpPost(signUrl,params);
                            if(customHeaders!=null && customHeaders.length()>0){
                                Iterator<String> sIterator = customHeaders.keys();
                                while (sIterator.hasNext()) {
                                    String key = sIterator.next();
                                    String value = customHeaders.getString(key);
                                    httpPost.addHeader(key,value);
                                }
                            }
                            httpPost.setTimeout(moduleContext.optInt("timeout", 15));
                            HttpResult result = APICloudHttpClient.instance().doRequest(httpPost);
                            // The body is returned as is, so whatever the server replies is what
                            // the SDK uses as the signature.
                            data = result.data;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return data;
                    }
                };
            }else{
                // Plain key mode needs all four values. For example, an empty accessKeySecret
                // alone triggers the missing-parameter error.
                if("".equals(endpoint) || "".equals(bucketName) || "".equals(accessKeyId) || "".equals(accessKeySecret)){
                    try {
                        err.put("msg","缺少必要参数！");
                        moduleContext.error(null, err, true);
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // The key pair is handed to the SDK directly, so no network round trip is made for
                // credentials.
                credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId,accessKeySecret);
            }
        }
        // The client settings come from optional init arguments. timeout and socketTimeout are
        // given in seconds and multiplied by 1000, so timeout 20 gives 20000 ms.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(moduleContext.optInt("timeout", 15) * 1000); // 连接超时，默认15秒
        conf.setSocketTimeout(moduleContext.optInt("socketTimeout", 15) * 1000); // socket超时，默认15秒
        conf.setMaxConcurrentRequest(moduleContext.optInt("concurrent", 5)); // 最大并发请求数，默认5个
        conf.setMaxErrorRetry(moduleContext.optInt("retry", 2)); // 失败后最大重试次数，默认2次
        // Replaces any earlier client, so calls made after this point use the new endpoint and
        // credentials.
        oss = new OSSClient(context(),endpoint,credentialProvider, conf);
        JSONObject ret = new JSONObject();
        try {
            // Success is reported only after the client exists, so a page that waits for this
            // message can call the other methods safely.
            ret.put("msg","初始化成功！");
            moduleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads a local file in parts and records progress in a directory, so an interrupted upload
     * of the same file and key can continue later. It emits progress events, then one complete
     * event or one error.
     */
    public void jsmethod_resumableUpload(final UZModuleContext moduleContext) {
        String recordDirectory = makeRealPath("fs://oss_record");
        File recordDir = new File(recordDirectory);
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        // file is resolved through makeRealPath before the empty check, so the check sees the
        // resolved value.
        String filepath = makeRealPath(moduleContext.optString("file"));
        String name = moduleContext.optString("name");
        // Upper-cased so that "crc", "Crc" and "CRC" all enable CRC64 checking. Any other value
        // keeps the request default.
        String verify = moduleContext.optString("verify").toUpperCase();
        // A bucket given in the call applies to this call only and does not change the default
        // field.
        String bucketName = moduleContext.optString("bucketName");
        if("".equals(bucketName)){
            bucketName = this.bucketName;
        }
        // Code 412 means a required argument is missing; the error ends the callback.
        if("".equals(filepath) || "".equals(name)){
            JSONObject err = new JSONObject();
            try {
                err.put("code",412);
                err.put("msg","参数设置不正确！");
                moduleContext.error(null, err, true);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        // Checked before the SDK is called, so a missing file gives code 404 instead of an SDK
        // exception.
        if (!new File(filepath).exists()) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code",404);
                ret.put("msg","文件不存在！");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // No return is needed here, because the upload itself sits in the else branch.
            moduleContext.error(null, ret, true);
        }else{
            ResumableUploadRequest request = new ResumableUploadRequest(bucketName, name, filepath, recordDirectory);
            switch (verify) {
                case "CRC":
                    request.setCRC64(OSSRequest.CRC64Config.YES);
                    break;
            }
            // Progress callbacks arrive on an SDK thread. Each one sends a non-final success with
            // oper "progress".
            request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
                @Override
                public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("oper","progress");
                        // The ratio is formatted as a percentage with two decimals. For example,
                        // 512 of 2048 bytes gives 0.25, which becomes "25.00%".
                        ret.put("progress",new DecimalFormat("0.00%").format((double)currentSize/totalSize));
                        moduleContext.success(ret, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Starts the upload and returns at once. The result arrives later through this
            // callback on an SDK thread.
            oss.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                @Override
                public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("oper","complete");
                        // Only the request id is sent, whereas upload also sends the ETag.
                        ret.put("requestId", result.getRequestId());
                        moduleContext.success(ret, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(ResumableUploadRequest request, ClientException clientException, ServiceException serviceException) {
                    // Both exceptions may be present, and their messages are joined after the
                    // "Error:" prefix. A network failure alone yields "Error:clientException:"
                    // followed by its message.
                    String err = "Error:";
                    if (clientException != null) {
                        clientException.printStackTrace();
                        err += "clientException:" + clientException.getMessage();
                    }
                    if (serviceException != null) {
                        err += "ServiceException:" + serviceException.getMessage();
                    }
                    JSONObject ret = new JSONObject();
                    try {
                        // Any SDK failure maps to code 500, with the details only in msg.
                        ret.put("code",500);
                        ret.put("msg",err);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
            });
        }

    }

    /**
     * Performs the same single-request upload as upload, but blocking. putObject runs on the
     * calling thread, and the outcome is returned directly as a ModuleResult instead of through
     * callbacks. Here code is a boolean: true on success, false for every failure.
     */
    public ModuleResult jsmethod_uploadSync(final UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();
        String filepath = makeRealPath(moduleContext.optString("file"));
        String name = moduleContext.optString("name");
        String verify = moduleContext.optString("verify").toUpperCase();
        String bucketName = moduleContext.optString("bucketName");
        if("".equals(bucketName)){
            bucketName = this.bucketName;
        }
        // Argument and file errors return at once with code false, and the SDK is not called.
        if("".equals(filepath) || "".equals(name)){
            try {
                ret.put("code",false);
                ret.put("msg","参数设置不正确！");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ModuleResult(ret);
        }
        if (!new File(filepath).exists()) {
            try {
                ret.put("code",false);
                ret.put("msg","文件不存在！");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new ModuleResult(ret);
        }
        // No progress callback is set, since the caller only sees the returned result.
        PutObjectRequest put = new PutObjectRequest(bucketName, name, filepath);
        switch (verify) {
            case "CRC":
                put.setCRC64(OSSRequest.CRC64Config.YES);
                break;
        }
        try {
            // Blocks until the server answers or the client's retries and timeouts run out.
            PutObjectResult result = oss.putObject(put);
            try {
                ret.put("code",true);
                ret.put("requestId", result.getRequestId());
                // The ETag arrives wrapped in double quotes, and replace removes every quote
                // character. For example, "\"ABC\"" becomes "ABC".
                ret.put("ETag", result.getETag().replace("\"", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientException e) {
            try {
                ret.put("code",false);
                ret.put("msg","异常：" + e.getMessage());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        } catch (ServiceException e) {
            try {
                ret.put("code",false);
                ret.put("serverErrorCode", e.getErrorCode());
                ret.put("msg","异常：" + e.getRawMessage());
                ret.put("requestId", e.getRequestId());

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return new ModuleResult(ret);
    }

    /**
     * Makes a folder by uploading a placeholder object whose key ends in a slash. OSS keys are
     * flat, and listObjects reports keys ending in "/" as isDir.
     */
    public void jsmethod_createFolder(final UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");
        String bucketName = moduleContext.optString("bucketName");
        if("".equals(bucketName)){
            bucketName = this.bucketName;
        }
        // Only name is required; the bucket has already fallen back to the init default above.
        if("".equals(name)){
            JSONObject err = new JSONObject();
            try {
                err.put("code",412);
                err.put("msg","参数设置不正确！");
                moduleContext.error(null, err, true);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        // A missing trailing slash is added, so "photos" becomes "photos/" while "photos/" stays
        // as is.
        if(!name.endsWith("/")){
            name += "/";
        }
        // The body is a newly allocated 1024-byte array, so the placeholder has a content length
        // of 1024.
        PutObjectRequest put = new PutObjectRequest(bucketName,name,new byte[1024]);
        // Success reports only oper "success"; no request id or ETag is passed on.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult> (){
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("oper","success");
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                String err = "Error:";
                if (clientException != null) {
                    clientException.printStackTrace();
                    err += "clientException:" + clientException.getMessage();
                }
                if (serviceException != null) {
                    err += "ServiceException:" + serviceException.getMessage();
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code",500);
                    ret.put("msg",err);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, ret, true);
            }
        });
    }

    /**
     * Renames within one bucket by copying the object to newName and deleting the original only
     * after the copy succeeds.
     */
    public void jsmethod_rename(final UZModuleContext moduleContext) {
        String name = moduleContext.optString("name");
        String newName = moduleContext.optString("newName");
        String bucketName = moduleContext.optString("bucketName");
        if("".equals(bucketName)){
            bucketName = this.bucketName;
        }
        // bucketName is reassigned above, so the inner callback cannot capture it, but it can
        // capture this final copy. name is never reassigned and is captured directly.
        final String FinalBucketName = bucketName;
        if("".equals(name) || "".equals(newName)){
            JSONObject err = new JSONObject();
            try {
                err.put("code",412);
                err.put("msg","参数设置不正确！");
                moduleContext.error(null, err, true);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        // Source and target share the same bucket; only the key changes.
        CopyObjectRequest copyObjectRequest = new CopyObjectRequest(bucketName, name, bucketName, newName);
        oss.asyncCopyObject(copyObjectRequest, new OSSCompletedCallback<CopyObjectRequest, CopyObjectResult>() {
            @Override
            public void onSuccess(CopyObjectRequest request, CopyObjectResult result) {
                // The delete runs inside the copy's success callback, so the source is removed
                // only once the new key exists. A failed copy leaves the source untouched.
                DeleteObjectRequest delete = new DeleteObjectRequest(FinalBucketName,name);
                oss.asyncDeleteObject(delete, new OSSCompletedCallback< DeleteObjectRequest, DeleteObjectResult>() {
                    @Override
                    public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                        // Reached only after both the copy and the delete have succeeded.
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("oper","success");
                            moduleContext.success(ret, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        // The two failure kinds are reported separately, each as its own error
                        // with code 500.
                        if (clientException != null) {
                            String err = "ClientException:" + clientException.getMessage();
                            JSONObject ret = new JSONObject();
                            try {
                                ret.put("code",500);
                                ret.put("msg",err);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            moduleContext.error(null, ret, true);
                        }
                        if (serviceException != null) {
                            String err = "ServiceException:" + serviceException.getMessage();
                            JSONObject ret = new JSONObject();
                            try {
                                ret.put("code",500);
                                ret.put("msg",err);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            moduleContext.error(null, ret, true);
                        }
                    }
                });
            }

            @Override
            public void onFailure(CopyObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // A copy failure stops the rename before any delete is sent.
                if (clientException != null) {
                    String err = "ClientException:" + clientException.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code",500);
                        ret.put("msg",err);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
                if (serviceException != null) {
                    String err = "ServiceException:" + serviceException.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code",500);
                        ret.put("msg",err);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
            }
        });
    }

    /**
     * Uploads a local file asynchronously with progress events. The completion event carries the
     * request id and the unquoted ETag.
     */
    public void jsmethod_upload(final UZModuleContext moduleContext) {
        String filepath = makeRealPath(moduleContext.optString("file"));
        String name = moduleContext.optString("name");
        String verify = moduleContext.optString("verify").toUpperCase();
        String bucketName = moduleContext.optString("bucketName");
        if("".equals(bucketName)){
            bucketName = this.bucketName;
        }
        // Empty file or name ends the call with code 412 before the file is checked.
        if("".equals(filepath) || "".equals(name)){
            JSONObject err = new JSONObject();
            try {
                err.put("code",412);
                err.put("msg","参数设置不正确！");
                moduleContext.error(null, err, true);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        if (!new File(filepath).exists()) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code",404);
                ret.put("msg","文件不存在！");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            moduleContext.error(null, ret, true);
        }else{
            // Unlike resumableUpload, the whole file goes in one PutObject request with no record
            // directory, so an interrupted transfer starts over.
            PutObjectRequest put = new PutObjectRequest(bucketName, name, filepath);
            switch (verify) {
                case "CRC":
                    put.setCRC64(OSSRequest.CRC64Config.YES);
                    break;
            }
            // The progress events match resumableUpload's: oper "progress" with a two-decimal
            // percentage, sent as non-final successes.
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("oper","progress");
                        ret.put("progress",new DecimalFormat("0.00%").format((double)currentSize/totalSize));
                        moduleContext.success(ret, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("oper","complete");
                        ret.put("requestId", result.getRequestId());
                        // The quotes around the ETag are stripped before it is returned.
                        ret.put("ETag", result.getETag().replace("\"",""));
                        moduleContext.success(ret, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    String err = "Error:";
                    if (clientException != null) {
                        clientException.printStackTrace();
                        err += "clientException:" + clientException.getMessage();
                    }
                    if (serviceException != null) {
                        err += "ServiceException:" + serviceException.getMessage();
                    }
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code",500);
                        ret.put("msg",err);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Code 500 and the joined message end the callback, as in the other upload
                    // paths.
                    moduleContext.error(null, ret, true);
                }
            });
        }
    }

    /**
     * Downloads an object to a local file, optionally through a server-side process and with CRC64
     * checking. It streams the body to disk with progress events, then sends a final event with
     * the file's metadata.
     */
    public void jsmethod_getObject(final UZModuleContext moduleContext) {
        String objectKey = moduleContext.optString("objectKey");
        String saveAs = moduleContext.optString("saveAs");
        String process = moduleContext.optString("process");
        String verify = moduleContext.optString("verify").toUpperCase();
        String bucketName = moduleContext.optString("bucketName");
        if("".equals(bucketName)){
            bucketName = this.bucketName;
        }
        // objectKey and saveAs are both required; bucketName has already fallen back to the init
        // default.
        if("".equals(objectKey) || "".equals(saveAs)){
            JSONObject err = new JSONObject();
            try {
                err.put("code",412);
                err.put("msg","参数设置不正确！");
                moduleContext.error(null, err, true);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        // Resolved once and made final so the SDK callback can write to it.
        final String realPath = makeRealPath(saveAs);
        GetObjectRequest get = new GetObjectRequest(bucketName,objectKey);
        switch (verify) {
            case "CRC":
                get.setCRC64(OSSRequest.CRC64Config.YES);
                break;
        }
        // A non-empty process is sent as the x-oss-process parameter, so the server returns the
        // processed result instead of the raw object.
        if(!"".equals(process)){
            get.setxOssProcess(process);
        }
        // The body is read inside the success callback, on the SDK's thread.
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // total is the response's content length and is the denominator for every progress
                // value.
                long total = result.getContentLength();
                long readSize = 0;
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[2048];
                int len;
                File file;
                try {
                    file = new File(realPath);
                    // createNewFile runs only when the file is absent. Its parent directory must
                    // already exist; otherwise an IOException is raised and reported as code 500.
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    JSONObject ret = new JSONObject();
                    // FileOutputStream truncates an existing file, so an earlier download at the
                    // same path is overwritten.
                    FileOutputStream fop = new FileOutputStream(file);
                    // Reads up to 2048 bytes at a time and sends one progress event per chunk,
                    // reusing the same ret object. If every read fills the buffer, a 5000-byte
                    // object gives "40.96%", "81.92%" and then "100.00%".
                    while ((len = inputStream.read(buffer)) != -1) {
                        fop.write(buffer, 0, len);
                        readSize += len;
                        ret.put("oper","progress");
                        ret.put("progress",new DecimalFormat("0.00%").format((double)readSize/total));
                        moduleContext.success(ret, false);
                    }
                    // Both streams are closed once the whole body has been written.
                    fop.close();
                    inputStream.close();
                    JSONObject completeRet = new JSONObject();
                    completeRet.put("oper","complete");
                    completeRet.put("path", realPath);
                    completeRet.put("contentLength", total);
                    completeRet.put("contentType", result.getMetadata().getContentType());
                    completeRet.put("ETag", result.getMetadata().getETag().replace("\"",""));
                    // lastModified uses the per-thread formatter, because this runs on an SDK
                    // thread.
                    completeRet.put("lastModified", dateFormat.get().format(result.getMetadata().getLastModified()));
                    moduleContext.success(completeRet, true);
                } catch (IOException e) {
                    e.printStackTrace();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code",500);
                        ret.put("msg",e.getMessage());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The same joined "Error:" message as the upload failures, reported with code 500.
                String err = "Error:";
                if (clientException != null) {
                    clientException.printStackTrace();
                    err += "clientException:" + clientException.getMessage();
                }
                if (serviceException != null) {
                    err += "ServiceException:" + serviceException.getMessage();
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code",500);
                    ret.put("msg",err);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, ret, true);
            }
        });
    }

    /**
     * Fetches only an object's metadata with a HEAD request, without downloading the body. It
     * reports the length, type, unquoted ETag and formatted last-modified time.
     */
    public void jsmethod_getHead(final UZModuleContext moduleContext){
        String objectKey = moduleContext.optString("objectKey");
        String bucketName = moduleContext.optString("bucketName");
        if("".equals(bucketName)){
            bucketName = this.bucketName;
        }
        if("".equals(objectKey)){
            JSONObject err = new JSONObject();
            try {
                err.put("code",412);
                err.put("msg","参数设置不正确！");
                moduleContext.error(null, err, true);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        // The bucket falls back to the init default, and objectKey has been checked above.
        HeadObjectRequest head = new HeadObjectRequest(bucketName,objectKey);
        oss.asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>(){
            @Override
            public void onSuccess(HeadObjectRequest request, HeadObjectResult result) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("oper","success");
                    // All four metadata values come from the HEAD response headers.
                    ret.put("contentLength", result.getMetadata().getContentLength());
                    ret.put("contentType", result.getMetadata().getContentType());
                    ret.put("ETag", result.getMetadata().getETag().replace("\"",""));
                    ret.put("lastModified", dateFormat.get().format(result.getMetadata().getLastModified()));
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HeadObjectRequest request, ClientException clientException, ServiceException serviceException) {
                String err = "Error:";
                if (clientException != null) {
                    clientException.printStackTrace();
                    err += "clientException:" + clientException.getMessage();
                }
                if (serviceException != null) {
                    err += "ServiceException:" + serviceException.getMessage();
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code",500);
                    ret.put("msg",err);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, ret, true);
            }
        });
    }

    /**
     * Checks whether an object exists using the SDK's blocking doesObjectExist on the calling
     * thread, then reports exist as true or false through the callback. A missing object is a
     * success with exist false, not an error.
     */
    public void jsmethod_exist(final UZModuleContext moduleContext){
        String objectKey = moduleContext.optString("objectKey");
        String bucketName = moduleContext.optString("bucketName");
        if("".equals(objectKey)){
            JSONObject err = new JSONObject();
            try {
                err.put("code",412);
                err.put("msg","参数设置不正确！");
                moduleContext.error(null, err, true);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }else{
            // The bucket falls back to the default only after objectKey has passed validation.
            if("".equals(bucketName)){
                bucketName = this.bucketName;
            }
            try {
                // The call returns only after the server has answered, so the callback below fires
                // before this method returns.
                if(oss.doesObjectExist(bucketName,objectKey)){
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("oper","success");
                        ret.put("exist",true);
                        moduleContext.success(ret, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("oper","success");
                        ret.put("exist",false);
                        moduleContext.success(ret, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }catch (ClientException e) {
                String err = "ClientException:" + e.getMessage();
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code",500);
                    ret.put("msg",err);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                moduleContext.error(null, ret, true);
            }catch (ServiceException e) {
                String err = "ServiceException:" + e.getRawMessage();
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code",500);
                    ret.put("msg",err);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                moduleContext.error(null, ret, true);
            }
        }
    }

    /**
     * Deletes one object asynchronously and reports deleted true on success.
     */
    public void jsmethod_delete(final UZModuleContext moduleContext){
        String objectKey = moduleContext.optString("objectKey");
        String bucketName = moduleContext.optString("bucketName");
        if("".equals(objectKey)){
            JSONObject err = new JSONObject();
            try {
                err.put("code",412);
                err.put("msg","参数设置不正确！");
                moduleContext.error(null, err, true);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }else{
            if("".equals(bucketName)){
                bucketName = this.bucketName;
            }
            // The bucket has already fallen back to the init default when none was passed.
            DeleteObjectRequest delete = new DeleteObjectRequest(bucketName, objectKey);
            oss.asyncDeleteObject(delete, new OSSCompletedCallback< DeleteObjectRequest, DeleteObjectResult>() {
                @Override
                public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("oper","success");
                        ret.put("deleted",true);
                        moduleContext.success(ret, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // 请求异常
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        String err = "ClientException:" + clientException.getMessage();
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("code",500);
                            ret.put("msg",err);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.error(null, ret, true);
                    }
                    if (serviceException != null) {
                        // 服务异常
                        String err = "ServiceException:" + serviceException.getMessage();
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("code",500);
                            ret.put("msg",err);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.error(null, ret, true);
                    }
                }
            });
        }
    }

    /**
     * Lists one page of objects, optionally under a prefix and after a marker. It returns folder
     * prefixes and object entries in one array, together with the marker for the next page.
     */
    public void jsmethod_listObjects(final UZModuleContext moduleContext){
        String prefix = moduleContext.optString("prefix");
        int optMaxKeys = moduleContext.optInt("maxKeys");
        String bucketName = moduleContext.optString("bucketName");
        String marker = moduleContext.optString("marker");
        String delimiter = moduleContext.optString("delimiter");
        // current true forces the delimiter to "/", overriding any delimiter argument. Only the
        // direct children of the prefix are then listed, and deeper keys are folded into common
        // prefixes.
        boolean current = moduleContext.optBoolean("current",false);
        if(current){
            delimiter = "/";
        }
        // Default page size. A maxKeys that is not above zero leaves 100, while maxKeys 20
        // requests 20 keys.
        int maxKeys = 100;
        if("".equals(bucketName)){
            bucketName = this.bucketName;
        }
        ListObjectsRequest listObjects = new ListObjectsRequest(bucketName);
        // An empty marker, prefix or delimiter is left unset, so the request starts at the
        // beginning of the bucket with no grouping.
        if(!"".equals(marker)){
            listObjects.setMarker(marker);
        }
        if(!"".equals(prefix)){
            listObjects.setPrefix(prefix);
        }
        if(!"".equals(delimiter)){
            listObjects.setDelimiter(delimiter);
        }
        if(optMaxKeys>0){
            maxKeys = optMaxKeys;
        }
        listObjects.setMaxKeys(maxKeys);
        // The listing result arrives on an SDK thread and is flattened into plain JSON there.
        oss.asyncListObjects(listObjects, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
            @Override
            public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("oper","success");
                    Collection<JSONObject> objs = new ArrayList<JSONObject>();
                    // Common prefixes come first in the array, each with only key and isDir true.
                    // The server returns them only when a delimiter was set.
                    for (String commonPrefix : result.getCommonPrefixes()) {
                        JSONObject prefixEntry = new JSONObject();
                        prefixEntry.put("key",commonPrefix);
                        prefixEntry.put("isDir",true);
                        objs.add(prefixEntry);
                    }
                    for (int i = 0; i < result.getObjectSummaries().size(); i++) {
                        JSONObject objectEntry = new JSONObject();
                        String key = result.getObjectSummaries().get(i).getKey();
                        objectEntry.put("key",key);
                        // A listed key ending in "/" is also flagged as a folder, which covers
                        // placeholders made by createFolder.
                        if(key.endsWith("/")){
                            objectEntry.put("isDir",true);
                        }else{
                            objectEntry.put("isDir",false);
                        }
                        objectEntry.put("size",result.getObjectSummaries().get(i).getSize());
                        // status carries the summary's type value as the SDK reports it.
                        objectEntry.put("status",result.getObjectSummaries().get(i).getType());
                        objectEntry.put("ETag",result.getObjectSummaries().get(i).getETag().replace("\"",""));
                        // Last-modified times use the same per-thread formatter as getObject and
                        // getHead.
                        objectEntry.put("lastModified",dateFormat.get().format(result.getObjectSummaries().get(i).getLastModified()));
                        objs.add(objectEntry);
                    }
                    ret.put("objects",new JSONArray(objs));
                    // length counts object summaries only, not common prefixes. For example, 3
                    // prefixes and 5 objects give an objects array of 8 entries but length 5.
                    ret.put("length",result.getObjectSummaries().size());
                    // Passing this value back as marker fetches the following page.
                    ret.put("marker",result.getNextMarker());
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    String err = "ClientException:" + clientException.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code",500);
                        ret.put("msg",err);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
                if (serviceException != null) {
                    // 服务异常
                    String err = "ServiceException:" + serviceException.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code",500);
                        ret.put("msg",err);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
            }
        });
    }

    /**
     * Copies an object, with the target bucket and key each defaulting to the source's. For
     * example, giving only objectKey "a.txt" and toBucketName "b2" copies to b2/a.txt.
     */
    public void jsmethod_copy(final UZModuleContext moduleContext) {
        String bucketName = moduleContext.optString("bucketName");
        String objectKey = moduleContext.optString("objectKey");
        String toBucketName = moduleContext.optString("toBucketName");
        String toObjectKey = moduleContext.optString("toObjectKey");
        if("".equals(objectKey)){
            JSONObject err = new JSONObject();
            try {
                err.put("code",412);
                err.put("msg","参数设置不正确！");
                moduleContext.error(null, err, true);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }else{
            // The defaults are applied in order: first the source bucket from init, then the
            // target bucket from the source bucket. A call with no bucket names therefore stays
            // within the default bucket.
            if("".equals(bucketName)){
                bucketName = this.bucketName;
            }
            if("".equals(toBucketName)){
                toBucketName = bucketName;
            }
            if("".equals(toObjectKey)){
                toObjectKey = objectKey;
            }
            // Unlike rename, the source object is kept.
            CopyObjectRequest copyObjectRequest = new CopyObjectRequest(bucketName, objectKey, toBucketName, toObjectKey);
            oss.asyncCopyObject(copyObjectRequest, new OSSCompletedCallback<CopyObjectRequest, CopyObjectResult>() {
                @Override
                public void onSuccess(CopyObjectRequest request, CopyObjectResult result) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("oper","success");
                        ret.put("result",true);
                        moduleContext.success(ret, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(CopyObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    if (clientException != null) {
                        String err = "ClientException:" + clientException.getMessage();
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("code",500);
                            ret.put("msg",err);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.error(null, ret, true);
                    }
                    if (serviceException != null) {
                        // 服务异常
                        String err = "ServiceException:" + serviceException.getMessage();
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("code",500);
                            ret.put("msg",err);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        moduleContext.error(null, ret, true);
                    }
                }
            });
        }

    }

    /**
     * Creates a bucket with a canned access level. bucketName is required here and does not fall
     * back to the init default.
     */
    public void jsmethod_createBucket(final UZModuleContext moduleContext) {
        String bucketName = moduleContext.optString("bucketName");
        String location = moduleContext.optString("location");
        // Lower-cased so the ACL match ignores case; for example, "Public-Read" selects
        // PublicRead.
        String acl = moduleContext.optString("acl").toLowerCase();
        if("".equals(location)){
        }
        if("".equals(bucketName)){
            JSONObject err = new JSONObject();
            try {
                err.put("code",412);
                err.put("msg","参数设置不正确！");
                moduleContext.error(null, err, true);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        CreateBucketRequest createBucketRequest = new CreateBucketRequest(bucketName);
        switch (acl) {
            case "private":
                createBucketRequest.setBucketACL(CannedAccessControlList.Private);
                break;
            case "public-read-write":
                createBucketRequest.setBucketACL(CannedAccessControlList.PublicReadWrite);
                break;
            case "public-read":
                createBucketRequest.setBucketACL(CannedAccessControlList.PublicRead);
                break;
            // An empty or unrecognised acl gives a private bucket, the same as "private".
            default:
                createBucketRequest.setBucketACL(CannedAccessControlList.Private);
                break;
        }
        // Success reports result true; failures are reported separately, each with code 500.
        oss.asyncCreateBucket(createBucketRequest, new OSSCompletedCallback<CreateBucketRequest, CreateBucketResult>() {
            @Override
            public void onSuccess(CreateBucketRequest request, CreateBucketResult result) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("oper","success");
                    ret.put("result",true);
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(CreateBucketRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    String err = "ClientException:" + clientException.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code",500);
                        ret.put("msg",err);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
                if (serviceException != null) {
                    // 服务异常
                    String err = "ServiceException:" + serviceException.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code",500);
                        ret.put("msg",err);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
            }
        });
    }

    //生成带有效期的签名URL
    public void jsmethod_url(final UZModuleContext moduleContext){
        // expired is given in seconds, with a default of 3600, and process is added only when
        // non-empty. objectKey is passed as given.
        String objectKey = moduleContext.optString("objectKey");
        long time = moduleContext.optLong("expired", 3600);
        String process = moduleContext.optString("process");
        String bucketName = moduleContext.optString("bucketName");
        if("".equals(bucketName)){
            bucketName = this.bucketName;
        }
        // The URL is signed for GET, so it serves downloads or processed views only.
        GeneratePresignedUrlRequest req = new GeneratePresignedUrlRequest(bucketName, objectKey, time, HttpMethod.GET);
        if(!"".equals(process)){
            req.setProcess(process);
        }
        // Signing can go through the credential provider, which in STS and sign-URL modes makes a
        // blocking HTTP request. The work therefore runs on a new thread, and the callback is
        // invoked from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only ClientException is caught here; the URL is built and signed on the
                    // device without a request to OSS itself.
                    String signedUrl = oss.presignConstrainedObjectURL(req);
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("url",signedUrl);
                        moduleContext.success(ret, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (ClientException e) {
                    String err = "ClientException:" + e.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code",500);
                        ret.put("msg",err);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
            }
        }).start();

    }

    /**
     * Builds a signed GET URL that asks the service to render a document preview through the
     * imm/previewdoc process. The URL is returned, not the preview.
     */
    public void jsmethod_previewDoc(final UZModuleContext moduleContext){
        String objectKey = moduleContext.optString("objectKey");
        int copy = moduleContext.optInt("copy", 0);
        long time = moduleContext.optLong("expired", 3600);
        String process = "imm/previewdoc";
        // Only copy equal to 1 adds the option, giving "imm/previewdoc,copy_1"; 0, the default, or
        // any other number keeps the plain process.
        if(copy == 1){
            process += ",copy_1";
        }
        String bucketName = moduleContext.optString("bucketName");
        if("".equals(bucketName)){
            bucketName = this.bucketName;
        }
        GeneratePresignedUrlRequest req = new GeneratePresignedUrlRequest(bucketName, objectKey, time, HttpMethod.GET);
        req.setProcess(process);
        // Signed on a separate thread for the same reason as in url.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String signedUrl  = oss.presignConstrainedObjectURL(req);
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("url",signedUrl);
                        moduleContext.success(ret, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (ClientException e) {
                    String err = "ClientException:" + e.getMessage();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code",500);
                        ret.put("msg",err);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
            }
        }).start();
    }

    /**
     * Requests the object through the imm/detectface process and returns the server's JSON reply,
     * parsed, under result. The body is read fully into memory first.
     */
    public void jsmethod_detectFace(final UZModuleContext moduleContext){
        String objectKey = moduleContext.optString("objectKey");
        String process = "imm/detectface";
        String bucketName = moduleContext.optString("bucketName");
        if("".equals(bucketName)){
            bucketName = this.bucketName;
        }
        GetObjectRequest get = new GetObjectRequest(bucketName,objectKey);
        // The process makes the server answer with its analysis instead of the object's bytes.
        get.setxOssProcess(process);
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                result.getContentLength();
                InputStream inputStream = result.getObjectContent();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                try {
                    while ((n = inputStream.read(b)) != -1){
                        // The bytes are collected first and decoded as UTF-8 once, so a character
                        // split across chunks stays whole.
                        out.write(b, 0, n);
                    }
                    inputStream.close();
                    try {
                        JSONObject completeRet = new JSONObject();
                        completeRet.put("oper","complete");
                        // A body that is not a JSON object throws here and is reported as code 500
                        // with the parse message.
                        completeRet.put("result",new JSONObject(out.toString("UTF-8")));
                        moduleContext.success(completeRet, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("code",500);
                            ret.put("msg",e.getMessage());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        moduleContext.error(null, ret, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code",500);
                        ret.put("msg",e.getMessage());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                String err = "Error:";
                if (clientException != null) {
                    clientException.printStackTrace();
                    err += "clientException:" + clientException.getMessage();
                }
                if (serviceException != null) {
                    err += "ServiceException:" + serviceException.getMessage();
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code",500);
                    ret.put("msg",err);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, ret, true);
            }
        });
    }

    /**
     * Follows the same flow as detectFace but uses the imm/tagimage process, returning the parsed
     * JSON reply under result.
     */
    public void jsmethod_tagImage(final UZModuleContext moduleContext){
        String objectKey = moduleContext.optString("objectKey");
        String process = "imm/tagimage";
        String bucketName = moduleContext.optString("bucketName");
        if("".equals(bucketName)){
            bucketName = this.bucketName;
        }
        GetObjectRequest get = new GetObjectRequest(bucketName,objectKey);
        get.setxOssProcess(process);
        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                result.getContentLength();
                InputStream inputStream = result.getObjectContent();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                try {
                    while ((n = inputStream.read(b)) != -1){
                        out.write(b, 0, n);
                    }
                    inputStream.close();
                    try {
                        JSONObject completeRet = new JSONObject();
                        completeRet.put("oper","complete");
                        // As in detectFace, a reply that does not parse as a JSON object ends in
                        // code 500.
                        completeRet.put("result",new JSONObject(out.toString("UTF-8")));
                        moduleContext.success(completeRet, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        JSONObject ret = new JSONObject();
                        try {
                            ret.put("code",500);
                            ret.put("msg",e.getMessage());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        moduleContext.error(null, ret, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("code",500);
                        ret.put("msg",e.getMessage());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    moduleContext.error(null, ret, true);
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                String err = "Error:";
                if (clientException != null) {
                    clientException.printStackTrace();
                    err += "clientException:" + clientException.getMessage();
                }
                if (serviceException != null) {
                    err += "ServiceException:" + serviceException.getMessage();
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code",500);
                    ret.put("msg",err);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                moduleContext.error(null, ret, true);
            }
        });
    }
}
