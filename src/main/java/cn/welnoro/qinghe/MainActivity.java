/*
 * Hosts the app's web view inside a Capacitor bridge with Cordova compatibility, and covers it
 * with a colored splash overlay until dismissed. onCreate takes the splash colors from saved
 * preferences or night mode, then calls initBridge, which performs super.onCreate, builds the
 * bridge and replays the launch intent through onNewIntent. It then restricts the web settings,
 * adds the overlay and schedules a 12-second dismissal task. Each lifecycle callback forwards to
 * every plugin and to the Cordova web view only while bridge is non-null. Intent extras carrying a
 * login result or a view to open are consumed once and handed to the page through posted
 * ActivityCallbackTask runnables.
 */
package cn.welnoro.qinghe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.BackPressedTask;

import cn.ralbevia.qinghe.R;

import com.getcapacitor.Bridge;
import com.getcapacitor.CapacitorWebView;
import com.getcapacitor.JSObject;
import com.getcapacitor.Logger;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginHandle;
import com.getcapacitor.PluginLoadException;
import com.getcapacitor.PluginManager;
import com.getcapacitor.cordova.MockCordovaInterfaceImpl;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;

import app.widget.ActivityCallbackTask;
import app.widget.LaunchBackGate;
import app.widget.SplashDismissTask;
import app.widget.SplashMarkView;
import app.widget.WidgetHelper;

import compat.CompatActivity;

import cordova.ConfigXmlParser;
import cordova.CordovaPluginRegistry;
import cordova.CordovaSettings;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import splash.SplashController;
import splash.SplashControllerApi31;

import websettings.WebViewApi26;

import windowapi.WindowApi29;

public class MainActivity extends CompatActivity {
    /**
     * Incremented on every onStart; onStop decrements it only while a bridge exists and clamps it
     * at zero.
     */
    public int startCount = 0;
    /**
     * Read once by initBridge and appended after the asset-loaded plugins, so classes added after
     * onCreate are not registered.
     */
    public final ArrayList<Class<? extends Plugin>> extraPluginClasses = new ArrayList<>();
    /**
     * onCreate adds CampusPortalPlugin to its plugins list, and initBridge sets instanceState and
     * passes its fields to the Bridge constructor.
     */
    public final Bridge.Builder bridgeConfig = new Bridge.Builder(this);
    /**
     * Stays null when the bridge layout cannot be inflated; every lifecycle forward checks it
     * first.
     */
    public Bridge bridge = null;
    /**
     * Elapsed-realtime of the last back press that did not exit; zero before any press.
     */
    public long lastBackPressTime = 0L;
    public FrameLayout overlayLayout;
    public FrameLayout overlayContentLayout;
    /**
     * Volatile so that writes made on other threads are visible to the main thread; webViewReady
     * gates dispatchPendingOpenView.
     */
    public volatile boolean webViewReady = false;
    public volatile boolean launchFinished = false;
    public volatile boolean splashActive = false;
    /**
     * Runs the splash timeout and pending tasks on the UI thread; onDestroy removes both tasks
     * from it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a 12-second delay in onCreate and removed in onDestroy, so it is not left queued
     * after destruction.
     */
    public final SplashDismissTask splashHideTask = new SplashDismissTask(this, 1);
    public final SplashDismissTask pendingTask = new SplashDismissTask(this, 2);
    public int splashSurfaceColor;
    /**
     * Holds the view requested through the qingheOpenView extra, where only "schedule" is
     * accepted; the empty string means nothing is pending.
     */
    public String pendingOpenView = "";

