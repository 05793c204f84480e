package androidx.fragment.app;

import app.widget.ActivityCallbackTask;

import cn.welnoro.qinghe.MainActivity;

/**
 * MainActivity's back callback (kind 1): asks the page whether it is at its root, then hands the
 * answer ("true" at the root) to ActivityCallbackTask step 0 on the UI thread.
 */
public final class BackPressedTask implements Runnable {
    public final Object target;
    public final int kind;

    public BackPressedTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity activity = (MainActivity) this.target;
        activity.bridge.webView.evaluateJavascript(
            "(function(){var h=location.hash;return h===''||h==='#'||h==='#/';})()",
            answer -> activity.runOnUiThread(new ActivityCallbackTask(activity, answer, 0)));
    }
}
