// Stand-in for Capacitor's CapacitorWebView (the real library needs AndroidX, which no registry here serves).
package com.getcapacitor;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The bridge layout's web view; it knows the bridge that drives it. */
public class CapacitorWebView extends WebView {
    public Bridge bridge;

    public CapacitorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }
}
