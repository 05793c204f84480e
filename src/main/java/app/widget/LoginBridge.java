/*
 * Lets page JavaScript report a finished login; such calls arrive off the UI thread, so the work
 * is handed to runOnUiThread.
 */
package app.widget;

import android.webkit.JavascriptInterface;

import cn.welnoro.qinghe.PortalActivity;

public final class LoginBridge {
    public final PortalActivity activity;

    public LoginBridge(PortalActivity portalActivity) {
        this.activity = portalActivity;
    }

    @JavascriptInterface
    public void showLoginComplete() {
        this.activity.runOnUiThread(new androidx.activity.ActivityTask(10, this));
    }
}
