/*
 * Exposes a Capacitor plugin named "CampusPortal" that the web layer calls for network access,
 * local storage, account switching, theming, reminders and native screens. Requests and image
 * fetches run on a worker pool and may only reach one fixed HTTPS host. They share the WebView
 * cookie jar, reading cookies before each request and storing any Set-Cookie values afterwards.
 * Account state lives in the "campusflow" SharedPreferences file, where "activeAccountId" also
 * selects the per-account image cache folder. Switching or clearing the account wipes all WebView
 * cookies before the call resolves.
 */
package cn.welnoro.qinghe;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.webkit.CookieManager;

import androidx.activity.result.ActivityResult;

import app.widget.WidgetHelper;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The "notifications" alias maps to POST_NOTIFICATIONS and is what scheduleAcademicReminders
 * checks and requests.
 */
@CapacitorPlugin(
    name = "CampusPortal",
    permissions = {
        @Permission(alias = "notifications", strings = {Manifest.permission.POST_NOTIFICATIONS})
    }
)
public class CampusPortalPlugin extends Plugin {
    // A cached pool grows a thread for each concurrent request or fetchAsset call, so the bridge
    // thread never blocks on network I/O.
    private final ExecutorService executor = Executors.newCachedThreadPool();

    // 16 MiB (16,777,216 bytes) caps both downloads and cache reads, because the whole body is
    // held in memory and then base64-encoded, which grows it by about a third.
    private static final int MAX_INLINE_ASSET_BYTES = 16 * 1024 * 1024;

    @PluginMethod
    public void request(PluginCall call) {
        // The call is settled later from the worker thread, by performRequest's resolve or reject.
        executor.execute(() -> performRequest(call));
    }

    @PluginMethod
    public void fetchAsset(PluginCall call) {
        executor.execute(() -> performAssetRequest(call));
    }

    @Override
    public void handleOnDestroy() {
        // Interrupts running workers and drops queued tasks once the plugin is torn down.
        executor.shutdownNow();
    }

    @PluginMethod
    public void consumeWechatCallback(PluginCall call) {
        // Reads both pending values, with "" meaning none, then removes them so each value is
        // handed to the web layer only once.
        String code = getContext().getSharedPreferences("campusflow", Context.MODE_PRIVATE).getString("pendingWechatCode", "");
        String error = getContext().getSharedPreferences("campusflow", Context.MODE_PRIVATE).getString("pendingWechatError", "");
        getContext().getSharedPreferences("campusflow", Context.MODE_PRIVATE)
            .edit()
            .remove("pendingWechatCode")
            .remove("pendingWechatError")
            .apply();
        JSObject result = new JSObject();
        result.put("code", code);
        result.put("error", error);
        call.resolve(result);
    }

    @PluginMethod
    public void setLauncherTheme(PluginCall call) {
        String color = call.getString("color", "#1E684D");
        // For the default "#1E684D" (R30 G104 B77), saturation is 74/104 ≈ 0.71 and hue is 60 ×
        // (47/74 + 2) ≈ 158, so the alias is "Teal", not "Green".
        String alias = launcherAlias(color);
        Context context = getContext();

        SharedPreferences prefs = context.getSharedPreferences("campusflow", Context.MODE_PRIVATE);
        // If the alias already matches the stored "launcherTheme" (default "Green"), any queued
        // change is cancelled; otherwise the new alias is queued, and the result always reports
        // queued true.
        if (alias.equals(prefs.getString("launcherTheme", "Green"))) {
            prefs.edit().remove("pendingLauncherTheme").apply();
        } else {
            prefs.edit().putString("pendingLauncherTheme", alias).apply();
        }
        String surface = call.getString("surface", "");
        String primary = call.getString("primary", color);
        var splash = getContext().getSharedPreferences("campusflow", Context.MODE_PRIVATE).edit();
        // Only #RRGGBB values are stored; an invalid value leaves the previously saved splash
        // colour untouched, whereas "splashDark" is always overwritten on the single apply below.
        if (surface != null && surface.matches("#[0-9A-Fa-f]{6}")) {
            splash.putString("splashSurface", surface);
        }
        if (primary != null && primary.matches("#[0-9A-Fa-f]{6}")) {
            splash.putString("splashPrimary", primary);
        }
        splash.putBoolean("splashDark", call.getBoolean("dark", Boolean.FALSE)).apply();
        WidgetHelper.refreshAllWidgets(getContext());

        JSObject result = new JSObject();
        result.put("theme", alias);
        result.put("queued", true);
        call.resolve(result);
    }

