/*
 * Runs delayed web view work for PortalActivity in one of two modes. Mode 0 zooms the page once
 * per load, using the activity's completed flag, which onPageStarted clears for each new
 * non-student page. Any other mode injects a script that checks whether the page shows a logged-in
 * portal. If it does, the script calls showLoginComplete on the object the page knows as
 * QingHePortal. PortalWebViewClient posts both modes after a page finishes loading.
 */
package app.widget;

import android.webkit.WebView;

import cn.welnoro.qinghe.PortalActivity;

public final class PortalTask implements Runnable {
    public final int mode;
    public final PortalActivity activity;

    public PortalTask(PortalActivity portalActivity, int mode) {
        this.mode = mode;
        this.activity = portalActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                PortalActivity portalActivity = this.activity;
                WebView webView = portalActivity.webView;
                // The web view may be gone by the time this delayed task runs, and completed stops
                // a second zoom on the same load.
                if (webView == null || portalActivity.completed) {
                    return;
                }
                portalActivity.completed = true;
                webView.zoomBy(1.45f);
                return;
            default:
                WebView webView2 = this.activity.webView;
                // The script sets a window flag before it notifies, so posting it several times
                // for one page sends at most one notification. It needs at least two of the six
                // markers, or else a match on the fallback pattern.
                if (webView2 != null) {
                    // Detects a logged-in portal page (no visible password field, known menu words) and notifies the bridge once
                    webView2.evaluateJavascript("(function(){if(window.__qingheLoginComplete)return;function visible(e){return e&&e.offsetParent!==null&&!e.disabled}var password=[].slice.call(document.querySelectorAll('input[type=password]')).find(visible);if(password)return;var text=(document.body&&document.body.innerText||'').replace(/\\s+/g,' ');var markers=['\u8bfe\u8868','\u6210\u7ee9','\u8003\u8bd5','\u57f9\u517b','\u5b66\u7c4d','\u9009\u8bfe'];var count=markers.filter(function(x){return text.indexOf(x)>=0}).length;if(count<2&&!/\u9000\u51fa|\u6ce8\u9500|\u5b66\u751f\u4e3b\u9875|\u4e2a\u4eba\u4e2d\u5fc3/.test(text))return;window.__qingheLoginComplete=true;QingHePortal.showLoginComplete();})();", null);
                    return;
                }
                return;
        }
    }
}
