// Stand-in for Cordova's config.xml reader (the Capacitor library that brings it needs AndroidX, not served here).
package cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/** Reads res/xml/config.xml, when the app has one: preferences, and the feature names as plugin entries. */
public class ConfigXmlParser {
    public final CordovaSettings preferences = new CordovaSettings();
    public final ArrayList<String> pluginEntries = new ArrayList<>();

    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            return;
        }
        try (XmlResourceParser parser = context.getResources().getXml(id)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("preference".equals(parser.getName())) {
                    preferences.set(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                } else if ("feature".equals(parser.getName())) {
                    pluginEntries.add(parser.getAttributeValue(null, "name"));
                }
            }
        } catch (Exception ex) {
            android.util.Log.e("Capacitor", "Unreadable config.xml", ex);
        }
    }
}
