// Stand-in for Capacitor's PluginLoadException (the real library needs AndroidX, which no registry here serves).
package com.getcapacitor;

public class PluginLoadException extends Exception {
    public PluginLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
