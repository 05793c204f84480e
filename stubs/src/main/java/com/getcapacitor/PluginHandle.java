// Stand-in for Capacitor's PluginHandle (the real library needs AndroidX, which no registry here serves).
package com.getcapacitor;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** One registered plugin: its instance, name, request code and @PluginMethod methods. */
public class PluginHandle {
    public final Plugin instance;
    public final String name;
    public final int requestCode;
    public final Map<String, Method> methods = new HashMap<>();

    public PluginHandle(Bridge bridge, Class<? extends Plugin> pluginClass, int requestCode) throws PluginLoadException {
        CapacitorPlugin annotation = pluginClass.getAnnotation(CapacitorPlugin.class);
        if (annotation == null) {
            throw new PluginLoadException("No @CapacitorPlugin on " + pluginClass.getName(), null);
        }
        try {
            this.instance = pluginClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new PluginLoadException("Unable to create " + pluginClass.getName(), ex);
        }
        // The annotation's name is used as written, even when it is empty, whereas Capacitor falls
        // back to the class's simple name.
        this.name = annotation.name();
        this.requestCode = requestCode;
        this.instance.bridge = bridge;
        this.instance.handle = this;
        for (Method method : pluginClass.getMethods()) {
            if (method.isAnnotationPresent(PluginMethod.class)) {
                methods.put(method.getName(), method);
            }
        }
    }
}
