// Stand-in for Capacitor's MessageHandler (the real library needs AndroidX, which no registry here serves).
package com.getcapacitor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's entry point, androidBridge.postMessage, and the way back: answers are evaluated as
 * window.Capacitor.fromNative(...) on the main thread.
 */
public class MessageHandler {
    private final Bridge bridge;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MessageHandler(Bridge bridge) {
        this.bridge = bridge;
    }

    /** Takes {"callbackId","pluginId","methodName","options"}. */
    @JavascriptInterface
    public void postMessage(String json) {
        try {
            JSONObject message = new JSONObject(json);
            JSONObject options = message.optJSONObject("options");
            // Every message is handled as a plugin call and its type field is never read, unlike
            // Capacitor, which also uses that field to route Cordova calls and page error reports.
            PluginCall call = new PluginCall(this, message.getString("pluginId"), message.getString("callbackId"),
                message.getString("methodName"), new JSObject(options == null ? "{}" : options.toString()));
            bridge.callPluginMethod(call);
        } catch (JSONException e) {
            Log.e("Capacitor", "Unreadable message from the page: " + json, e);
        }
    }

    public void sendResponse(PluginCall call, JSObject data, JSObject error) {
        JSObject response = new JSObject();
        response.put("callbackId", call.callbackId);
        response.put("pluginId", call.pluginId);
        response.put("methodName", call.methodName);
        response.put("success", error == null);
        if (error == null) {
            response.put("data", data);
        } else {
            response.put("error", error);
        }
        String script = "window.Capacitor.fromNative(" + response + ")";
        mainHandler.post(() -> bridge.webView.evaluateJavascript(script, null));
    }
}
