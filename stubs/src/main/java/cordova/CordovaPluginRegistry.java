// Stand-in for Cordova's plugin manager (the Capacitor library that brings it needs AndroidX, not served here).
package cordova;

import java.util.List;

/** The Cordova plugins named in config.xml (the app has none). */
public class CordovaPluginRegistry {
    public final List<String> entries;

    public CordovaPluginRegistry(List<String> entries) {
        this.entries = entries;
    }
}
