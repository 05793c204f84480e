// Stand-in for Capacitor's Plugin base class (the real library needs AndroidX, which no registry here serves).
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * Base of a plugin: its host activity, the call it keeps while the user answers a permission
 * request or another activity, and the lifecycle hooks that MainActivity forwards.
 */
public class Plugin {
    private static final String CALLBACK_KEY = "capacitorSavedCallback";

    public Bridge bridge;
    public PluginHandle handle;
    private PluginCall savedCall;
    private String savedCallback;

    public Context getContext() {
        return bridge.activity;
    }

    public Activity getActivity() {
        return bridge.activity;
    }

    public PluginCall getSavedCall() {
        return savedCall;
    }

    public void saveCall(PluginCall call) {
        savedCall = call;
    }

    private String[] permissionsOf(String alias) {
        for (Permission permission : getClass().getAnnotation(CapacitorPlugin.class).permissions()) {
            if (permission.alias().equals(alias)) {
                return permission.strings();
            }
        }
        return new String[0];
    }

    public PermissionState getPermissionState(String alias) {
        // An alias the annotation does not list has no permissions here, so it reports GRANTED.
        // Capacitor instead looks the alias up in its map of permission states, which gives null.
        for (String permission : permissionsOf(alias)) {
            // A permission that is not held gives DENIED at once. Capacitor can also answer PROMPT
            // for a permission the user has not yet been asked for.
            if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return PermissionState.DENIED;
            }
        }
        return PermissionState.GRANTED;
    }

    /** Asks for the alias's permissions; the answer runs the @PermissionCallback named callbackName. */
    public void requestPermissionForAlias(String alias, PluginCall call, String callbackName) {
        saveCall(call);
        savedCallback = callbackName;
        getActivity().requestPermissions(permissionsOf(alias), handle.requestCode);
    }

    /** Starts intent; its result runs the @ActivityCallback named callbackName with the call. */
    public void startActivityForResult(PluginCall call, Intent intent, String callbackName) {
        saveCall(call);
        bridge.pluginCallForLastActivity = call;
        savedCallback = callbackName;
        getActivity().startActivityForResult(intent, handle.requestCode);
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        runSavedCallback(ActivityCallback.class, new ActivityResult(resultCode, data));
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        runSavedCallback(PermissionCallback.class, null);
    }

    private void runSavedCallback(Class<? extends Annotation> kind, ActivityResult result) {
        PluginCall call = savedCall;
        String name = savedCallback;
        savedCall = null;
        savedCallback = null;
        for (Method method : getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(kind)) {
                try {
                    method.setAccessible(true);
                    if (result == null) {
                        method.invoke(this, call);
                    } else {
                        method.invoke(this, call, result);
                    }
                } catch (ReflectiveOperationException e) {
                    if (call != null) {
                        call.reject("Callback " + name + " failed", null, e);
                    }
                }
                return;
            }
        }
    }

    /** Keeps the name of the callback a saved call waits for, so it survives recreation. */
    public Bundle saveInstanceState() {
        if (savedCall == null) {
            return null;
        }
        Bundle state = new Bundle();
        state.putString(CALLBACK_KEY, savedCallback);
        return state;
    }

    public void restoreState(Bundle state) {
        savedCallback = state.getString(CALLBACK_KEY);
    }

    public void handleOnStart() {
    }

    public void handleOnStop() {
    }

    public void handleOnPause() {
    }

    public void handleOnResume() {
    }

    public void handleOnRestart() {
    }

    public void handleOnDestroy() {
    }

    public void handleOnNewIntent(Intent intent) {
    }

    public void handleOnConfigurationChanged(Configuration newConfig) {
    }
}
