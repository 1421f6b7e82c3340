// Stand-in for the APICloud engine's call context (host program): the parameters of one script
// call to a module method, and the way back to the script. Each answer goes to the host's sink
// as one line "name success {...}" or "name error {...}"; an answer with delete set, or
// interrupt(), ends the call and later answers are dropped, as the engine drops them.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import org.json.JSONObject;

import java.util.function.Consumer;

public class UZModuleContext {

    private final String name;
    private final JSONObject params;
    private final Context context;
    private final Consumer<String> sink;
    private boolean ended;

    public UZModuleContext(String name, JSONObject params, Context context, Consumer<String> sink) {
        this.name = name;
        this.params = params == null ? new JSONObject() : params;
        this.context = context;
        this.sink = sink;
    }

    public Context getContext() {
        return context;
    }

    public String optString(String key) {
        return params.optString(key);
    }

    public String optString(String key, String fallback) {
        return params.optString(key, fallback);
    }

    public int optInt(String key) {
        return params.optInt(key);
    }

    public int optInt(String key, int fallback) {
        return params.optInt(key, fallback);
    }

    public long optLong(String key, long fallback) {
        return params.optLong(key, fallback);
    }

    public boolean optBoolean(String key, boolean fallback) {
        return params.optBoolean(key, fallback);
    }

    public JSONObject optJSONObject(String key) {
        return params.optJSONObject(key);
    }

    public void success(JSONObject ret) {
        success(ret, true);
    }

    public void success(JSONObject ret, boolean delete) {
        answer("success", ret, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        answer("error", err == null ? ret : err, delete);
    }

    public void interrupt() {
        ended = true;
    }

    private synchronized void answer(String kind, JSONObject value, boolean delete) {
        if (ended) {
            return;
        }
        ended = delete;
        sink.accept(name + " " + kind + " " + value);
    }
}