    // Picks the launcher icon alias from the hue and saturation of the given color.
    private String launcherAlias(String color) {
        try {
            float[] hsv = new float[3];
            Color.colorToHSV(Color.parseColor(color), hsv);
            // Low saturation wins over hue: a grey such as #808080 has saturation 0 and returns
            // "Slate" whatever its hue.
            if (hsv[1] < 0.18F) {
                return "Slate";
            }
            float hue = hsv[0];
            // The red band wraps past 0°, so hues of 350 or 10 both give "Red".
            if (hue < 15.0F || hue >= 345.0F) {
                return "Red";
            }
            if (hue < 45.0F) {
                return "Orange";
            }
            if (hue < 75.0F) {
                return "Yellow";
            }
            if (hue < 105.0F) {
                return "Lime";
            }
            if (hue < 150.0F) {
                return "Green";
            }
            if (hue < 185.0F) {
                return "Teal";
            }
            if (hue < 210.0F) {
                return "Cyan";
            }
            if (hue < 245.0F) {
                return "Blue";
            }
            if (hue < 270.0F) {
                return "Indigo";
            }
            if (hue < 300.0F) {
                return "Purple";
            }
            return "Pink";
        } catch (Exception exception) {
            // Color.parseColor throws on an unparseable string, which lands here and falls back to
            // "Green".
            return "Green";
        }
    }

    @PluginMethod
    public void updateTimetableWidgets(PluginCall call) {
        // The account id must match 1–128 characters from letters, digits, "_" and "-", or no key
        // is built.
        String key = widgetAccountKey(call);
        if (key == null) {
            call.reject("账号标识无效", null, (Exception) null);
            return;
        }
        String json = call.getString("json", "");
        SharedPreferences.Editor editor = getContext().getSharedPreferences("campusflow", Context.MODE_PRIVATE).edit();
        // An empty payload clears this account's widget data instead of storing "".
        if (json == null || json.isEmpty()) {
            editor.remove(key);
        } else {
            try {
                JSONObject payload = new JSONObject(json);
                // Only version 1 payloads with a "semester" object are accepted; on rejection the
                // editor is never applied, so the old data stays.
                if (payload.optInt("version", 0) != 1 || payload.optJSONObject("semester") == null) {
                    call.reject("课表小组件数据格式无效", null, (Exception) null);
                    return;
                }
                // Storing the re-serialised JSONObject keeps the saved value valid JSON even if
                // the input had extra whitespace.
                editor.putString(key, payload.toString());
            } catch (Exception exception) {
                call.reject("课表小组件数据格式无效", null, exception);
                return;
            }
        }
        editor.apply();
        WidgetHelper.refreshAllWidgets(getContext());
        call.resolve();
    }

