/*
 * Exercises CampusPortal methods end to end through the page's bridge: a started MainActivity
 * receives posted calls, and the tests read answers, preferences, cookies, alarms, files and
 * started intents. Network calls go to a local TLS server whose log, seen, records method, path,
 * body, cookie and a custom header per request. stopServer closes the server after each test,
 * which also ends its accept thread.
 */
package cn.welnoro.qinghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The page's calls to CampusPortal, each posted through androidBridge on a started MainActivity. */
public class BridgeTest extends AppTest {
    private SSLServerSocket server;
    /**
     * Holds one entry per request as "METHOD path body cookie=… x=…"; for example "GET /missing
     * cookie=sid=s1 x=null" has two spaces because the body is empty.
     */
    private final List<String> seen = new ArrayList<>();

    /**
     * A local HTTPS server that the tests' hosts file names webvpn.sues.edu.cn. It records each
     * request, sets a cookie, answers /missing with 404 and *.png with an image, else with HTML.
     */
    private String webvpn() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream input = new FileInputStream(System.getProperty("webvpn.keyStore"))) {
            keys.load(input, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        // Port 0 picks a free port and the backlog is 8, bound to loopback only; the returned URL
        // carries the real port.
        server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 8, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Requests are served one at a time; accept throws once stopServer closes the socket,
            // and that ends the thread.
            while (true) {
                try (Socket client = server.accept()) {
                    serve(client.getInputStream(), client.getOutputStream());
                } catch (IOException closed) {
                    return;
                }
            }
        }).start();
        return "https://webvpn.sues.edu.cn:" + server.getLocalPort();
    }

    private void serve(InputStream in, OutputStream out) throws IOException {
        String[] request = line(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        // A blank line ends the headers; names are lower-cased so the lookups below ignore the
        // sender's casing.
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            headers.put(header.substring(0, header.indexOf(':')).toLowerCase(), header.substring(header.indexOf(':') + 1).trim());
        }
        // Without a Content-Length header the body is read as zero bytes, as for the GET requests
        // here.
        byte[] received = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        String path = request[1];
        seen.add(request[0] + " " + path + " " + new String(received, StandardCharsets.UTF_8) + " cookie=" + headers.get("cookie") + " x=" + headers.get("x-test"));
        boolean image = path.endsWith(".png");
        // These four bytes base64-encode to iVBORw==, which the fetchAsset test expects in its
        // data URL.
        byte[] body = image ? new byte[]{(byte) 0x89, 'P', 'N', 'G'} : ("answer " + path).getBytes(StandardCharsets.UTF_8);
        // Every response sets sid=s1; the request test relies on this to see the cookie come back
        // on a later call.
        out.write(("HTTP/1.1 " + (path.startsWith("/missing") ? "404 Not Found" : "200 OK") + "\r\nContent-Type: "
            + (image ? "image/png" : "text/html; charset=utf-8") + "\r\nSet-Cookie: sid=s1; Path=/\r\nContent-Length: " + body.length
            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        // Bytes are cast straight to chars, so only ASCII reads intact. End of stream also ends
        // the line, so a closed connection yields an empty string and stops the header loop.
        for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    @After
    public void stopServer() throws IOException {
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void snapshotsAreKeptPerAccount() throws Exception {
        start();
        data("saveSnapshot", "{accountId:'a1',json:'{\"n\":1}'}");
        // Saving for a2 must leave a1's snapshot intact; each account reads back only its own
        // json.
        data("saveSnapshot", "{accountId:'a2',json:'{\"n\":2}'}");
        assertEquals("{\"n\":1}", data("loadSnapshot", "{accountId:'a1'}").getString("json"));
        assertEquals("{\"n\":2}", data("loadSnapshot", "{accountId:'a2'}").getString("json"));
        // An id containing a space and a missing id get the same rejection.
        assertEquals("账号标识无效", error("saveSnapshot", "{accountId:'a b',json:'{}'}"));
        assertEquals("账号标识无效", error("loadSnapshot", "{}"));
    }

    @Test
    public void requestReachesOnlyTheWebvpnAndKeepsItsCookies() throws Exception {
        start();
        String base = webvpn();
        // The first request posts a body and a custom header and carries no cookie yet. The second
        // is a GET that sends back the sid=s1 cookie set by the first answer.
        JSONObject first = data("request", "{url:'" + base + "/login',method:'post',body:'u=1',headers:{'X-Test':'h'}}");
        assertEquals(200, first.getInt("status"));
        assertEquals("answer /login", first.getString("body"));
        // A 404 still resolves with its status and body rather than rejecting the call.
        JSONObject missing = data("request", "{url:'" + base + "/missing'}");
        assertEquals(404, missing.getInt("status"));
        assertEquals("answer /missing", missing.getString("body"));
        assertEquals("[POST /login u=1 cookie=null x=h, GET /missing  cookie=sid=s1 x=null]", seen.toString());
        // Plain HTTP to the same host and HTTPS to any other host are both rejected with the same
        // message.
        assertEquals("仅允许访问学校 WebVPN", error("request", "{url:'http://webvpn.sues.edu.cn/'}"));
        assertEquals("仅允许访问学校 WebVPN", error("request", "{url:'https://example.com/'}"));
    }

    @Test
    public void fetchAssetCachesImagesPerAccountButNoLoginPages() throws Exception {
        start();
        // The cache directory checked below is named after this active account.
        prefs().edit().putString("activeAccountId", "alice").apply();
        String base = webvpn();
        JSONObject first = data("fetchAsset", "{url:'" + base + "/a.png'}");
        assertEquals("data:image/png;base64,iVBORw==", first.getString("dataUrl"));
        assertFalse(first.getBoolean("cached"));
        // The second fetch is served from the cache: cached is true, and the server log still
        // holds one request.
        JSONObject second = data("fetchAsset", "{url:'" + base + "/a.png'}");
        assertEquals(first.getString("dataUrl"), second.getString("dataUrl"));
        assertTrue(second.getBoolean("cached"));
        assertEquals(1, seen.size());
        // The server answers /expired with an HTML page and status 200, and fetchAsset rejects it
        // instead of returning it as an asset.
        assertEquals("图片登录状态已失效，请重新同步", error("fetchAsset", "{url:'" + base + "/expired'}"));
        // After these calls, the account's asset directory holds exactly two entries.
        assertEquals(2, new File(app.getFilesDir(), "notification_assets/alice").list().length);
        assertEquals("仅允许加载学校 WebVPN 资源", error("fetchAsset", "{url:'https://example.com/a.png'}"));
    }

    @Test
    public void switchingAccountsDropsTheOldSession() throws Exception {
        start();
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie("https://webvpn.sues.edu.cn/", "sid=old");
        prefs().edit().putString("snapshot", "{}").apply();
        // A snapshot and a reminder plan are seeded so the account switch has something to clear.
        app.getSharedPreferences("qinghe_academic_reminders", 0).edit().putString("plan", "[{\"id\":\"r\"}]").apply();
        // Switching from no active account to alice reports changed. It also removes the stored
        // snapshot, empties the reminder plan to [] and drops the WebVPN cookie.
        assertTrue(data("activateAccount", "{accountId:'alice'}").getBoolean("changed"));
        assertEquals("alice", prefs().getString("activeAccountId", ""));
        assertFalse(prefs().contains("snapshot"));
        assertEquals("[]", app.getSharedPreferences("qinghe_academic_reminders", 0).getString("plan", ""));
        assertNull(cookies.getCookie("https://webvpn.sues.edu.cn/"));
        cookies.setCookie("https://webvpn.sues.edu.cn/", "sid=new");
        // Activating the same account again reports no change and leaves the cookie set after the
        // switch in place.
        assertFalse(data("activateAccount", "{accountId:'alice'}").getBoolean("changed"));
        assertEquals("sid=new", cookies.getCookie("https://webvpn.sues.edu.cn/"));
        // A path-like id such as ../x is rejected.
        assertEquals("账号标识无效", error("activateAccount", "{accountId:'../x'}"));
        assertTrue(data("deactivateAccount", "{}").getBoolean("ok"));
        assertFalse(prefs().contains("activeAccountId"));
    }

    @Test
    public void remindersAreScheduledOnceNotificationsMayShow() throws Exception {
        start();
        // One reminder is due an hour from now (3_600_000 ms) and one at 1 ms after the epoch;
        // only the future one becomes an alarm.
        String plan = "{reminders:[{id:'soon',title:'t',body:'b',triggerAt:" + (System.currentTimeMillis() + 3_600_000) + "},{id:'past',triggerAt:1}]}";
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        JSONObject granted = data("scheduleAcademicReminders", plan);
        assertEquals(1, granted.getInt("scheduled"));
        assertEquals("granted", granted.getString("permission"));
        assertEquals(1, shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().size());

        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With the permission denied, the plugin asks for it and holds the answer. So the call is
        // posted rather than awaited, and the permission request is polled for.
        String id = post("scheduleAcademicReminders", plan);
        ShadowActivity.PermissionsRequest request = await(shadowOf(activity)::getLastRequestedPermission);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // Replying with a denial releases the held answer: nothing is scheduled and permission
        // reads denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject denied = answer(id).getJSONObject("data");
        assertEquals(0, denied.getInt("scheduled"));
        assertEquals("denied", denied.getString("permission"));
    }

    @Test
    public void launcherThemeAndSplashColoursAreQueued() throws Exception {
        start();
        // #FF8000 maps to the Orange theme and is queued. splashPrimary takes the color value in
        // this call, which gives no primary.
        JSONObject theme = data("setLauncherTheme", "{color:'#FF8000',surface:'#101812',dark:true}");
        assertEquals("Orange", theme.getString("theme"));
        assertTrue(theme.getBoolean("queued"));
        assertEquals("Orange", prefs().getString("pendingLauncherTheme", ""));
        assertEquals("#101812", prefs().getString("splashSurface", ""));
        assertEquals("#FF8000", prefs().getString("splashPrimary", ""));
        assertTrue(prefs().getBoolean("splashDark", false));
        // #808080 maps to Slate, while the non-hex surface and primary values leave the saved
        // splash colours unchanged.
        assertEquals("Slate", data("setLauncherTheme", "{color:'#808080',surface:'white',primary:'red'}").getString("theme"));
        assertEquals("#101812", prefs().getString("splashSurface", ""));
        assertEquals("#FF8000", prefs().getString("splashPrimary", ""));
    }

    @Test
    public void timetableWidgetDataIsStoredOnlyInVersionOne() throws Exception {
        start();
        // The json is stored verbatim under widget_schedule_v1_ followed by the account id.
        data("updateTimetableWidgets", "{accountId:'alice',json:'{\"version\":1,\"semester\":{\"name\":\"S\"}}'}");
        assertEquals("{\"version\":1,\"semester\":{\"name\":\"S\"}}", prefs().getString("widget_schedule_v1_alice", ""));
        // A version other than 1 and text that is not JSON are both rejected, and the stored copy
        // is kept.
        assertEquals("课表小组件数据格式无效", error("updateTimetableWidgets", "{accountId:'alice',json:'{\"version\":2,\"semester\":{}}'}"));
        assertEquals("课表小组件数据格式无效", error("updateTimetableWidgets", "{accountId:'alice',json:'not json'}"));
        assertTrue(prefs().contains("widget_schedule_v1_alice"));
        // An empty json string deletes the stored copy instead of being rejected.
        data("updateTimetableWidgets", "{accountId:'alice',json:''}");
        assertFalse(prefs().contains("widget_schedule_v1_alice"));
    }

    @Test
    public void externalLinksOpenOnlyOverHttps() throws Exception {
        start();
        assertTrue(data("openExternalUrl", "{url:'https://www.sues.edu.cn/news'}").getBoolean("opened"));
        // The link is opened through an ACTION_VIEW intent carrying the same URL.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.sues.edu.cn/news", opened.getDataString());
        assertEquals("仅允许打开 HTTPS 链接", error("openExternalUrl", "{url:'http://www.sues.edu.cn/'}"));
    }

    @Test
    public void wechatLoginIsRejectedAndUnknownCallsAnswerWithAnError() throws Exception {
        start();
        // WeChat login is rejected in this build. A method the plugin lacks is answered with an
        // error rather than left unanswered.
        assertEquals("APK 尚未配置微信移动应用 AppID", error("startWechatLogin", "{}"));
        assertEquals("Method nope is not implemented", error("nope", "{}"));
    }

    @Test
    public void markAppReadyDismissesTheSplash() throws Exception {
        start();
        data("markAppReady", "{}");
        // The looper clock is moved 400 ms forward so that delayed work from markAppReady can run
        // before the checks.
        later(400);
        assertTrue(activity.launchFinished);
        assertNull(activity.overlayLayout);
    }

    @Test
    public void openPortalAnswersWithThePortalScreensResult() throws Exception {
        start();
        // The answer waits on the portal screen's result, so the call is posted and the started
        // intent is polled for.
        String id = post("openPortal", "{primary:'#123456',ink:'bad',dark:true}");
        ShadowActivity.IntentForResult started = await(shadowOf(activity)::getNextStartedActivityForResult);
        assertEquals(PortalActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("#123456", started.intent.getStringExtra("primary"));
        // The valid hex primary is passed as an extra, while the invalid ink value is left out.
        assertFalse(started.intent.hasExtra("ink"));
        // Delivering RESULT_OK with both booleans resolves the held call with those values.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            new Intent().putExtra("autoSync", true).putExtra("loggedIn", true));
        JSONObject result = answer(id).getJSONObject("data");
        assertTrue(result.getBoolean("autoSync"));
        assertTrue(result.getBoolean("loggedIn"));
    }
}
