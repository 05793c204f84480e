/*
 * Robolectric tests of MainActivity's launch screen. They seed shared preferences, start the
 * activity through the inherited helpers, then check the splash overlay and the bridge's web view.
 * They also cover back handling, widget deep links, the WeChat callback, plugin lifecycle
 * forwarding and the refresh-rate choice. Delays are advanced only by later() and idle() on the
 * emulated main looper. Several tests call start() again to check a second launch against changed
 * state.
 */
package cn.welnoro.qinghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.widget.SplashMarkView;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * activity, controller, app, prefs(), start(), later(), idle(), lastScript(), data(), post(),
 * await() and answer() are inherited from AppTest; each start() replaces the activity field.
 */
public class MainScreenTest extends AppTest {
    @Test
    public void launchShowsTheOverlayInTheStoredColours() {
        // splashPrimary holds an unparsable value, yet the launch still applies the surface
        // colour. So one bad key does not block the others.
        prefs().edit().putString("splashSurface", "#203040").putString("splashPrimary", "nonsense").putBoolean("splashDark", true).apply();
        start();
        FrameLayout overlay = activity.overlayLayout;
        // This is an identity check: the overlay must be attached directly to the content frame,
        // not nested deeper or added to the decor.
        assertTrue(overlay.getParent() == activity.findViewById(android.R.id.content));
        View mark = ((ViewGroup) activity.overlayContentLayout).getChildAt(0);
        assertTrue(mark instanceof SplashMarkView);
        // The mark's box is 84 dp converted to pixels and rounded. At density 1.0 that is 84 px;
        // at 2.75 it is 231 px.
        assertEquals(Math.round(84 * activity.getResources().getDisplayMetrics().density), activity.overlayContentLayout.getLayoutParams().width);
        // One stored surface colour drives the web view background and both system bars, so all
        // three match during launch.
        assertEquals(Color.parseColor("#203040"), shadowOf(activity.bridge.webView).getBackgroundColor());
        assertEquals(Color.parseColor("#203040"), activity.getWindow().getStatusBarColor());
        assertEquals(Color.parseColor("#203040"), activity.getWindow().getNavigationBarColor());

        // A five-digit hex string cannot be parsed as a colour. The second launch therefore uses
        // the default surface #0F1713 instead.
        prefs().edit().putString("splashSurface", "#12345").apply();
        start();
        assertEquals(Color.parseColor("#0F1713"), activity.splashSurfaceColor);
    }

    @Test
    public void splashLeavesAfterTheReadyPageOrTheFallback() {
        // The activity is only created, not started, so the launch cover added at creation can be
        // captured before it is removed.
        ActivityController<MainActivity> created = Robolectric.buildActivity(MainActivity.class).create();
        ViewGroup decor = (ViewGroup) created.get().getWindow().getDecorView();
        View launchView = decor.getChildAt(decor.getChildCount() - 1);
        // The exact class View, not a subclass, identifies the plain cover laid over the window.
        assertEquals(View.class, launchView.getClass());
        created.start().resume().visible();
        idle();
        // Once started, resumed, made visible and idled, the cover has been detached.
        assertNull(launchView.getParent());

        start();
        activity.dismissSplash();
        // The exit is not finished 399 ms after dismissSplash, but the overlay field is cleared by
        // 599 ms. That bounds the exit animation between those two times.
        later(399);
        assertFalse(activity.launchFinished);
        later(200);
        assertNull(activity.overlayLayout);

        start();
        // Without dismissSplash the overlay is still present at 11.9 s and gone by 12.9 s, which
        // bounds the fallback timer.
        later(11_900);
        assertTrue(activity.overlayLayout != null);
        later(1_000);
        assertNull(activity.overlayLayout);
    }

    /** A device without a usable system web view. */
    @Implements(WebView.class)
    public static class MissingWebView extends ShadowWebView {
        /**
         * Making the (Context, AttributeSet) constructor throw reproduces a device whose web view
         * cannot be created.
         */
        @Implementation
        protected void __constructor__(Context context, AttributeSet attrs) {
            throw new android.util.AndroidRuntimeException("no WebView package");
        }
    }

