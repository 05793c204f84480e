/*
 * Robolectric tests of PortalActivity, the portal login screen. Each test builds the activity with
 * open() from intent extras. It then drives the web view client, the LoginBridge JavaScript
 * interface and the toolbar buttons, found by their visible text. Assertions read the activity's
 * colour, state and result fields and what ShadowWebView recorded of loads, scripts and reloads.
 */
package cn.welnoro.qinghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.widget.LoginBridge;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The school-portal login screen, started with the intent openPortal builds. */
public class PortalTest extends AppTest {
    /**
     * Holds the activity last built by open(); find(String) searches its window.
     */
    private PortalActivity portal;

    private PortalActivity open(Intent extras) {
        // setClass retargets whatever intent is passed, so callers only add extras. setup() runs
        // create through resume and visible.
        portal = Robolectric.buildActivity(PortalActivity.class, extras.setClass(app, PortalActivity.class)).setup().get();
        return portal;
    }

    private View find(String text) {
        return find(portal.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given text,
     * or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int index = 0; view instanceof ViewGroup && index < ((ViewGroup) view).getChildCount(); index++) {
            View found = find(((ViewGroup) view).getChildAt(index), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A main-frame GET request with a gesture, enough for shouldOverrideUrlLoading(WebView,
     * WebResourceRequest); only the URL varies.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void opensTheWebvpnInThePassedColours() {
        // primary is parsed as given. dark selects the light ink #F2F7F4; without it the ink is
        // #14221C.
        open(new Intent().putExtra("primary", "#123456").putExtra("dark", true));
        assertEquals(Color.parseColor("#123456"), portal.primaryColor);
        assertEquals(Color.parseColor("#F2F7F4"), portal.inkColor);
        ShadowWebView web = shadowOf(portal.webView);
        assertEquals("https://webvpn.sues.edu.cn/", web.getLastLoadedUrl());
        assertTrue(portal.webView.getSettings().getJavaScriptEnabled());
        assertTrue(web.getJavascriptInterface("QingHePortal") instanceof LoginBridge);
        assertTrue(find("刷新") != null && find("关闭") != null);
        // The web view starts fully transparent and becomes opaque after a successful load
        // followed by 500 ms.
        assertEquals(0f, portal.webView.getAlpha(), 0f);
        web.performSuccessfulPageLoadClientCallbacks();
        portal.webView.loadUrl("https://webvpn.sues.edu.cn/");
        later(500);
        assertEquals(1f, portal.webView.getAlpha(), 0f);

        open(new Intent());
        assertEquals(Color.parseColor("#14221C"), portal.inkColor);
    }

    @Test
    public void pageRulesKeepTheWebvpnAndSwitchStudentPagesToDesktop() {
        open(new Intent());
        WebViewClient client = shadowOf(portal.webView).getWebViewClient();
        WebView web = portal.webView;
        // Other hosts and the plain-http form of the portal host are intercepted (true). An https
        // page on the portal host is allowed to load.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://example.com/")));
        assertTrue(client.shouldOverrideUrlLoading(web, request("http://webvpn.sues.edu.cn/")));
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://webvpn.sues.edu.cn/login")));

        // Finishing the login page sets completed after 200 ms and keeps the narrow mobile
        // viewport.
        client.onPageStarted(web, "https://webvpn.sues.edu.cn/login", null);
        client.onPageFinished(web, "https://webvpn.sues.edu.cn/login");
        later(200);
        assertTrue(portal.completed);
        assertFalse(web.getSettings().getUseWideViewPort());

        String student = "https://webvpn.sues.edu.cn/http/77726476706e/student/home";
        // A student page switches to a wide viewport and a user agent ending in QingHe/1.10.
        client.onPageFinished(web, student);
        assertTrue(web.getSettings().getUseWideViewPort());
        assertTrue(web.getSettings().getUserAgentString().endsWith("QingHe/1.10"));
        // The first student-page finish alone evaluates no script, even after 3 s. The second
        // finish leads, within 500 ms, to a script that reports back through
        // QingHePortal.showLoginComplete.
        later(3_000);
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        client.onPageFinished(web, student);
        later(500);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("QingHePortal.showLoginComplete()"));
    }

    @Test
    public void loginFoundOffersToGoBackAndSync() {
        open(new Intent());
        // The interface registered as QingHePortal is called directly, as the page's script would
        // call it.
        LoginBridge bridge = (LoginBridge) shadowOf(portal.webView).getJavascriptInterface("QingHePortal");
        bridge.showLoginComplete();
        idle();
        assertTrue(portal.loggedIn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(find(dialog.getWindow().getDecorView(), "已登录教务系统") != null);
        // Cancel closes the dialog. A second login report opens no new dialog, so the latest
        // dialog is still the same object.
        find(dialog.getWindow().getDecorView(), "取消").performClick();
        idle();
        assertFalse(dialog.isShowing());
        bridge.showLoginComplete();
        idle();
        assertEquals(dialog, ShadowDialog.getLatestDialog());

        open(new Intent());
        ((LoginBridge) shadowOf(portal.webView).getJavascriptInterface("QingHePortal")).showLoginComplete();
        idle();
        // Going back and syncing finishes with RESULT_OK, setting autoSync and loggedIn both true
        // for the caller to read.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "返回并同步").performClick();
        assertTrue(portal.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(portal).getResultCode());
        assertTrue(shadowOf(portal).getResultIntent().getBooleanExtra("autoSync", false));
        assertTrue(shadowOf(portal).getResultIntent().getBooleanExtra("loggedIn", false));
    }

    @Test
    public void closeReportsTheLoginAndReloadReloads() {
        open(new Intent());
        find("刷新").performClick();
        // Refresh calls reload exactly once.
        assertEquals(1, shadowOf(portal.webView).getReloadInvocations());
        find("关闭").performClick();
        assertTrue(portal.isFinishing());
        // Defaults of true with assertFalse prove that close writes both extras as false rather
        // than leaving them out.
        assertFalse(shadowOf(portal).getResultIntent().getBooleanExtra("autoSync", true));
        assertFalse(shadowOf(portal).getResultIntent().getBooleanExtra("loggedIn", true));
    }
}
