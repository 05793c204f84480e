// Stand-in for Capacitor's plugin loader (the real library needs AndroidX, which no registry here serves).
package com.getcapacitor;

import android.content.res.AssetManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** Loads the plugin classes listed in the asset capacitor.plugins.json ([{"pkg","classpath"}]). */
public class PluginManager {
    private final AssetManager assets;

    public PluginManager(AssetManager assets) {
        this.assets = assets;
    }

    public List<Class<?>> loadPluginClasses() throws PluginLoadException {
        List<Class<?>> classes = new ArrayList<>();
        try (InputStream input = assets.open("capacitor.plugins.json")) {
            JSONArray entries = new JSONArray(new String(input.readAllBytes(), StandardCharsets.UTF_8));
            for (int index = 0; index < entries.length(); index++) {
                classes.add(Class.forName(entries.getJSONObject(index).getString("classpath")));
            }
        } catch (Exception e) {
            throw new PluginLoadException("Could not load the plugins of capacitor.plugins.json", e);
        }
        return classes;
    }
}
