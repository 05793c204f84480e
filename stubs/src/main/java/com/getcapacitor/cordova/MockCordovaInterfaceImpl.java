// Stand-in for Capacitor's Cordova interface (the real library needs AndroidX, which no registry here serves).
package com.getcapacitor.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cordova.CordovaPluginRegistry;

import org.json.JSONException;

/**
 * The Cordova side of activity and permission results. The app has no Cordova plugins, so no
 * result is ever claimed here and no callback is pending.
 */
public class MockCordovaInterfaceImpl {
    public final Activity activity;
    public CordovaPluginRegistry plugins;

    public MockCordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    public void restoreInstanceState(Bundle state) {
    }

    public void onCordovaInit(CordovaPluginRegistry plugins) {
        this.plugins = plugins;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        return false;
    }

    public Object getActivityResultCallback() {
        return null;
    }
}