    @Test
    @Config(shadows = MissingWebView.class)
    public void withoutAWebViewTheFallbackScreenShows() {
        // With no web view the bridge stays null and the content frame's first child is a text
        // view explaining the requirement.
        start();
        assertNull(activity.bridge);
        View fallback = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("青禾需要 Android System WebView 才能运行", ((TextView) fallback).getText().toString());
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The top decor child must no longer be the plain cover, so the cover is removed even
        // though no page ever loads.
        assertTrue(decor.getChildAt(decor.getChildCount() - 1).getClass() != View.class);
        // Back finishes at once here, because there is no page to ask.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAtThePageRootAsksForASecondPress() {
        start();
        later(3_000); // the emulated clock starts near 0, a device's long after its boot
        // Back first asks the page through evaluateJavascript. The test answers for the page:
        // "true" means it is at its root.
        activity.onBackPressed();
        shadowOf(activity.bridge.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        idle();
        // The first root press only shows the toast. A second press soon after finishes the
        // activity.
        assertEquals("再返回一次退出青禾", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        shadowOf(activity.bridge.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        idle();
        assertTrue(activity.isFinishing());

        start();
        // When the web view can go back and the page answers "false", back calls goBack once
        // instead of leaving.
        shadowOf(activity.bridge.webView).setCanGoBack(true);
        activity.onBackPressed();
        shadowOf(activity.bridge.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        idle();
        assertEquals(1, shadowOf(activity.bridge.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void widgetDeepLinkOpensTheScheduleOnceThePageIsReady() {
        start(new Intent(app, MainActivity.class).putExtra("qingheOpenView", "schedule"));
        // The deep-link extra is held back. No script is evaluated until dismissSplash and the
        // following 500 ms have passed.
        assertNull(lastScript());
        activity.dismissSplash();
        later(500);
        assertEquals("window.dispatchEvent(new CustomEvent('qinghe-widget-open',{detail:{view:\"schedule\"}}))", lastScript());
        // A marker script shows whether the next intent evaluates anything.
        activity.bridge.webView.evaluateJavascript("other", null);
        // The view "grades" produces no script, so the marker remains. A repeated "schedule" is
        // dispatched at once, because the page is already ready.
        activity.onNewIntent(new Intent().putExtra("qingheOpenView", "grades"));
        idle();
        assertEquals("other", lastScript());
        activity.onNewIntent(new Intent().putExtra("qingheOpenView", "schedule"));
        idle();
        assertTrue(lastScript().contains("qinghe-widget-open"));
    }

    @Test
    public void wechatAnswerReturnsToTheAppOnce() throws Exception {
        start();
        // The entry activity finishes itself and starts MainActivity. Robolectric only records
        // that start, so the test hands the intent to onNewIntent itself.
        Activity entry = Robolectric.buildActivity(cn.ralbevia.qinghe.wxapi.WXEntryActivity.class,
            new Intent().putExtra(wechat.AuthResponse.EXTRA_CODE, "wx-1")).setup().get();
        assertTrue(entry.isFinishing());
        Intent back = shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        activity.onNewIntent(back);
        idle();
        // The code reaches the page both as an event and as a stored value. consumeWechatCallback
        // returns it once, then empty code and error.
        assertEquals("window.dispatchEvent(new CustomEvent('qinghe-wechat-callback',{detail:{code:\"wx-1\",error:\"\"}}))", lastScript());
        assertEquals("wx-1", data("consumeWechatCallback", "{}").getString("code"));
        JSONObject again = data("consumeWechatCallback", "{}");
        assertEquals("", again.getString("code") + again.getString("error"));

        // An error answer stores its message as error, with the code left empty.
        Robolectric.buildActivity(cn.ralbevia.qinghe.wxapi.WXEntryActivity.class,
            new Intent().putExtra(wechat.AuthResponse.EXTRA_ERR_CODE, -2).putExtra(wechat.AuthResponse.EXTRA_ERR_STR, "用户取消")).setup();
        assertEquals("用户取消", data("consumeWechatCallback", "{}").getString("error"));

        // A code in the launch intent is sent at start. A recreated activity does not send it
        // again, so recreation does not replay the login.
        start(new Intent(app, MainActivity.class).putExtra("wechatCode", "wx-2"));
        assertTrue(lastScript().contains("wx-2"));
        activity = controller.recreate().get();
        idle();
        assertNull(lastScript());
    }

    /**
     * Minimal Capacitor plugin that appends each lifecycle callback it receives to a static list,
     * so the forwarding order can be asserted.
     */
    @CapacitorPlugin(name = "Recorder")
    public static class RecordingPlugin extends Plugin {
        /**
         * Static, so callbacks from the plugin instance on a recreated activity land in the same
         * list.
         */
        static final List<String> calls = new ArrayList<>();

        @Override public void handleOnStart() { calls.add("start"); }
        @Override public void handleOnStop() { calls.add("stop"); }
        @Override public void handleOnPause() { calls.add("pause"); }
        @Override public void handleOnResume() { calls.add("resume"); }
        @Override public void handleOnRestart() { calls.add("restart"); }
        @Override public void handleOnNewIntent(Intent intent) { calls.add("intent"); }
        @Override public void handleOnDestroy() { calls.add("destroy"); }
    }

    @Test
    public void lifecycleReachesThePluginsAndAPortalCallSurvivesRecreation() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class);
        // The plugin class is added before setup(), so it is present when the activity is created.
        controller.get().extraPluginClasses.add(RecordingPlugin.class);
        activity = controller.setup().get();
        controller.pause().stop().restart().resume().newIntent(new Intent());
        // The first intent entry arrives during setup, before start. restart is followed by start
        // and resume, and newIntent adds the last entry.
        assertEquals("[intent, start, resume, pause, stop, restart, start, resume, intent]", RecordingPlugin.calls.toString());

        // openPortal starts the portal for a result. The request code is read from the
        // CampusPortal plugin so the result can be routed after recreation.
        post("openPortal", "{}");
        Intent portal = await(shadowOf(activity)::getNextStartedActivityForResult).intent;
        int requestCode = activity.bridge.plugins.get("CampusPortal").requestCode;
        // Recreation destroys the old plugins, but the new bridge still holds the pending call as
        // pluginCallForLastActivity.
        activity = controller.recreate().get();
        assertTrue(RecordingPlugin.calls.contains("destroy"));
        assertEquals("openPortal", activity.bridge.pluginCallForLastActivity.methodName);
        // The result reuses the started intent with autoSync added. The reply for call id -1
        // carries it, and the saved call is then cleared.
        activity.onActivityResult(requestCode, Activity.RESULT_OK, portal.putExtra("autoSync", true));
        JSONObject answer = answer("-1");
        assertTrue(answer.getJSONObject("data").getBoolean("autoSync"));
        assertNull(activity.bridge.pluginCallForLastActivity);
    }

    @Test
    public void resumePicksTheFastestModeOfTheCurrentResolution() {
        // Two modes share the default 320x470 resolution. The 144 Hz mode is faster but has
        // another size, so the 120 Hz mode wins.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
            new Display.Mode(1, 320, 470, 60f), new Display.Mode(2, 320, 470, 120f), new Display.Mode(3, 640, 940, 144f));
        start();
        assertEquals(120f, activity.getWindow().getAttributes().preferredRefreshRate, 0.01f);
    }
}