    @PluginMethod
    public void activateAccount(PluginCall call) {
        String accountId = call.getString("accountId", "");
        if (!accountId.matches("[A-Za-z0-9_-]{1,128}")) {
            call.reject("账号标识无效", null, (Exception) null);
            return;
        }
        SharedPreferences prefs = getContext().getSharedPreferences("campusflow", Context.MODE_PRIVATE);
        // Re-activating the same account only refreshes widgets and reports changed false, leaving
        // cookies and snapshots alone.
        if (accountId.equals(prefs.getString("activeAccountId", ""))) {
            WidgetHelper.refreshAllWidgets(getContext());
            JSObject current = new JSObject();
            current.put("changed", false);
            call.resolve(current);
            return;
        }
        // Only the unscoped "snapshot" key is dropped; per-account "snapshot_v2_" entries survive
        // the switch.
        prefs.edit().putString("activeAccountId", accountId).remove("snapshot").apply();
        WidgetHelper.refreshAllWidgets(getContext());
        try {
            // Passing an empty array clears the reminders for the previous account; a failure here
            // must not stop the switch, so it is swallowed.
            WidgetHelper.syncAcademicReminders(getContext(), new JSArray());
        } catch (Exception ignored) {
        }
        CookieManager manager = CookieManager.getInstance();
        // removeAllCookies is asynchronous, so the call resolves only in its callback, after the
        // flush, and later requests cannot reuse the old session's cookies.
        manager.removeAllCookies(ignored -> {
            manager.flush();
            JSObject result = new JSObject();
            result.put("changed", true);
            call.resolve(result);
        });
    }

    @PluginMethod
    public void deactivateAccount(PluginCall call) {
        // With "activeAccountId" removed, assetCacheDirectory falls back to the "anonymous"
        // folder.
        getContext().getSharedPreferences("campusflow", Context.MODE_PRIVATE)
            .edit()
            .remove("activeAccountId")
            .remove("snapshot")
            .apply();
        WidgetHelper.refreshAllWidgets(getContext());
        try {
            WidgetHelper.syncAcademicReminders(getContext(), new JSArray());
        } catch (Exception ignored) {
        }
        CookieManager manager = CookieManager.getInstance();
        manager.removeAllCookies(ignored -> {
            manager.flush();
            JSObject result = new JSObject();
            result.put("ok", true);
            call.resolve(result);
        });
    }