    /**
     * A second press within 2000 ms of the last recorded one finishes the activity; otherwise the
     * time is recorded and a toast shown. For example, presses at 10000 and 11500 ms exit, while
     * 10000 and 12500 ms (2500 ms apart) only show the toast again and restart the window.
     * elapsedRealtime is used so wall-clock changes do not affect the interval.
     */
    public final void exitOnDoubleBack() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastBackPressTime <= 2000L) {
            finish();
            return;
        }
        lastBackPressTime = now;
        Toast.makeText(this, "再返回一次退出青禾", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by markAppReady on the UI thread: starts the splash dismissal at step 0.
     */
    public final void dismissSplash() {
        new SplashDismissTask(this, 0).run();
    }

    /**
     * Returns early while webViewReady is false, leaving the target in place. The field is cleared
     * before posting, so a repeated call cannot send the same target twice.
     */
    public final void dispatchPendingOpenView() {
        if (!webViewReady || pendingOpenView.isEmpty() || bridge == null || bridge.webView == null)
            return;
        String target = pendingOpenView;
        pendingOpenView = "";
        bridge.webView.post(new ActivityCallbackTask(this, target, 1));
    }

    /**
     * A Capacitor plugin registered for the request code takes precedence, otherwise the Cordova
     * interface gets the result; super is reached only when a bridge exists and neither handler
     * consumed it.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if (bridge != null) {
            PluginHandle plugin = this.bridge.getPluginWithRequestCode(requestCode);
            if (plugin != null && plugin.instance != null) {
                // A plugin with no saved call gets bridge.pluginCallForLastActivity, which initBridge
                // rebuilds from saved state, so a result arriving after recreation still has a call.
                // bridge.pluginCallForLastActivity is cleared once delivered.
                if (plugin.instance.getSavedCall() == null) {
                    PluginCall lastSavedCall = this.bridge.pluginCallForLastActivity;
                    if (lastSavedCall != null) {
                        plugin.instance.saveCall(lastSavedCall);
                    }
                }
                plugin.instance.handleOnActivityResult(requestCode, resultCode, data);
                this.bridge.pluginCallForLastActivity = null;
                handled = true;
            } else {
                Logger.debug("Unable to find a Capacitor plugin to handle requestCode, trying Cordova plugins " + requestCode);
                handled = this.bridge.cordovaInterface.onActivityResult(requestCode, resultCode, data);
            }
            if (!handled) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Each registered plugin is told of the new configuration after the framework has applied it.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bridge != null) {
            for (PluginHandle plugin : bridge.plugins.values()) {
                plugin.instance.handleOnConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The API 31 controller is chosen on Android 12 and above; LaunchBackGate supplies the
        // condition that keeps the system splash on screen.
        SplashController windowSplashScreen = (Build.VERSION.SDK_INT >= 31) ? new SplashControllerApi31(this)
                : new SplashController(this);
        windowSplashScreen.install();
        windowSplashScreen.setKeepCondition(new LaunchBackGate(this));
        boolean isDark = (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        SharedPreferences prefs = getSharedPreferences("campusflow", MODE_PRIVATE);
        // A stored splashDark value overrides the night-mode default.
        if (prefs.contains("splashDark"))
            isDark = prefs.getBoolean("splashDark", isDark);
        String surfaceFallback = isDark ? "#0F1713" : "#F3F5F0";
        String surfaceValue = prefs.getString("splashSurface", surfaceFallback);
        // A null stored value, or one Color.parseColor rejects, falls back to the default for the
        // current mode; the primary color below follows the same rule.
        int surfaceColor;
        try {
            surfaceColor = Color.parseColor(surfaceValue == null ? surfaceFallback : surfaceValue);
        } catch (IllegalArgumentException e) {
            surfaceColor = Color.parseColor(surfaceFallback);
        }
        splashSurfaceColor = surfaceColor;
        String primaryFallback = isDark ? "#72CCA0" : "#1E684D";
        String primaryValue = prefs.getString("splashPrimary", primaryFallback);
        int primaryColor;
        try {
            primaryColor = Color.parseColor(primaryValue == null ? primaryFallback : primaryValue);
        } catch (IllegalArgumentException e) {
            primaryColor = Color.parseColor(primaryFallback);
        }

        // Added before initBridge, so it comes first in the plugin list.
        this.bridgeConfig.plugins.add(CampusPortalPlugin.class);
        this.initBridge(savedInstanceState);
        // Without a usable web view initBridge shows the fallback screen and leaves bridge null:
        // the launch view is let go at once and nothing of the bridge is set up.
        if (bridge == null) {
            splashActive = true;
            return;
        }

        WebView webView = bridge.webView;
        // Painting the web view with the splash surface color matches its background to the
        // overlay.
        webView.setBackgroundColor(surfaceColor);
        webView.setAlpha(1.0f);

        WebSettings webSettings = webView.getSettings();
        // File and content URL access and mixed content are disabled; API 26 and above also get
        // WebViewApi26 settings.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        if (Build.VERSION.SDK_INT >= 26) {
            WebViewApi26.configure(webSettings);
        }

        ViewGroup content = findViewById(android.R.id.content);
        if (content != null) {
            // Mark background: 78% surface color blended with 22% primary color.
            int surfaceR = Color.red(surfaceColor);
            int surfaceG = Color.green(surfaceColor);
            int surfaceB = Color.blue(surfaceColor);
            int primaryR = Color.red(primaryColor);
            int primaryG = Color.green(primaryColor);
            int primaryB = Color.blue(primaryColor);
            // With the light fallbacks, red is round(243*0.78 + 30*0.22) = round(196.14) = 196,
            // green 214 and blue 204.
            int overlayR = Math.round(surfaceR * 0.78f + primaryR * 0.22f);
            int overlayG = Math.round(surfaceG * 0.78f + primaryG * 0.22f);
            int overlayB = Math.round(surfaceB * 0.78f + primaryB * 0.22f);
            int overlayColor = Color.rgb(overlayR, overlayG, overlayB);
            FrameLayout overlay = new FrameLayout(this);
            overlay.setBackgroundColor(surfaceColor);
            // Clickable and focusable so touches and focus stop at the overlay instead of reaching
            // the web view beneath; elevation 1000 draws it above its siblings.
            overlay.setClickable(true);
            overlay.setFocusable(true);
            overlay.setElevation(1000f);
            // 84 dp in pixels: on a density of 2.625 this is 84*2.625 = 220.5, which rounds to 221
            // px.
            int markSize = Math.round(getResources().getDisplayMetrics().density * 84.0f);
            View mark = new SplashMarkView(this, primaryColor, overlayColor);
            FrameLayout markFrame = new FrameLayout(this);
            markFrame.addView(mark, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            overlay.addView(markFrame, new FrameLayout.LayoutParams(markSize, markSize, Gravity.CENTER));
            content.addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Kept so onDestroy can cancel the mark frame's animation and detach the overlay.
            overlayLayout = overlay;
            overlayContentLayout = markFrame;
        }

        splashActive = true;
        windowSplashScreen.setExitListener(new LaunchBackGate(this));
        mainHandler.postDelayed(splashHideTask, 12000L);

        // Both system bars take the surface color. On API 26 and above in light mode, the
        // light-bar flags switch the bar icons to dark so they stay visible.
        getWindow().setStatusBarColor(surfaceColor);
        getWindow().setNavigationBarColor(surfaceColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WindowApi29.configure(getWindow());
        }
        if (!isDark && Build.VERSION.SDK_INT >= 26) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // initBridge already passed this intent through onNewIntent; when that call found a web
        // view, the wechat and qingheOpenView extras were already removed, so these reads find
        // nothing to do.
        handleWechatIntent(getIntent());

        Intent deepLinkIntent = getIntent();
        if (deepLinkIntent != null) {
            String target = deepLinkIntent.getStringExtra("qingheOpenView");
            if ("schedule".equals(target)) {
                pendingOpenView = target;
                deepLinkIntent.removeExtra("qingheOpenView");
            }
        }
        ((OnBackPressedDispatcher) onBackPressedDispatcher.getValue()).addCallback(this, new BackPressedTask(this, 1));
    }

    /**
     * Splash tasks, the mark animation and the overlay are torn down before releaseBridge, which
     * performs super.onDestroy and the plugin forwards.
     */
    @Override
    public final void onDestroy() {
        mainHandler.removeCallbacks(splashHideTask);
        mainHandler.removeCallbacks(pendingTask);
        if (overlayContentLayout != null) {
            overlayContentLayout.animate().cancel();
        }
        if (overlayLayout != null && overlayLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlayLayout.getParent()).removeView(overlayLayout);
        }
        overlayLayout = null;
        overlayContentLayout = null;
        releaseBridge();
    }

    /**
     * Destroys the web view when the window detaches, after removing its child views.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bridge != null) {
            WebView webView = this.bridge.webView;
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Plugins and Cordova see the intent first, then setIntent makes it the one getIntent returns.
     * A schedule target is stored and dispatched at once when the page is ready. initBridge also
     * calls this with the launch intent.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        forwardNewIntent(intent);
        setIntent(intent);
        handleWechatIntent(intent);
        String target = intent.getStringExtra("qingheOpenView");
        if ("schedule".equals(target)) {
            pendingOpenView = target;
            intent.removeExtra("qingheOpenView");
        }
        dispatchPendingOpenView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (bridge != null) {
            // Plugins are paused before the Cordova web view.
            for (PluginHandle plugin : bridge.plugins.values()) {
                plugin.instance.handleOnPause();
            }
            if (bridge.cordovaWebView != null) {
                // The argument is true when the KeepRunning preference is true or an activity-result
                // callback is pending.
                bridge.cordovaWebView.handlePause(
                        bridge.preferences.getBoolean("KeepRunning", true) || bridge.cordovaInterface.getActivityResultCallback() != null
                );
            }
            Logger.debug("App paused");
        }
    }

    /**
     * Same routing as onActivityResult; a JSONException from Cordova leaves the result unhandled,
     * so it falls through to super.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = false;
        if (bridge != null) {
            PluginHandle plugin = this.bridge.getPluginWithRequestCode(requestCode);
            if (plugin == null) {
                Logger.debug("Unable to find a Capacitor plugin to handle permission requestCode, trying Cordova plugins " + requestCode);
                try {
                    handled = bridge.cordovaInterface.handlePermissionResult(requestCode, permissions, grantResults);
                } catch (JSONException ex) {
                    Logger.debug("Error on Cordova plugin permissions request " + ex.getMessage());
                }
            } else {
                plugin.instance.handleRequestPermissionsResult(requestCode, permissions, grantResults);
                handled = true;
            }
            if (!handled) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        if (bridge != null) {
            for (PluginHandle plugin : bridge.plugins.values()) {
                plugin.instance.handleOnRestart();
            }
            Logger.debug("App restarted");
        }
    }

    @Override
    public final void onResume() {
        // resumeBridge performs super.onResume and the plugin forwards, and the refresh-rate
        // request follows on every resume.
        resumeBridge();
        WidgetHelper.applyMaxRefreshRate(this);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a pending plugin call whose plugin returns a non-null state Bundle is persisted,
        // under the four keys initBridge reads back; the call's options are stored as JSON text.
        if (bridge != null) {
            Logger.debug("Saving instance state!");

            PluginCall lastSavedCall = bridge.pluginCallForLastActivity;
            if (lastSavedCall != null) {
                String lastPluginId = lastSavedCall.pluginId;
                String lastPluginCallMethodName = lastSavedCall.methodName;
                PluginHandle plugin = bridge.plugins.get(lastPluginId);

                if (plugin != null) {
                    Bundle pluginSavedState = plugin.instance.saveInstanceState();

                    if (pluginSavedState != null) {
                        String lastPluginCallOptionsJson = lastSavedCall.data.toString();

                        outState.putString("capacitorLastActivityPluginId", lastPluginId);
                        outState.putString("capacitorLastActivityPluginMethod", lastPluginCallMethodName);
                        outState.putString("capacitorLastPluginCallOptions", lastPluginCallOptionsJson);
                        outState.putBundle("capacitorLastPluginCallBundle", pluginSavedState);
                    } else {
                        Logger.warn("Couldn't save last " + lastPluginId + "'s Plugin " + lastPluginCallMethodName + " call");
                    }
                }
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Counted even when bridge is null, unlike the decrement in onStop.
        startCount++;
        if (bridge != null) {
            for (PluginHandle plugin : bridge.plugins.values()) {
                plugin.instance.handleOnStart();
            }
            if (bridge.cordovaWebView != null) {
                bridge.cordovaWebView.handleStart();
            }
            Logger.debug("App started");
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (bridge != null) {
            startCount = Math.max(0, startCount - 1);
            for (PluginHandle plugin : bridge.plugins.values()) {
                plugin.instance.handleOnStop();
            }
            if (bridge.cordovaWebView != null) {
                bridge.cordovaWebView.handleStop();
            }
            Logger.debug("App stopped");
        }
    }

    /**
     * Returns unless at least one of the two extras is present; a missing value becomes the empty
     * string, so a posted object carries both fields.
     */
    public final void handleWechatIntent(Intent intent) {
        if (intent == null || (!intent.hasExtra("wechatCode") && !intent.hasExtra("wechatError")))
            return;
        String code = intent.getStringExtra("wechatCode") != null ? intent.getStringExtra("wechatCode") : "";
        String error = intent.getStringExtra("wechatError") != null ? intent.getStringExtra("wechatError") : "";
        if (bridge != null && bridge.webView != null) {
            // JSONObject.quote escapes the values, but the keys are unquoted, so this is a
            // JavaScript object literal rather than strict JSON. For example, code "abc" with no
            // error gives {code:"abc",error:""}. Nothing is queued when the bridge or web view is
            // absent. The extras are removed so the same intent, read again by onCreate or a
            // recreated activity, is not delivered twice.
            String json = "{code:" + JSONObject.quote(code) + ",error:" + JSONObject.quote(error) + "}";
            bridge.webView.post(new ActivityCallbackTask(this, json, 2));
            intent.removeExtra("wechatCode");
            intent.removeExtra("wechatError");
        }
    }

    /**
     * Must run from onCreate because it performs super.onCreate, sets the theme and inflates the
     * layout. this.bridge is assigned only at the end, so a failed inflation leaves it null.
     */
    public final void initBridge(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bridge.Builder config = this.bridgeConfig;
        config.instanceState = savedInstanceState;
        ArrayList<Class<? extends Plugin>> localPlugins = config.plugins;
        this.getApplication().setTheme(R.style.AppTheme_NoActionBar);
        this.setTheme(R.style.AppTheme_NoActionBar);
        try {
            this.setContentView(R.layout.capacitor_bridge_layout_main);
        } catch (Exception e) {
            this.setContentView(R.layout.no_webview);
            return;
        }

        // Plugin order is the class added in onCreate, then the classes listed in assets, then
        // extraPluginClasses; a load failure is logged and the bridge starts with whatever classes
        // were gathered.
        PluginManager pluginManager = new PluginManager(getAssets());
        try {
            for (Object pluginClass : pluginManager.loadPluginClasses()) {
                localPlugins.add((Class<? extends Plugin>) pluginClass);
            }
        } catch (PluginLoadException e) {
            Logger.error("Error loading plugins.", e);
        }

        Logger.debug("Starting BridgeActivity");
        for (Class<? extends Plugin> pluginClass : this.extraPluginClasses) {
            localPlugins.add(pluginClass);
        }

        ConfigXmlParser configXmlParser = new ConfigXmlParser();
        MainActivity activity = config.activity;
        configXmlParser.parse(activity.getApplicationContext());

        CordovaSettings preferences = configXmlParser.preferences;

        // The Cordova interface restores its state from the same saved Bundle before the Cordova
        // web view is initialised with it.
        MockCordovaInterfaceImpl cordovaInterface = new MockCordovaInterfaceImpl(activity);
        Bundle savedInterfaceState = this.bridgeConfig.instanceState;
        if (savedInterfaceState != null) {
            cordovaInterface.restoreInstanceState(savedInterfaceState);
        }
        WebView webView = activity.findViewById(R.id.webview);

        MockCordovaWebViewImpl cordovaWebView = new MockCordovaWebViewImpl(activity.getApplicationContext());
        cordovaWebView.init(cordovaInterface, configXmlParser.pluginEntries, preferences, webView);

        // The Cordova plugin registry is handed both to the interface and to the Bridge.
        CordovaPluginRegistry pluginManagerDelegate = cordovaWebView.getPluginManager();
        cordovaInterface.onCordovaInit(pluginManagerDelegate);

        Bridge bridge = new Bridge(this.bridgeConfig.activity, webView, localPlugins, this.bridgeConfig.config, cordovaInterface, pluginManagerDelegate, preferences);
        if (webView instanceof CapacitorWebView) {
            ((CapacitorWebView) webView).setBridge(bridge);
        }

        bridge.cordovaWebView = cordovaWebView;
        bridge.routeProcessor = this.bridgeConfig.routeProcessor;

        // Rebuilds the call that was waiting on an activity result when state was saved, with
        // callback id "-1". If the options JSON cannot be parsed, no call is restored, but the
        // plugin's Bundle still is.
        Bundle bundle = this.bridgeConfig.instanceState;
        if (bundle != null) {
            String pluginId = bundle.getString("capacitorLastActivityPluginId");
            String pluginMethodName = bundle.getString("capacitorLastActivityPluginMethod");
            String pluginCallOptions = bundle.getString("capacitorLastPluginCallOptions");

            if (pluginId != null) {
                JSObject pluginCallOptionsJSON = null;

                if (pluginCallOptions != null) {
                    try {
                        pluginCallOptionsJSON = new JSObject(pluginCallOptions);
                        PluginCall call = new PluginCall(bridge.msgHandler, pluginId, "-1", pluginMethodName, pluginCallOptionsJSON);
                        bridge.pluginCallForLastActivity = call;
                    } catch (JSONException ex) {
                        Logger.error("Unable to restore plugin call, unable to parse persisted JSON object", ex);
                    }
                }

                Bundle pluginSavedInstanceState = bundle.getBundle("capacitorLastPluginCallBundle");
                PluginHandle plugin = bridge.plugins.get(pluginId);

                if (pluginSavedInstanceState != null && plugin != null) {
                    plugin.instance.restoreState(pluginSavedInstanceState);
                } else {
                    Logger.warn("Unable to restore last plugin call");
                }
            }
        }

        this.bridge = bridge;
        this.bridge.preferences.getBoolean("KeepRunning", true);
        // Replays the launch intent now that bridge is set, so plugins, Cordova and the page
        // handlers all see it.
        this.onNewIntent(this.getIntent());
    }

    /**
     * Called from onDestroy: super.onDestroy first, then each plugin, then the bridge's handler
     * thread, which quitSafely stops after its already-due messages run, then the Cordova web
     * view.
     */
    public final void releaseBridge() {
        super.onDestroy();
        if (bridge != null) {
            for (PluginHandle plugin : bridge.plugins.values()) {
                plugin.instance.handleOnDestroy();
            }
            bridge.handlerThread.quitSafely();
            if (bridge.cordovaWebView != null) {
                bridge.cordovaWebView.handleDestroy();
            }
            Logger.debug("App destroyed");
        }
    }

    /**
     * Called first from onNewIntent, so plugins see the intent before setIntent replaces the
     * current one.
     */
    public final void forwardNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (bridge != null) {
            for (PluginHandle plugin : bridge.plugins.values()) {
                plugin.instance.handleOnNewIntent(intent);
            }
            if (bridge.cordovaWebView != null) {
                bridge.cordovaWebView.onNewIntent(intent);
            }
        }
    }

    /**
     * Called from onResume; the KeepRunning preference, default true, is passed to the Cordova web
     * view.
     */
    public final void resumeBridge() {
        super.onResume();
        if (bridge != null) {
            for (PluginHandle plugin : bridge.plugins.values()) {
                plugin.instance.handleOnResume();
            }
            if (bridge.cordovaWebView != null) {
                bridge.cordovaWebView.handleResume(bridge.preferences.getBoolean("KeepRunning", true));
            }
            Logger.debug("App resumed");
        }
    }
}
