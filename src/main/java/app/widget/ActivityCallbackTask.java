/*
 * Carries out one MainActivity callback on the WebView, chosen by mode. Mode 0 handles a back
 * press, mode 1 fires the widget-open event, and any other mode fires the WeChat callback event.
 * The fields are set once in the constructor, and run reads them later. The WebView calls here
 * belong on the thread that owns the WebView.
 */
package app.widget;

import cn.welnoro.qinghe.MainActivity;

import org.json.JSONObject;

/*
 * MainActivity 的回调任务：mode 0 处理返回键，mode 1 向网页派发小部件打开事件，
 * 其余向网页派发微信回调。
 */
public final class ActivityCallbackTask implements Runnable {
    public final MainActivity activity;
    public final String payload;
    public final int mode;

    public ActivityCallbackTask(MainActivity mainActivity, String payload, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MainActivity mainActivity = this.activity;
                // A payload of exactly "true" skips web history and goes straight to the
                // double-back exit handling.
                if ("true".equals(this.payload)) {
                    mainActivity.exitOnDoubleBack();
                    return;
                }
                // When the page has history, the press is used for web navigation, and
                // lastBackPressTime is zeroed first.
                if (mainActivity.bridge.webView.canGoBack()) {
                    this.activity.lastBackPressTime = 0L;
                    this.activity.bridge.webView.goBack();
                    return;
                }
                this.activity.exitOnDoubleBack();
                return;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                StringBuilder script = new StringBuilder("window.dispatchEvent(new CustomEvent('qinghe-widget-open',{detail:{view:");
                // JSONObject.quote turns the payload into an escaped JS string literal. For
                // example, schedule becomes detail:{view:"schedule"}.
                script.append(JSONObject.quote(this.payload));
                script.append("}}))");
                mainActivity.bridge.webView.evaluateJavascript(script.toString(), null);
                return;
            }
        }
        MainActivity mainActivity = this.activity;
        StringBuilder script = new StringBuilder("window.dispatchEvent(new CustomEvent('qinghe-wechat-callback',{detail:");
        // This payload is inserted unquoted, so it must already be JS expression text such as a
        // JSON object.
        script.append(this.payload);
        script.append("}))");
        // Passing null as the callback discards the script's result.
        mainActivity.bridge.webView.evaluateJavascript(script.toString(), null);
    }
}
