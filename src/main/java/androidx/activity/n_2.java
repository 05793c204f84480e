package androidx.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.jvm.internal.Intrinsics;

import compat.HostActivity;

import java.util.concurrent.Executor;

/**
 * Executor that runs a queued task on the next draw of the host's decor view. It stops listening
 * for draws once the host reports it is fully drawn, or after a deadline.
 */
public final class n_2 implements ViewTreeObserver.OnDrawListener, Runnable, Executor {
    public Runnable b;
    public boolean c;
    public final HostActivity d;
    public final long a;

    public n_2(HostActivity hostActivity) {
        this.d = hostActivity;
        // Deadline is 10,000 ms from construction, on the uptime clock.
        this.a = SystemClock.uptimeMillis() + 10000;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        this.b = runnable;
        View decorView = this.d.getWindow().getDecorView();
        Intrinsics.checkNotNullExpressionValue(decorView, "getDecorView(...)");
        // While c is set, a redraw is requested so onDraw picks up the task. invalidate() is only
        // allowed on the main thread; other threads use postInvalidate().
        if (this.c) {
            if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                decorView.invalidate();
                return;
            } else {
                decorView.postInvalidate();
                return;
            }
        }
        decorView.postOnAnimation(new m_2(0, this));
    }

    @Override // android.view.ViewTreeObserver.OnDrawListener
    public final void onDraw() {
        // Each queued task runs once and is cleared.
        Runnable runnable = this.b;
        if (runnable != null) {
            runnable.run();
            this.b = null;
            s_2 reporter = (s_2) this.d.g_3.getValue();
            boolean fullyDrawn;
            synchronized (reporter.a) {
                fullyDrawn = reporter.b;
            }
            if (fullyDrawn) {
                this.c = false;
                // Removal is posted rather than done here, because the platform does not allow an
                // OnDrawListener to be removed while draw listeners are being dispatched.
                this.d.getWindow().getDecorView().post(this);
            }
            return;
        }
        if (SystemClock.uptimeMillis() > this.a) {
            this.c = false;
            this.d.getWindow().getDecorView().post(this);
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.d.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
