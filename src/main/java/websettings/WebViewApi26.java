package websettings;

import android.webkit.WebSettings;

/**
 * The main screen's API 26 web setting: Safe Browsing stays on for the bundle's web view.
 */
public final class WebViewApi26 {
    private WebViewApi26() {
    }

    public static void configure(WebSettings settings) {
        settings.setSafeBrowsingEnabled(true);
    }
}
