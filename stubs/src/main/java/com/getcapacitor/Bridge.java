// Stand-in for Capacitor's Bridge (the real library needs AndroidX, which no registry here serves).
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.webkit.WebView;

import cn.welnoro.qinghe.MainActivity;

import com.getcapacitor.cordova.MockCordovaInterfaceImpl;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;

import cordova.CordovaPluginRegistry;
import cordova.CordovaSettings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers the plugins, gives the page the androidBridge interface and loads the start page from
 * the assets. Plugin methods run on handlerThread.
 */
public class Bridge {
    public static final String START_URL = "file:///android_asset/public/index.html";
    /** The request code of the first plugin; each further plugin takes the next one. */
    public static final int FIRST_REQUEST_CODE = 10000;

    public final Activity activity;
    public final WebView webView;
    public final Map<String, PluginHandle> plugins = new LinkedHashMap<>();
    public final MockCordovaInterfaceImpl cordovaInterface;
    public MockCordovaWebViewImpl cordovaWebView;
    public final CordovaSettings preferences;
    public final MessageHandler msgHandler;
    public final HandlerThread handlerThread = new HandlerThread("CapacitorPlugins");
    public PluginCall pluginCallForLastActivity;
    public Object routeProcessor;
    private final Handler pluginHandler;

    /** The app runs on the default config and has no Cordova plugins, so neither is kept. */
    public Bridge(Activity activity, WebView webView, List<Class<? extends Plugin>> pluginClasses, Object config,
                  MockCordovaInterfaceImpl cordovaInterface, CordovaPluginRegistry cordovaPlugins, CordovaSettings preferences) {
        this.activity = activity;
        this.webView = webView;
        this.cordovaInterface = cordovaInterface;
        this.preferences = preferences;
        handlerThread.start();
        pluginHandler = new Handler(handlerThread.getLooper());
        msgHandler = new MessageHandler(this);
        int requestCode = FIRST_REQUEST_CODE;
        for (Class<? extends Plugin> pluginClass : pluginClasses) {
            try {
                PluginHandle handle = new PluginHandle(this, pluginClass, requestCode++);
                plugins.put(handle.name, handle);
            } catch (PluginLoadException e) {
                Log.e("Capacitor", "Unable to load plugin " + pluginClass.getName(), e);
            }
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(msgHandler, "androidBridge");
        webView.loadUrl(START_URL);
    }

    /** The plugin handle that owns requestCode, or null. */
    public PluginHandle getPluginWithRequestCode(int requestCode) {
        for (PluginHandle handle : plugins.values()) {
            if (handle.requestCode == requestCode) {
                return handle;
            }
        }
        return null;
    }

    /** Runs the call's @PluginMethod on the plugin thread; an unknown plugin or method is rejected. */
    public void callPluginMethod(PluginCall call) {
        PluginHandle handle = plugins.get(call.pluginId);
        Method method = handle == null ? null : handle.methods.get(call.methodName);
        if (method == null) {
            call.reject((handle == null ? "Plugin " + call.pluginId : "Method " + call.methodName) + " is not implemented", "UNIMPLEMENTED", null);
            return;
        }
        pluginHandler.post(() -> {
            try {
                method.invoke(handle.instance, call);
            } catch (InvocationTargetException e) {
                call.reject(String.valueOf(e.getCause().getMessage()), null, (Exception) null);
            } catch (IllegalAccessException e) {
                call.reject(e.getMessage(), null, e);
            }
        });
    }

    /** What MainActivity.initBridge hands to the Bridge. */
    public static final class Builder {
        /** The saved instance state. */
        public Bundle instanceState;
        /** The plugin classes, registered in this order. */
        public final ArrayList<Class<? extends Plugin>> plugins = new ArrayList<>();
        /** The bridge config; none is set, so the bridge runs on its defaults. */
        public Object config;
        public final MainActivity activity;
        /** The route processor handed to bridge.routeProcessor; none is set. */
        public Object routeProcessor;

        public Builder(MainActivity activity) {
            this.activity = activity;
        }
    }
}
