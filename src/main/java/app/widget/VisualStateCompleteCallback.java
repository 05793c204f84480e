/*
 * Waits for the WebView's visual-state report, then posts a mode 3 SplashDismissTask onto the UI
 * thread to remove the splash overlay.
 */
package app.widget;

import android.webkit.WebView;

import cn.welnoro.qinghe.MainActivity;

/*
 * ★ 开屏隐藏完成回调 ★
 * WebView 完成可见状态绘制后，切回主线程移除开屏遮罩。
 */
public final class VisualStateCompleteCallback extends WebView.VisualStateCallback {
    public final MainActivity activity;

    public VisualStateCompleteCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(long requestId) {
        // requestId is ignored, so any completion triggers the dismissal. SplashDismissTask's
        // launchFinished flag prevents a double removal.
        activity.runOnUiThread(new SplashDismissTask(activity, 3));
    }
}
