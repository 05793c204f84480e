package androidx.fragment.app;

import app.widget.ActivityCallbackTask;

import cn.welnoro.qinghe.MainActivity;

/**
 * MainActivity's back callback (kind 1): asks the page whether it is at its root, then hands the
 * answer ("true" at the root) to ActivityCallbackTask step 0 on the UI thread.
 */
public final class m_2 implements Runnable {
    public final Object a;
    public final int b;

    public m_2(Object target, int kind) {
        this.a = target;
        this.b = kind;
    }

    @Override
    public final void run() {
        MainActivity activity = (MainActivity) this.a;
        activity.bridge.webView.evaluateJavascript(
            "(function(){var h=location.hash;return h===''||h==='#'||h==='#/';})()",
            answer -> activity.runOnUiThread(new ActivityCallbackTask(activity, answer, 0)));
    }
}
