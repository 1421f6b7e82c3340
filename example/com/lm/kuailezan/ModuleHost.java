/*
 * Drives the app's APICloud modules inside a Robolectric test, taking the engine's place. start
 * builds the shared state once per test application. It starts the OSS and verify servers once per
 * JVM, runs each delegate named in module.json and opens the entrance activity. run passes each
 * script step to step, which hands it to call, idle, device, click, back handling, WeChatApp.send,
 * the file copy or screenshot. After an action, settle drains the main looper, opens started
 * activities, closes finished ones and prints new JIGUANG logs and broadcasts. Module answers go
 * through answer into lines, where waitFor reads them back with a cursor per call name.
 */
package com.lm.kuailezan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiguang.verifysdk.SdkConfig;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import servers.OssServer;
import servers.VerifyServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: does the APICloud engine's part under Robolectric. It creates the application as the
 * engine would (the delegates of the module table, the entrance activity, each module on its
 * first call), starts the two replacement servers, and runs the script given by -Dscript: a JSON
 * array of steps, printing one line per answer. A "file" step puts what a URL answers into the
 * app's files, as the app would have it.
 * Run: mvn -q test -Dtest=ModuleHost -Dscript=examples/oss.json
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModuleHost {

    /**
     * Answer lines in arrival order; synchronized so that appends and waitFor's locked scan do not
     * interleave.
     */
    public static final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    /**
     * Base URLs of the two servers; static, so they outlive a single test and the servers start
     * once per JVM.
     */
    public static String ossUrl;
    public static String verifyUrl;

    private static Application app;
    /**
     * The parsed module.json: entries with a name and a class, and optionally a delegate class.
     */
    private static JSONArray table;
    /**
     * Module instances by name, filled lazily by module() and emptied when a new test starts.
     */
    private static final Map<String, UZModule> modules = new HashMap<>();
    /**
     * Activity stack, bottom first; the last element is the one top() returns.
     */
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * For each call name, the index in lines just past the last answer waitFor returned for it.
     */
    private static final Map<String, Integer> cursors = new HashMap<>();
    /**
     * Count of broadcasts already printed, so settle prints each broadcast once.
     */
    private static int broadcasts;
    /**
     * Count of log items already looked at, so settle prints each JIGUANG line once.
     */
    private static int logged;

    @Test
    public void run() throws Exception {
        start();
        // The script path comes from -Dscript; ${oss} and ${verify} are replaced by the server
        // URLs before parsing, so steps such as file can fetch from them.
        String script = new String(Files.readAllBytes(Paths.get(System.getProperty("script"))), StandardCharsets.UTF_8);
        JSONArray steps = new JSONArray(script.replace("${oss}", ossUrl).replace("${verify}", verifyUrl));
        for (int i = 0; i < steps.length(); i++) {
            step(steps.getJSONObject(i));
        }
        // A last half second of run time lets late asynchronous answers print before the test
        // ends.
        idle(500);
    }

    /** Starts the application as APICloud would; once per test. */
    public static void start() throws Exception {
        // Robolectric gives each test a new Application, so a changed instance means a new test
        // and every static below is reset; later calls in the same test return here.
        if (app == RuntimeEnvironment.getApplication()) {
            return;
        }
        app = RuntimeEnvironment.getApplication();
        lines.clear();
        modules.clear();
        activities.clear();
        cursors.clear();
        broadcasts = 0;
        logged = 0;
        // The servers start only on the first test of the JVM; later tests reuse the same URLs.
        if (ossUrl == null) {
            File data = Files.createTempDirectory("servers").toFile();
            ossUrl = OssServer.start(new File(data, "oss"));
            verifyUrl = VerifyServer.start(new File(data, "verify"));
        }
        // Set before any delegate runs, so code started by onApplicationCreate already sees the
        // verify server's URL.
        SdkConfig.serviceUrl = verifyUrl;
        try (InputStream in = app.getAssets().open("module.json")) {
            table = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Only entries with a non-empty delegate get an instance, made through its no-argument
        // constructor and given the application.
        for (int i = 0; i < table.length(); i++) {
            String delegate = table.getJSONObject(i).optString("delegate");
            if (!delegate.isEmpty()) {
                ApplicationDelegate applicationDelegate = (ApplicationDelegate) Class.forName(delegate).getDeclaredConstructor().newInstance();
                applicationDelegate.onApplicationCreate(app, new AppInfo(app));
            }
        }
        // The entrance activity opens after every delegate has run and becomes the bottom of the
        // stack.
        open(new Intent(app, EntranceActivity.class));
    }

    /**
     * Checks the keys in a fixed order: call, wait, device, click, back, wechat, file, screenshot.
     * A step with several keys runs only the first, and a step with none of them does nothing.
     */
    static void step(JSONObject step) throws Exception {
        if (step.has("call")) {
            call(step.getString("call"), step.optJSONObject("params"));
        } else if (step.has("wait")) {
            idle(step.getLong("wait"));
        } else if (step.has("device")) {
            device(step.getJSONObject("device"));
        } else if (step.has("click")) {
            click(step.get("click"));
        } else if (step.has("back")) {
            // Back goes to a showing dialog first, else to the top activity; settle then closes
            // whatever finished.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.onBackPressed();
            } else {
                top().onBackPressed();
            }
            settle();
        } else if (step.has("wechat")) {
            WeChatApp.send(app, step.getJSONObject("wechat"));
            settle();
        } else if (step.has("file")) {
            // makeRealPath turns the script's app path into a real file; missing folders are
            // created and an existing file is overwritten.
            File file = new File(new AppInfo(app).makeRealPath(step.getString("file")));
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(step.getString("from")).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } else if (step.has("screenshot")) {
            screenshot(step.getString("screenshot"));
        }
    }

    /** Calls Module.method with the params; prints and returns a synchronous ModuleResult line. */
    public static String call(String name, JSONObject params) throws Exception {
        // Calling start here lets tests call modules without run; within a started test it returns
        // at once.
        start();
        // The name must hold a dot: for "uzWx.auth" the module is "uzWx" and the method is
        // jsmethod_auth, taking a UZModuleContext.
        int dot = name.indexOf('.');
        UZModule module = module(name.substring(0, dot));
        // The context answers through answer, so asynchronous callbacks land in lines just like
        // synchronous results.
        UZModuleContext context = new UZModuleContext(name, params, entrance(), ModuleHost::answer);
        String line = null;
        try {
            Object result = module.getClass().getMethod("jsmethod_" + name.substring(dot + 1), UZModuleContext.class)
                    .invoke(module, context);
            // Only a ModuleResult return is printed here, as "name success value"; other methods
            // answer later through the context, and this method then returns null.
            if (result instanceof ModuleResult) {
                line = name + " success " + ((ModuleResult) result).value;
                answer(line);
            }
        } catch (InvocationTargetException e) {
            answer(name + " threw " + e.getCause());
            e.getCause().printStackTrace();
        }
        settle();
        return line;
    }

    /**
     * Creates a module on the first call to its name and caches it; the loop stops at the first
     * matching entry, and each module gets a UZWebView on the entrance activity.
     */
    private static UZModule module(String name) throws Exception {
        UZModule module = modules.get(name);
        for (int i = 0; module == null && i < table.length(); i++) {
            JSONObject entry = table.getJSONObject(i);
            if (entry.getString("name").equals(name)) {
                module = (UZModule) Class.forName(entry.getString("class"))
                        .getConstructor(UZWebView.class).newInstance(new UZWebView(entrance()));
                modules.put(name, module);
            }
        }
        // A name absent from module.json fails the call instead of returning null.
        if (module == null) {
            throw new IllegalArgumentException("no module " + name + " in module.json");
        }
        return module;
    }

    private static void answer(String line) {
        lines.add(line);
        System.out.println(line);
    }

    /** The next unread answer of that call, as JSON with "_kind"; runs the app until it comes. */
    public static JSONObject waitFor(String name, long maxMillis) throws Exception {
        long end = System.currentTimeMillis() + maxMillis;
        while (true) {
            // A synchronized list must be locked by hand while it is iterated.
            synchronized (lines) {
                for (int i = cursors.getOrDefault(name, 0); i < lines.size(); i++) {
                    String line = lines.get(i);
                    // The trailing space keeps "a.b" from matching a line of "a.bc".
                    if (line.startsWith(name + " ")) {
                        // Moving the cursor past the match makes each answer come back once; the
                        // next waitFor for this name starts after it.
                        cursors.put(name, i + 1);
                        // "uzWx.auth success {"code":"x"}" gives {"code":"x","_kind":"success"}; a
                        // "threw" line has no JSON and gives only {"_kind":"threw"}.
                        String[] parts = line.split(" ", 3);
                        JSONObject json = parts.length > 2 && parts[2].startsWith("{") ? new JSONObject(parts[2]) : new JSONObject();
                        return json.put("_kind", parts[1]);
                    }
                }
            }
            // Past the deadline with no new answer the result is null; otherwise the app runs 20
            // ms more and the scan repeats.
            if (System.currentTimeMillis() > end) {
                return null;
            }
            idle(20);
        }
    }

    /** Lets the main looper and the background threads run for that long. */
    public static void idle(long millis) throws Exception {
        // Each 10 ms step advances the main looper's clock, settles, then sleeps in real time so
        // pool threads can progress; idle(25) makes three steps, 30 ms in all.
        for (long done = 0; done < millis; done += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            settle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    /** Opens the activities the code started, closes finished ones and prints new broadcasts. */
    private static void settle() {
        // Pending main-looper work runs first, so the activities it starts are seen below.
        shadowOf(Looper.getMainLooper()).idle();
        // An activity started while another is being opened is picked up by this same loop.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            open(next);
        }
        // Walks from the top down, so removing an entry leaves the indices still to visit
        // unchanged.
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                activities.remove(i);
                controller.pause().stop().destroy();
                System.out.println("closed " + controller.get().getClass().getName());
                // Resumes the one below only when the closed activity was the top: with [A, B] and
                // B finishing, i is 1 and the list shrinks to size 1, so A resumes.
                if (i == activities.size() && i > 0) {
                    activities.get(i - 1).resume();
                }
            }
        }
        // Only items whose tag starts with JIGUANG are printed, but the counter moves past the
        // rest too.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logged < logs.size(); logged++) {
            if (logs.get(logged).tag.startsWith("JIGUANG")) {
                System.out.println("log " + logs.get(logged).tag + " " + logs.get(logged).msg);
            }
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            Intent intent = sent.get(broadcasts);
            System.out.println("broadcast " + intent.getAction() + " " + extras(intent));
        }
    }

    @SuppressWarnings("unchecked")
    private static void open(Intent intent) {
        // An intent without a component names no class to build, so it is only reported.
        if (intent.getComponent() == null) {
            System.out.println("no activity for " + intent);
            return;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> top = activities.isEmpty() ? null : activities.get(activities.size() - 1);
            System.out.println("open " + type.getName() + " " + extras(intent));
            // A single-top intent for the class already on top goes to that instance through
            // newIntent instead of making a second one.
            if (top != null && top.get().getClass() == type && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                top.newIntent(intent);
                return;
            }
            if (top != null) {
                // The old top is paused, not stopped, before setup creates, starts and resumes the
                // new activity.
                top.pause();
            }
            activities.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            System.out.println("no activity for " + intent);
        }
    }

    /**
     * Copies each extra through JSONObject.wrap; a value that cannot be put is skipped, so
     * printing extras does not fail.
     */
    private static JSONObject extras(Intent intent) {
        JSONObject json = new JSONObject();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (Exception ignored) {
                }
            }
        }
        return json;
    }

    /** The activity on top. */
    public static Activity top() {
        // The stack must not be empty.
        return activities.get(activities.size() - 1).get();
    }

    private static Activity entrance() {
        // Modules and call contexts attach to the entrance activity while it is open, and to the
        // top activity once it has closed.
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() instanceof EntranceActivity) {
                return controller.get();
            }
        }
        return top();
    }

    /** Sets the phone's SIM, number, network and airplane mode; keys left out stay as they are. */
    public static void device(JSONObject device) {
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        ShadowTelephonyManager phone = shadowOf(tm);
        // An empty simOperator means no SIM: the state becomes ABSENT. Any other value is used as
        // both the SIM and the network operator, with the SIM READY.
        if (device.has("simOperator")) {
            String operator = device.optString("simOperator");
            phone.setSimOperator(operator);
            phone.setNetworkOperator(operator);
            phone.setSimState(operator.isEmpty() ? TelephonyManager.SIM_STATE_ABSENT : TelephonyManager.SIM_STATE_READY);
        }
        if (device.has("phoneNumber")) {
            phone.setLine1Number(device.optString("phoneNumber"));
        }
        if (device.has("networkType")) {
            // Voice and data network types get the same value, which the wifi block below reads
            // back for a mobile connection.
            phone.setNetworkType(device.optInt("networkType"));
            phone.setDataNetworkType(device.optInt("networkType"));
        }
        // Either key sets both, and a missing one counts as false. Wifi wins when both are true,
        // giving a WIFI connection with subtype 0. Mobile data alone gives a MOBILE connection
        // with the data network type, and neither clears the active network, so the device looks
        // offline.
        if (device.has("mobileData") || device.has("wifi")) {
            phone.setDataEnabled(device.optBoolean("mobileData"));
            boolean wifi = device.optBoolean("wifi");
            NetworkInfo info = wifi || device.optBoolean("mobileData")
                    ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                    wifi ? 0 : tm.getDataNetworkType(), true, NetworkInfo.State.CONNECTED)
                    : null;
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        }
        if (device.has("airplane")) {
            int on = device.optBoolean("airplane") ? 1 : 0;
            // Airplane mode is written to both the Global and the System tables, whichever one the
            // code under test reads.
            Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on);
            Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on);
        }
    }

    /** Taps the view with that id or text: in a showing dialog first, else in the top activity. */
    public static void click(Object idOrText) {
        // A number matches a view id; any other value matches the exact text of a TextView.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = null;
        if (dialog != null && dialog.isShowing()) {
            // A showing dialog is searched first; the top activity is searched only when the
            // dialog has no match.
            view = find(dialog.getWindow().getDecorView(), idOrText);
        }
        if (view == null) {
            view = find(top().getWindow().getDecorView(), idOrText);
        }
        if (view == null) {
            // When nothing matches, the step is reported and skipped rather than failing the test.
            System.out.println("click: nothing shows " + idOrText);
            return;
        }
        view.performClick();
        settle();
    }

    private static View find(View view, Object idOrText) {
        // Depth-first with the parent before its children, so the first match in layout order
        // wins.
        if (idOrText instanceof Number ? view.getId() == ((Number) idOrText).intValue()
                : view instanceof TextView && idOrText.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), idOrText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the top activity, and a showing dialog over it, to target/screens/NAME.png. */
    static void screenshot(String name) throws Exception {
        // The window must be laid out, since a bitmap cannot have a zero width or height.
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // The dialog is drawn centred: for a 1080×1920 window and a 900×600 dialog the canvas
            // moves by (90, 660).
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The path is relative to the working directory; the folder is created and a file of the
        // same name is replaced.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file);
    }
}
