/*
 * Base for Robolectric tests. start builds and resumes MainActivity, and post sends JSON messages
 * to the androidBridge interface. answer polls the web view's last evaluated script for the
 * fromNative reply with the matching callback id, and data and error split resolved calls from
 * rejected ones. Main-looper work runs only when idle or later drains it.
 */
package cn.welnoro.qinghe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a user does and talks to the CampusPortal plugin from the page's side. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * JUnit makes a new instance per test, so ids restart at call1 and run call2, call3 within one
     * test.
     */
    private int callbackCount;

    protected MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        // setup drives create, start and resume and makes the window visible; the idle after it
        // runs the work those steps posted.
        activity = controller.setup().get();
        idle();
        return activity;
    }

    protected MainActivity start() {
        return start(new Intent(app, MainActivity.class));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void later(long millis) {
        // Moves the paused main looper's clock forward, running the messages that fall due within
        // the span.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, and the file name matches the one WXEntryActivity writes.
        return app.getSharedPreferences("campusflow", 0);
    }

    protected String lastScript() {
        return shadowOf(activity.bridge.webView).getLastEvaluatedJavascript();
    }

    /** Posts a call as the page does and returns its callback id. */
    protected String post(String method, String options) throws Exception {
        // The options are parsed by org.json's lenient reader, so the tests' unquoted keys and
        // single-quoted strings are accepted.
        String id = "call" + ++callbackCount;
        ((MessageHandler) shadowOf(activity.bridge.webView).getJavascriptInterface("androidBridge")).postMessage(new JSONObject()
            .put("callbackId", id).put("pluginId", "CampusPortal").put("methodName", method)
            .put("options", new JSONObject(options)).toString());
        return id;
    }

    /** Posts a call as the page does and returns the answer it is handed through fromNative. */
    protected JSONObject call(String method, String options) throws Exception {
        return answer(post(method, options));
    }

    /** Waits on the plugin thread's work until value gives something. */
    protected static <T> T await(java.util.function.Supplier<T> value) throws InterruptedException {
        // 20_000_000_000 ns is 20 seconds, polled every 5 ms; the main looper is not idled here,
        // so the value must appear without it.
        for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; Thread.sleep(5)) {
            T found = value.get();
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("nothing came");
    }

    protected JSONObject answer(String id) throws Exception {
        for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; Thread.sleep(5)) {
            // Idling first lets posts that evaluate the answer run on the main thread before the
            // script is read.
            idle();
            String script = lastScript();
            if (script != null && script.startsWith("window.Capacitor.fromNative(")) {
                // 28 is the length of "window.Capacitor.fromNative(", and the end index drops the
                // closing parenthesis.
                JSONObject answer = new JSONObject(script.substring(28, script.length() - 1));
                // Only the last script is visible, so an answer carrying another id is skipped and
                // polling goes on.
                if (id.equals(answer.getString("callbackId"))) {
                    return answer;
                }
            }
        }
        throw new AssertionError("the page got no answer to " + id);
    }

    /** The data of a resolved answer. */
    protected JSONObject data(String method, String options) throws Exception {
        JSONObject answer = call(method, options);
        if (!answer.getBoolean("success")) {
            throw new AssertionError(answer.toString());
        }
        return answer.getJSONObject("data");
    }

    /** The error message of a rejected answer. */
    protected String error(String method, String options) throws Exception {
        JSONObject answer = call(method, options);
        if (answer.getBoolean("success")) {
            throw new AssertionError(answer.toString());
        }
        return answer.getJSONObject("error").getString("message");
    }
}
