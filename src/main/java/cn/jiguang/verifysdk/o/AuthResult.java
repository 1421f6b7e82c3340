/*
 * Collects the timing, steps and carrier records of one session and adds them to the report body.
 * begin() and finish() stamp the wall-clock bounds, addStep and records grow on copy-on-write
 * lists so other threads can append while fill walks a snapshot, and fill writes them into the
 * JSON that ReportTask.report builds around type, time and code.
 */
package cn.jiguang.verifysdk.o;

import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jiguang.verifysdk.p.ReportTask;

/**
 * The outcome of one session as it is reported: code, message, carrier, timing and the carrier
 * answers (records) and steps seen on the way.
 */
public class AuthResult extends ReportTask {
    public final AuthSession.SessionType type;
    public final int timeout;
    public final Handler handler;
    public String message;
    public String carrier;
    public final List<PreLoginResult> records = new CopyOnWriteArrayList<>();
    private final List<Integer> steps = new CopyOnWriteArrayList<>();
    /**
     * Set at construction so cost has a start even if begin() never runs; begin() moves it to a
     * later time.
     */
    private long begin = System.currentTimeMillis();
    private long end;

    public AuthResult(long startTime, AuthSession.SessionType type, int timeout, Handler handler) {
        super(startTime, 0, 1);
        this.type = type;
        this.timeout = timeout;
        this.handler = handler;
    }

    public void begin() {
        begin = System.currentTimeMillis();
    }

    public void finish() {
        end = System.currentTimeMillis();
    }

    public void addStep(int step) {
        steps.add(step);
    }

    @Override
    protected String getType() {
        // With no session type the report type is "auth"; otherwise it is the enum name, such as
        // "LoginAuth".
        return type == null ? "auth" : type.name();
    }

    @Override
    protected void fill(JSONObject json) throws Exception {
        // The message is blanked for either of these two codes, so only other codes report their
        // text.
        boolean success = code == 6000 || code == 2000;
        json.put("message", success ? "" : message);
        json.put("carrier", carrier);
        // A result that has not finished is measured up to now: begin 1000 ms, end still 0 and now
        // 1500 ms give a cost of 500.
        json.put("cost", (end == 0 ? System.currentTimeMillis() : end) - begin);
        json.put("steps", new JSONArray(steps));
        JSONArray answers = new JSONArray();
        for (PreLoginResult record : records) {
            answers.put(record.toJson());
        }
        json.put("records", answers);
    }
}
