// Stand-in for Capacitor's Bridge (the real library needs AndroidX, which no registry here serves).
package com.getcapacitor;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.webkit.WebView;

import com.getcapacitor.cordova.MockCordovaInterfaceImpl;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;

import cordova.CordovaPluginRegistry;
import cordova.CordovaSettings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the plugins, gives the page the androidBridge interface and loads the start page from
 * the assets. Plugin methods run on the HandlerThread r.
 */
public class Bridge {
    public static final String START_URL = "file:///android_asset/public/index.html";
    /** The request code of the first plugin; each further plugin takes the next one. */
    public static final int FIRST_REQUEST_CODE = 10000;

    public final Activity activity;
    public final WebView k_3;
    public final Map<String, PluginHandle> v = new LinkedHashMap<>();
    public final MockCordovaInterfaceImpl l;
    public MockCordovaWebViewImpl m;
    public final CordovaSettings n;
    public final MessageHandler q;
    public final HandlerThread r = new HandlerThread("CapacitorPlugins");
    public PluginCall y;
    public Object z;
    private final Handler pluginHandler;

    /** The app runs on the default config and has no Cordova plugins, so neither is kept. */
    public Bridge(Activity activity, WebView webView, List<Class<? extends Plugin>> pluginClasses, Object config,
                  MockCordovaInterfaceImpl cordovaInterface, CordovaPluginRegistry cordovaPlugins, CordovaSettings preferences) {
        this.activity = activity;
        this.k_3 = webView;
        this.l = cordovaInterface;
        this.n = preferences;
        r.start();
        pluginHandler = new Handler(r.getLooper());
        q = new MessageHandler(this);
        int requestCode = FIRST_REQUEST_CODE;
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                PluginHandle handle = new PluginHandle(this, pluginClass, requestCode++);
                v.put(handle.name, handle);
            } catch (PluginLoadException e) {
                Log.e("Capacitor", "Unable to load plugin " + pluginClass.getName(), e);
            }
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(q, "androidBridge");
        webView.loadUrl(START_URL);
    }

    /** The plugin handle that owns requestCode, or null. */
    public PluginHandle c(int requestCode) {
        for (PluginHandle handle : v.values()) {
            if (handle.requestCode == requestCode) {
                return handle;
            }
        }
        return null;
    }

    /** Runs the call's @PluginMethod on the plugin thread; an unknown plugin or method is rejected. */
    public void callPluginMethod(PluginCall call) {
        PluginHandle handle = v.get(call.b);
        Method method = handle == null ? null : handle.methods.get(call.d_2);
        if (method == null) {
            call.reject((handle == null ? "Plugin " + call.b : "Method " + call.d_2) + " is not implemented", "UNIMPLEMENTED", null);
            return;
        }
        pluginHandler.post(() -> {
            try {
                method.invoke(handle.e, call);
            } catch (InvocationTargetException e) {
                call.reject(String.valueOf(e.getCause().getMessage()), null, (Exception) null);
            } catch (IllegalAccessException e) {
                call.reject(e.getMessage(), null, e);
            }
        });
    }
}
