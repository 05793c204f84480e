// Stand-in for Capacitor's Cordova web view (the real library needs AndroidX, which no registry here serves).
package com.getcapacitor.cordova;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import cordova.CordovaPluginRegistry;
import cordova.CordovaSettings;

import java.util.List;

/**
 * The Cordova web view around the bridge's WebView. The app has no Cordova plugins, so the
 * lifecycle calls find nobody to tell.
 */
public class MockCordovaWebViewImpl {
    public final Context context;
    private CordovaPluginRegistry pluginManager;
    public WebView webView;

    public MockCordovaWebViewImpl(Context context) {
        this.context = context;
    }

    public void init(MockCordovaInterfaceImpl cordova, List<String> pluginEntries, CordovaSettings preferences, WebView webView) {
        this.webView = webView;
        this.pluginManager = new CordovaPluginRegistry(pluginEntries);
    }

    public CordovaPluginRegistry getPluginManager() {
        return pluginManager;
    }

    public void handlePause(boolean keepRunning) {
    }

    public void handleStart() {
    }

    public void handleStop() {
    }

    public void handleResume(boolean keepRunning) {
    }

    public void handleDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }
}
