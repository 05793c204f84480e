// Stand-in for Capacitor's PluginCall (the real library needs AndroidX, which no registry here serves).
package com.getcapacitor;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One call from the page: its options, and resolve/reject back to it. */
public class PluginCall {
    private final MessageHandler handler;
    public final String pluginId;
    public final String callbackId;
    public final String methodName;
    public final JSObject data;

    public PluginCall(MessageHandler handler, String pluginId, String callbackId, String methodName, JSObject options) {
        this.handler = handler;
        this.pluginId = pluginId;
        this.callbackId = callbackId;
        this.methodName = methodName;
        this.data = options;
    }

    public String getString(String name, String defaultValue) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : defaultValue;
    }

    public Boolean getBoolean(String name, Boolean defaultValue) {
        Object value = data.opt(name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public JSArray getArray(String name, JSArray defaultValue) {
        JSONArray value = data.optJSONArray(name);
        try {
            return value == null ? defaultValue : new JSArray(value.toString());
        } catch (JSONException ex) {
            return defaultValue;
        }
    }

    public JSObject getObject(String name, JSObject defaultValue) {
        JSONObject value = data.optJSONObject(name);
        try {
            return value == null ? defaultValue : new JSObject(value.toString());
        } catch (JSONException ex) {
            return defaultValue;
        }
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject data) {
        handler.sendResponse(this, data, null);
    }

    public void reject(String message, String code, Exception exception) {
        if (exception != null) {
            Log.e("Capacitor", message, exception);
        }
        JSObject error = new JSObject();
        error.put("message", message);
        if (code != null) {
            error.put("code", code);
        }
        handler.sendResponse(this, null, error);
    }
}