    @PluginMethod
    public void scheduleAcademicReminders(PluginCall call) {
        // The runtime prompt applies only on API 33 and above; older versions schedule directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getPermissionState("notifications") != PermissionState.GRANTED) {
            requestPermissionForAlias("notifications", call, "notificationPermissionCallback");
            return;
        }
        performReminderSchedule(call);
    }

    @PluginMethod
    public void startWechatLogin(PluginCall call) {
        // Always rejects, so the web layer always gets an error from this method.
        call.reject("APK 尚未配置微信移动应用 AppID", null, (Exception) null);
    }

    @PluginMethod
    public void openPortal(PluginCall call) {
        Intent intent = new Intent(getContext(), PortalActivity.class);
        // Only colours in #RRGGBB form are passed on as extras; missing or invalid ones are simply
        // left out.
        for (String name : new String[]{"primary", "onPrimary", "surface", "surfaceRaised", "ink", "textSecondary", "line"}) {
            String value = call.getString(name, "");
            if (value != null && value.matches("#[0-9A-Fa-f]{6}")) {
                intent.putExtra(name, value);
            }
        }
        intent.putExtra("dark", call.getBoolean("dark", Boolean.FALSE));
        // The result arrives in portalResult, which reads the "autoSync" and "loggedIn" extras.
        startActivityForResult(call, intent, "portalResult");
    }

    @PluginMethod
    public void markAppReady(PluginCall call) {
        var activity = getActivity();
        // The splash is dismissed only when hosted by MainActivity, and on the UI thread; the call
        // resolves in every case.
        if (activity instanceof MainActivity) {
            MainActivity main = (MainActivity) activity;
            main.runOnUiThread(() -> main.dismissSplash());
        }
        call.resolve();
    }

    @PluginMethod
    public void openExternalUrl(PluginCall call) {
        try {
            Uri uri = Uri.parse(call.getString("url", ""));
            // An empty or relative URL has a null scheme or host and is rejected here.
            if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || uri.getHost().isEmpty()) {
                call.reject("仅允许打开 HTTPS 链接", null, (Exception) null);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the activity start even if the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            JSObject result = new JSObject();
            result.put("opened", true);
            call.resolve(result);
        } catch (Exception error) {
            call.reject("无法打开链接", null, error);
        }
    }

    @ActivityCallback
    private void portalResult(PluginCall call, ActivityResult result) {
        // A null call means the saved call was lost, so there is nothing to resolve.
        if (call == null) {
            return;
        }
        Intent data = result.getData();
        JSObject payload = new JSObject();
        // "autoSync" requires RESULT_OK, while "loggedIn" is read even when the portal was
        // cancelled.
        payload.put("autoSync", result.getResultCode() == Activity.RESULT_OK && data != null && data.getBooleanExtra("autoSync", false));
        payload.put("loggedIn", data != null && data.getBooleanExtra("loggedIn", false));
        call.resolve(payload);
    }

    @PermissionCallback
    private void notificationPermissionCallback(PluginCall call) {
        // A denial resolves rather than rejects, with 0 scheduled and permission "denied".
        if (getPermissionState("notifications") == PermissionState.GRANTED) {
            performReminderSchedule(call);
            return;
        }
        JSObject result = new JSObject();
        result.put("scheduled", 0);
        result.put("permission", "denied");
        call.resolve(result);
    }

    private void performAssetRequest(PluginCall call) {
        HttpURLConnection connection = null;
        try {
            String spec = call.getString("url", "");
            URL url = new URL(spec);
            // Only HTTPS to one fixed host is fetched, checked before any cache lookup or
            // connection.
            if (!"https".equalsIgnoreCase(url.getProtocol()) || !"webvpn.sues.edu.cn".equalsIgnoreCase(url.getHost())) {
                throw new SecurityException("仅允许加载学校 WebVPN 资源");
            }
            File cacheDirectory = assetCacheDirectory();
            // The cache key is the SHA-256 of the full URL, so each distinct URL, query string
            // included, maps to its own .bin/.mime pair.
            String key = sha256(spec);
            File bodyFile = new File(cacheDirectory, key + ".bin");
            File mimeFile = new File(cacheDirectory, key + ".mime");
            if (bodyFile.isFile() && mimeFile.isFile() && bodyFile.length() > 0 && bodyFile.length() <= MAX_INLINE_ASSET_BYTES) {
                byte[] cached = readBytes(bodyFile, MAX_INLINE_ASSET_BYTES);
                String cachedMime = new String(readBytes(mimeFile, 256), StandardCharsets.UTF_8).trim();
                if (cachedMime.startsWith("image/")) {
                    resolveAsset(call, cached, cachedMime, true);
                    return;
                }
            }

            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(20_000);
            connection.setReadTimeout(45_000);
            connection.setInstanceFollowRedirects(true);
            // Asking for identity encoding keeps the server from compressing, so the bytes read
            // are the bytes cached.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Safari/537.36 QingHe/1.10"
            );
            // Cookies from the WebView jar carry the logged-in session to the image request.
            String cookies = CookieManager.getInstance().getCookie(spec);
            if (cookies != null && !cookies.isEmpty()) {
                connection.setRequestProperty("Cookie", cookies);
            }

            int status = connection.getResponseCode();
            // Any non-2xx status rejects before anything is written to the cache.
            if (status < 200 || status >= 300) {
                throw new IllegalStateException("图片请求失败（HTTP " + status + "）");
            }
            String contentType = connection.getContentType();
            // "image/png; charset=x" becomes "image/png"; an HTML reply means a login page was
            // served and is rejected, and any other type is labelled image/jpeg.
            String mime = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase();
            if (mime.contains("html")) {
                throw new IllegalStateException("图片登录状态已失效，请重新同步");
            }
            if (!mime.startsWith("image/")) {
                mime = "image/jpeg";
            }

            try (InputStream input = connection.getInputStream();
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                int total = 0;
                while ((read = input.read(buffer)) >= 0) {
                    total += read;
                    // The running total is checked before writing, so exactly 16 MiB passes and
                    // one byte more rejects.
                    if (total > MAX_INLINE_ASSET_BYTES) {
                        throw new IllegalStateException("通知图片超过 16 MB，无法在正文中加载");
                    }
                    output.write(buffer, 0, read);
                }
                byte[] bytes = output.toByteArray();
                // Both cache files are written before resolving, so a disk write failure rejects
                // the call even though the download succeeded.
                try (FileOutputStream bodyOutput = new FileOutputStream(bodyFile);
                     FileOutputStream mimeOutput = new FileOutputStream(mimeFile)) {
                    bodyOutput.write(bytes);
                    mimeOutput.write(mime.getBytes(StandardCharsets.UTF_8));
                }
                resolveAsset(call, bytes, mime, false);
            }
        } catch (Exception error) {
            call.reject(error.getMessage(), null, error);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void resolveAsset(PluginCall call, byte[] bytes, String mime, boolean cached) {
        // NO_WRAP keeps the base64 on one line; for image/png the result reads
        // "data:image/png;base64,…".
        String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
        JSObject result = new JSObject();
        result.put("dataUrl", "data:" + mime + ";base64," + encoded);
        result.put("cached", cached);
        call.resolve(result);
    }

    private File assetCacheDirectory() {
        SharedPreferences prefs = getContext().getSharedPreferences("campusflow", Context.MODE_PRIVATE);
        // A missing or malformed account id maps to "anonymous", which also keeps the id from
        // adding path segments.
        String accountId = prefs.getString("activeAccountId", "anonymous");
        if (!accountId.matches("[A-Za-z0-9_-]{1,128}")) {
            accountId = "anonymous";
        }
        File directory = new File(getContext().getFilesDir(), "notification_assets/" + accountId);
        // The folder is created on first use; if creating it fails, the exception rejects the
        // fetch.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IllegalStateException("无法创建通知图片缓存");
        }
        return directory;
    }

    // Reads the whole file but throws once the total passes maximum; on the cache path this
    // rejects the call instead of refetching, e.g. for a .mime file over 256 bytes.
    private byte[] readBytes(File file, int maximum) throws java.io.IOException {
        try (FileInputStream input = new FileInputStream(file);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[16 * 1024];
            int read;
            int total = 0;
            while ((read = input.read(buffer)) >= 0) {
                total += read;
                if (total > maximum) {
                    throw new IllegalStateException("缓存文件过大");
                }
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        }
    }

    private String sha256(String value) throws java.security.NoSuchAlgorithmException {
        // The digest is always 32 bytes, giving a 64-character name that is safe to use as a file
        // name.
        byte[] bytes = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
        StringBuilder output = new StringBuilder();
        for (byte item : bytes) {
            // Formatter prints a negative byte such as -1 as "ff", so each byte gives exactly two
            // hex digits.
            output.append(String.format("%02x", item));
        }
        return output.toString();
    }

    private void performReminderSchedule(PluginCall call) {
        try {
            // A missing "reminders" array counts as empty; the returned count comes from
            // WidgetHelper.syncAcademicReminders.
            JSArray reminders = call.getArray("reminders", new JSArray());
            int scheduled = WidgetHelper.syncAcademicReminders(getContext(), reminders);
            JSObject result = new JSObject();
            result.put("scheduled", scheduled);
            result.put("permission", "granted");
            call.resolve(result);
        } catch (Exception error) {
            call.reject("课程与考试提醒排程失败", null, error);
        }
    }

    // For "stu_01" this gives "widget_schedule_v1_stu_01"; an empty id, one over 128 characters,
    // or one containing "." gives null.
    private String widgetAccountKey(PluginCall call) {
        String accountId = call.getString("accountId", "");
        if (!accountId.matches("[A-Za-z0-9_-]{1,128}")) {
            return null;
        }
        return "widget_schedule_v1_" + accountId;
    }

    private void performRequest(PluginCall call) {
        HttpURLConnection connection = null;
        try {
            String spec = call.getString("url", "");
            URL url = new URL(spec);
            if (!"https".equalsIgnoreCase(url.getProtocol()) || !"webvpn.sues.edu.cn".equalsIgnoreCase(url.getHost())) {
                throw new SecurityException("仅允许访问学校 WebVPN");
            }

            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(20_000);
            connection.setReadTimeout(45_000);
            connection.setInstanceFollowRedirects(true);
            // "post" becomes "POST"; setRequestMethod throws for unknown methods, which rejects
            // the call.
            connection.setRequestMethod(call.getString("method", "GET").toUpperCase());
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Safari/537.36 QingHe/1.10"
            );

            String cookies = CookieManager.getInstance().getCookie(spec);
            if (cookies != null && !cookies.isEmpty()) {
                connection.setRequestProperty("Cookie", cookies);
            }

            // Caller headers are applied after the Cookie header, so a caller-supplied "Cookie"
            // replaces the jar value.
            JSONObject headers = call.getObject("headers", new JSObject());
            Iterator<String> names = headers.keys();
            while (names.hasNext()) {
                String name = names.next();
                connection.setRequestProperty(name, String.valueOf(headers.get(name)));
            }

            String body = call.getString("body", "");
            // A body is sent only when non-empty and the method is not GET; a GET with a body
            // silently drops it.
            if (!body.isEmpty() && !"GET".equals(connection.getRequestMethod())) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }

            int status = connection.getResponseCode();
            Map<String, java.util.List<String>> headerFields = connection.getHeaderFields();
            // Both header-name spellings are tried, and each cookie is stored against the request
            // URL so later calls and the WebView see it.
            java.util.List<String> setCookies = headerFields.get("Set-Cookie");
            if (setCookies == null) {
                setCookies = headerFields.get("set-cookie");
            }
            if (setCookies != null) {
                for (String cookie : setCookies) {
                    CookieManager.getInstance().setCookie(spec, cookie);
                }
            }
            CookieManager.getInstance().flush();

            // Statuses of 400 and above read the error stream, which may be null, leaving the body
            // "".
            InputStream stream = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            StringBuilder response = new StringBuilder();
            if (stream != null) {
                // The body is always decoded as UTF-8, whatever charset the response declares.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                    char[] buffer = new char[8192];
                    int read;
                    while ((read = reader.read(buffer)) >= 0) {
                        response.append(buffer, 0, read);
                    }
                }
            }

            JSObject result = new JSObject();
            // HTTP error statuses still resolve with status and body; only exceptions such as
            // timeouts or the host check reject.
            result.put("status", status);
            result.put("body", response.toString());
            call.resolve(result);
        } catch (Exception error) {
            call.reject(error.getMessage(), null, error);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    // Builds the per-account snapshot key, e.g. "snapshot_v2_stu_01", or null under the same id
    // rule as widgetAccountKey.
    private String accountKey(PluginCall call) {
        String accountId = call.getString("accountId", "");
        if (!accountId.matches("[A-Za-z0-9_-]{1,128}")) {
            return null;
        }
        return "snapshot_v2_" + accountId;
    }

    @PluginMethod
    public void loadSnapshot(PluginCall call) {
        String key = accountKey(call);
        if (key == null) {
            call.reject("账号标识无效", null, (Exception) null);
            return;
        }
        JSObject result = new JSObject();
        result.put(
            "json",
            getContext().getSharedPreferences("campusflow", Context.MODE_PRIVATE).getString(key, "")
        );
        call.resolve(result);
    }

    @PluginMethod
    public void saveSnapshot(PluginCall call) {
        String key = accountKey(call);
        if (key == null) {
            call.reject("账号标识无效", null, (Exception) null);
            return;
        }
        // A missing "json" stores an empty string rather than removing the key, and loadSnapshot
        // returns that same "" later.
        var snapshot = call.getString("json", "");
        getContext()
            .getSharedPreferences("campusflow", Context.MODE_PRIVATE)
            .edit()
            .putString(key, snapshot)
            .apply();
        call.resolve();
    }

}
