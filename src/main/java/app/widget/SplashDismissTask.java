/*
 * Drives the splash hand-off through chained instances of itself. Modes 1 and 2 re-post mode 0 or
 * mode 3 onto the UI thread. Mode 0 waits for the WebView to draw, with a 400 ms fallback. Mode 3
 * tears down the overlay and dispatches the pending view. The flags webViewReady and
 * launchFinished on MainActivity make modes 0 and 3 run their work at most once per activity.
 */
package app.widget;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.welnoro.qinghe.MainActivity;

/*
 * 开屏隐藏流程：mode 0 等待 WebView 绘制完成后再隐藏，mode 1 / 2 切回主线程继续，
 * 其余 mode 移除开屏遮罩（可带淡出动画）并派发待打开的视图。
 */
public final class SplashDismissTask implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public SplashDismissTask(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                final MainActivity mainActivity = this.activity;
                // Later callers return at once, so repeated posts of mode 0 start only one wait.
                if (mainActivity.webViewReady) {
                    return;
                }
                mainActivity.webViewReady = true;
                // The earlier scheduled splashHideTask is dropped because this path now decides
                // when the splash ends.
                mainActivity.mainHandler.removeCallbacks(mainActivity.splashHideTask);
                final com.getcapacitor.Bridge bridge = mainActivity.bridge;
                final WebView webView = (bridge != null) ? bridge.webView : null;
                if (webView != null) {
                    // The visual-state callback fires once the WebView has drawn a frame for this
                    // request, and then it posts mode 3.
                    webView.postVisualStateCallback(SystemClock.uptimeMillis(), new VisualStateCompleteCallback(mainActivity));
                    // pendingTask acts as a 400 ms fallback in case the callback is slow. Mode 3
                    // removes it from the handler, so whichever finishes first wins.
                    mainActivity.mainHandler.postDelayed(mainActivity.pendingTask, 400L);
                    return;
                }
                // Without a bridge or WebView there is nothing to wait for, so the overlay is
                // removed right away.
                mainActivity.runOnUiThread(new SplashDismissTask(mainActivity, 3));
                return;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                mainActivity.runOnUiThread(new SplashDismissTask(mainActivity, 0));
                return;
            }
            case 2: {
                MainActivity mainActivity = this.activity;
                mainActivity.runOnUiThread(new SplashDismissTask(mainActivity, 3));
                return;
            }
        }
        final MainActivity mainActivity2 = this.activity;
        if (mainActivity2.launchFinished) {
            return;
        }
        // Setting the flag and clearing the fields before the animation starts means a second mode
        // 3 call finds nothing to remove.
        mainActivity2.launchFinished = true;
        mainActivity2.mainHandler.removeCallbacks(mainActivity2.pendingTask);
        final FrameLayout overlayLayout = mainActivity2.overlayLayout;
        final View overlayContentLayout = mainActivity2.overlayContentLayout;
        mainActivity2.overlayLayout = null;
        mainActivity2.overlayContentLayout = null;
        if (overlayLayout != null) {
            androidx.activity.ActivityTask removeOverlay = new androidx.activity.ActivityTask(9, overlayLayout);
            // With animations enabled and a content view present, the content fades to 0 and
            // shrinks to 0.94 over 100 ms, and then the overlay task runs. Otherwise that task
            // runs at once.
            if (AnimationSettings.animationsEnabled(mainActivity2) && overlayContentLayout != null) {
                overlayContentLayout.animate().alpha(0.0f).scaleX(0.94f).scaleY(0.94f).setDuration(100L).setInterpolator(new AccelerateInterpolator()).withEndAction(new androidx.activity.ViewPostTask(overlayLayout, removeOverlay, 4)).start();
            }
            else {
                removeOverlay.run();
            }
        }
        // This runs whether or not an overlay existed, so a pending open view is always
        // dispatched.
        mainActivity2.dispatchPendingOpenView();
    }
}
