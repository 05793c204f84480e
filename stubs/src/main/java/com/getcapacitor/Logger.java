// Stand-in for Capacitor's Logger (the real library needs AndroidX, which no registry here serves).
package com.getcapacitor;

import android.util.Log;

/** The bridge's log (debug, warning, error) under the tag Capacitor. */
public class Logger {
    public static void debug(String message) {
        Log.d("Capacitor", message);
    }

    public static void warn(String message) {
        Log.w("Capacitor", message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e("Capacitor", message, throwable);
    }
}
