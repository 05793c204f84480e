// Stand-in for Capacitor's bridge builder (the real library needs AndroidX, which no registry here serves).
package com.getcapacitor;

import android.os.Bundle;

import cn.welnoro.qinghe.MainActivity;

import java.util.ArrayList;

/** What MainActivity.initBridge hands to the Bridge. */
public final class e_2 {
    /** The saved instance state. */
    public Bundle a;
    /** The plugin classes, registered in this order. */
    public final ArrayList<Class<? extends Plugin>> b = new ArrayList<>();
    /** The bridge config; none is set, so the bridge runs on its defaults. */
    public Object c;
    public final MainActivity d;
    /** The route processor handed to bridge.z; none is set. */
    public Object e;

    public e_2(MainActivity activity) {
        this.d = activity;
    }
}
