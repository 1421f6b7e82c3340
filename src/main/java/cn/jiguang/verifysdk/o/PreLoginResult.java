package cn.jiguang.verifysdk.o;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One carrier answer: its code and message, the access code or token, the masked number and the
 * operator. The parsers read the answers of the carrier SDKs (CM AuthnHelper, CT CtAuth, CU) and
 * return true for a usable answer.
 */
public class PreLoginResult {
    public String remark;
    public int resultCode;
    public String message;
    public String accessCode;
    public String token;
    public String mobile;
    public String operator;
    public String extra;
    public String gwAuth;
    public String traceId;

    public PreLoginResult(String remark) {
        this.remark = remark;
    }

    /**
     * The carrier SDKs give the type either as a digit or as the short name. Both map to one name,
     * and anything else maps to "".
     */
    private static String operatorOf(String type) {
        // A null type is treated as empty and maps to "".
        switch (type == null ? "" : type) {
            case "1":
            case "CM":
                return "CM";
            case "2":
            case "CU":
                return "CU";
            case "3":
            case "CT":
                return "CT";
            default:
                return "";
        }
    }

    /** CM answer: {"resultCode", "resultDesc", "operatorType", "traceId", "securityPhone" or "token"}. */
    public boolean parseResult(JSONObject json) {
        // A missing resultCode reads as -1, so it never counts as success.
        resultCode = json.optInt("resultCode", -1);
        message = json.optString("resultDesc");
        operator = operatorOf(json.optString("operatorType"));
        traceId = json.optString("traceId");
        // optString gives "" for missing keys, so these fields are never null after parsing.
        mobile = json.optString("securityPhone");
        accessCode = json.optString("token");
        // extra carries the masked number for the page.
        extra = mobile;
        // Only 103000 is a CM success.
        return resultCode == 103000;
    }

    /** CM pre-login for the page: a success that also carries the masked number. */
    public boolean parseUiResult(JSONObject json) {
        return parseResult(json) && !TextUtils.isEmpty(mobile);
    }

    /** CM token without a page: a success that carries the token. */
    public boolean parseTokenObject(JSONObject json) {
        return parseResult(json) && !TextUtils.isEmpty(accessCode);
    }

    /** CT pre-login: {"result", "msg", "reqId", "data": {"accessCode", "number", "operatorType", "gwAuth"}}. */
    public boolean parseCtResult(JSONObject json) {
        // A missing result reads as -1, which is never a success.
        resultCode = json.optInt("result", -1);
        message = json.optString("msg");
        traceId = json.optString("reqId");
        operator = "CT";
        JSONObject data = json.optJSONObject("data");
        // Without data, accessCode, mobile, gwAuth and token keep their earlier values.
        if (data != null) {
            accessCode = data.optString("accessCode");
            mobile = data.optString("number");
            gwAuth = data.optString("gwAuth");
            token = data.optString("token");
            extra = mobile;
        }
        // A CT success needs result 0 and a non-empty access code.
        return resultCode == 0 && !TextUtils.isEmpty(accessCode);
    }

    /** CT pre-login for the page: a success that also carries the masked number. */
    public boolean parseResultObject(JSONObject json) {
        return parseCtResult(json) && !TextUtils.isEmpty(mobile);
    }

    /** CT token without a page (h.SdkEnvironment). */
    public boolean parseToken(int code, String token, String message, String traceId) {
        this.resultCode = code;
        this.accessCode = token;
        this.message = message;
        this.traceId = traceId;
        this.operator = "CT";
        // A success needs code 0 and a non-empty token.
        return code == 0 && !TextUtils.isEmpty(token);
    }

    /** CU answer as the carrier wrappers hand it on. */
    public void fillCuResult(String errorMessage, int statusCode, String statusMessage, String accessCode, String mobile, String traceId) {
        this.resultCode = statusCode;
        // The status message is preferred; the error message is used when it is empty.
        this.message = TextUtils.isEmpty(statusMessage) ? errorMessage : statusMessage;
        this.accessCode = accessCode;
        this.mobile = mobile;
        this.traceId = traceId;
        this.extra = mobile;
        this.operator = "CU";
    }

    /**
     * Only remark, code, message and traceId change; access code, number and operator keep their
     * values.
     */
    public void setError(String remark, int code, String message, String traceId) {
        this.remark = remark;
        this.resultCode = code;
        this.message = message;
        this.traceId = traceId;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so null fields are left out of the
            // record.
            json.put("channel", remark);
            json.put("code", resultCode);
            json.put("message", message);
            json.put("operator", operator);
            json.put("traceId", traceId);
        } catch (Exception e) {
            // the record is sent without the missing values
        }
        return json;
    }

    @Override
    public String toString() {
        return "PreLoginResult{" + remark + ", code=" + resultCode + ", operator=" + operator + ", message=" + message + "}";
    }
}
