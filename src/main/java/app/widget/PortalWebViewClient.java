/*
 * Keeps the portal WebView on the https webvpn host and drives its setup after each load. The
 * first finished page fades the view in. On that host, a non-student page gets the activity's
 * settings and a zoom 180 ms later. A student page gets a wide desktop layout and a fixed user
 * agent, and then has the login check posted at 450, 1400 and 2800 ms. Pages that start outside
 * the student area reset the zoom flag and reapply settings. Navigation to any other scheme or
 * host is refused.
 */
package app.widget;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.welnoro.qinghe.PortalActivity;

public final class PortalWebViewClient extends WebViewClient {
    public final PortalActivity activity;

    public PortalWebViewClient(PortalActivity portalActivity) {
        this.activity = portalActivity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        PortalActivity portalActivity = this.activity;
        // The closing flag is set on the first finished page, so the fade-in runs only once per
        // activity.
        if (!portalActivity.closing) {
            portalActivity.closing = true;
            view.animate().alpha(1.0f).setDuration(160L).start();
        }
        Uri uri = Uri.parse(url);
        if ("https".equalsIgnoreCase(uri.getScheme()) && "webvpn.sues.edu.cn".equalsIgnoreCase(uri.getHost())) {
            // Non-student pages on the portal host never reach the login checks below; they only
            // get the settings and the one-time zoom.
            if (!PortalActivity.isStudentPage(portalActivity, url)) {
                PortalActivity.applyWebViewSettings(portalActivity);
                view.postDelayed(new PortalTask(portalActivity, 0), 180L);
                return;
            }
            WebView webView;
            if (PortalActivity.isStudentPage(portalActivity, url) && (webView = portalActivity.webView) != null) {
                WebSettings settings = webView.getSettings();
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
                settings.setTextZoom(100);
                // An initial scale of 0 leaves scaling to the wide viewport and overview mode set
                // above.
                portalActivity.webView.setInitialScale(0);
                // Switch to a desktop user agent once; the login checks run after the next load
                if (!"Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Safari/537.36 QingHe/1.10".equals(settings.getUserAgentString())) {
                    settings.setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Safari/537.36 QingHe/1.10");
                    return;
                }
            }
            // Retrying at three delays covers pages that fill in their content late; the script's
            // window flag keeps the bridge call to one per page.
            view.postDelayed(new PortalTask(portalActivity, 1), 450L);
            view.postDelayed(new PortalTask(portalActivity, 1), 1400L);
            view.postDelayed(new PortalTask(portalActivity, 1), 2800L);
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        PortalActivity portalActivity = this.activity;
        if (PortalActivity.isStudentPage(portalActivity, url)) {
            return;
        }
        // Clearing completed lets PortalTask mode 0 zoom again after this page finishes.
        portalActivity.completed = false;
        PortalActivity.applyWebViewSettings(portalActivity);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Uri url = webResourceRequest.getUrl();
        // Returning true drops the request, so links to other hosts or to plain http do nothing;
        // only https requests to the portal host load in this view.
        return !("https".equalsIgnoreCase(url.getScheme()) && "webvpn.sues.edu.cn".equalsIgnoreCase(url.getHost()));
    }
}
