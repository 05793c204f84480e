// Stand-in for Capacitor's config.xml reader (the real library needs AndroidX, which no registry here serves).
package com.getcapacitor;

import android.content.Context;
import android.content.res.XmlResourceParser;

import cordova.CordovaSettings;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/** Reads res/xml/config.xml, when the app has one: preferences into e, feature names into b. */
public class m0_2 {
    public final CordovaSettings e = new CordovaSettings();
    public final ArrayList<String> b = new ArrayList<>();

    public void f(Context context) {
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
                    e.set(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                } else if ("feature".equals(parser.getName())) {
                    b.add(parser.getAttributeValue(null, "name"));
                }
            }
        } catch (Exception ex) {
            android.util.Log.e("Capacitor", "Unreadable config.xml", ex);
        }
    }
}
