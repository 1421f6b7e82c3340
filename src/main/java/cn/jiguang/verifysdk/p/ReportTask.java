/*
 * Builds one statistics report: a JSON body with type, time, code and the JCore uid, extended by
 * the subclass's fill, is encrypted and handed to JCoreInterface.report at the service's
 * /v1/report path. Subclasses override getType and fill, while the base reports the type "active"
 * with its count.
 */
package cn.jiguang.verifysdk.p;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.SdkConfig;
import cn.jiguang.verifysdk.utils.AesEncrypter;
import cn.jiguang.verifysdk.utils.JLogger;
import cn.jiguang.verifysdk.utils.StringUtil;

/**
 * A statistics report to the verification service. The JSON is encrypted with AesEncrypter under
 * the app key's slice (the same key LoginHandler uses) and sent through JCoreInterface.report.
 */
public class ReportTask {
    protected final long time;
    public int code;
    protected final int count;

    public ReportTask(long time, int code, int count) {
        this.time = time;
        this.code = code;
        this.count = count;
    }

    protected String getType() {
        return "active";
    }

    protected void fill(JSONObject json) throws Exception {
        json.put("count", count);
    }

    public void report(Context context) {
        String url = SdkConfig.serviceUrl;
        String appKey = JCoreInterface.getAppKey();
        // Without a context, service URL or app key nothing is sent and no error is raised.
        if (context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(appKey)) {
            JLogger.debug("ReportTask", "report skipped: " + getType());
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("type", getType());
            json.put("time", time);
            json.put("code", code);
            json.put("uid", JCoreInterface.getUid());
            // fill runs last, so a subclass key with the same name as a base key replaces it.
            fill(json);
            String body = AesEncrypter.encrypt(json.toString(), StringUtil.hash(appKey).substring(8, 24));
            JCoreInterface.report(context, url + "/v1/report", body);
        } catch (Throwable e) {
            JLogger.warn("ReportTask", "report " + getType() + " failed:" + e);
        }
    }
}
