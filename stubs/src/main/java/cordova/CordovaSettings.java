// Stand-in for Cordova's preferences (the Capacitor library that brings them needs AndroidX, not served here).
package cordova;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The preferences of config.xml; names are case-insensitive. */
public class CordovaSettings {
    private final Map<String, String> values = new HashMap<>();

    public void set(String name, String value) {
        values.put(name.toLowerCase(Locale.ROOT), value);
    }

    /** The boolean preference name, or defaultValue when it is not set. */
    public boolean getBoolean(String name, boolean defaultValue) {
        String value = values.get(name.toLowerCase(Locale.ROOT));
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
