package cn.jiguang.verifysdk.o;

import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jiguang.verifysdk.authpage.AuthResultCallback;
import cn.jiguang.verifysdk.utils.JLogger;

/**
 * One login, pre-login or token request. Results are posted to the session's handler (the
 * LoginHandler) as a message whose what is the result code; the LoginHandler completes the
 * session, and VerifyCore's callbackHandler calls one of the delivery methods below.
 */
public class AuthSession {

    public enum SessionType {
        PreLogin, LoginAuth, GetToken
    }

    /** The carrier answers gathered for the report, and the channel that gave them. */
    public static class ResultInfo {
        public volatile String message = "";
        public final List<PreLoginResult> records = new CopyOnWriteArrayList<>();

        /**
         * Only the gathered records are dropped; a later deliver reports none, and message is
         * kept.
         */
        public void cancel() {
            records.clear();
        }
    }

    public final Context context;
    public final Handler handler;
    public final SessionType sessionType;
    public final long startTime;
    public final int timeout;
    /**
     * May be null. Then steps, timings and the report are skipped, and only the callback is
     * answered.
     */
    public AuthResult result;
    public volatile AuthConfig config;
    public volatile boolean done;
    public volatile boolean autoFinish = true;
    public volatile String message;
    public volatile String operator;
    public String extra;
    public String token;
    public String errorMsg;
    public String gwAuth;
    public String mobile;
    public volatile int stage;
    public final ResultInfo resultInfo = new ResultInfo();
    private int resultCode;
    private AuthResultCallback callback;

    public AuthSession(Context context, Handler handler, SessionType sessionType, long startTime, int timeout) {
        this.context = context;
        this.handler = handler;
        this.sessionType = sessionType;
        this.startTime = startTime;
        this.timeout = timeout;
    }

    public void setCallback(AuthResultCallback callback) {
        this.callback = callback;
    }

    /** Posts the result code to the session's handler. */
    public void finish(int code) {
        JLogger.debug("AuthSession", "session " + sessionType + " result " + code);
        // The code is the message's what and the session its obj, so the handler can tell sessions
        // apart.
        handler.sendMessage(handler.obtainMessage(code, this));
    }

    /** Posts a failure code to the session's handler. */
    public void fail(int code) {
        JLogger.info("AuthSession", "session " + sessionType + " failed " + code + " " + message);
        handler.sendMessage(handler.obtainMessage(code, this));
    }

    public void startTimer(int code, int delayMillis) {
        // Uses the same what and obj as finish. cancelTimeout must be given the same code to
        // remove it.
        handler.sendMessageDelayed(handler.obtainMessage(code, this), delayMillis);
    }

    public void cancelTimeout(int code) {
        // Matches obj by identity, so only this session's messages go. A result already posted
        // under the same code is removed as well.
        handler.removeMessages(code, this);
    }

    /** Marks the session done: later results for it are dropped. */
    public void complete() {
        done = true;
        if (result != null) {
            result.finish();
        }
    }

    public void prepare() {
        // Restarts the result's clock, so its cost counts from here rather than from construction.
        stage = 2;
        if (result != null) {
            result.begin();
        }
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void reportStep(int step) {
        if (result != null) {
            result.addStep(step);
        }
    }

    public void setResultCode(int code) {
        this.resultCode = code;
    }

    public void onLoginSuccess() {
        deliver();
    }

    public void onPreLoginSuccess() {
        deliver();
    }

    public void onFailure() {
        deliver();
    }

    /**
     * The report goes out before the callback. Each call copies the records into the result and
     * sends a report.
     */
    private void deliver() {
        if (result != null) {
            result.code = resultCode;
            result.message = message;
            // A null operator keeps whatever carrier the result already holds.
            if (operator != null) {
                result.carrier = operator;
            }
            result.records.addAll(resultInfo.records);
            result.report(context);
        }
        if (callback != null) {
            callback.onResult(resultCode, message, operator);
        }
    }

    @Override
    public String toString() {
        return "AuthSession{" + sessionType + ", timeout=" + timeout + ", done=" + done + ", operator=" + operator + "}";
    }
}
