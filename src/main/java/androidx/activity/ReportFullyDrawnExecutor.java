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
 * for draws once the host reports it is fully drawn, or after a deadline. b is the queued task, c
 * whether a draw is scheduled, d the host and a the deadline.
 */
public final class ReportFullyDrawnExecutor implements ViewTreeObserver.OnDrawListener, Runnable, Executor {
    public Runnable b;
    public boolean c;
    public final HostActivity d;
    public final long a;

    public ReportFullyDrawnExecutor(HostActivity hostActivity) {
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
        decorView.postOnAnimation(new ActivityTask(0, this));
    }

    @Override // android.view.ViewTreeObserver.OnDrawListener
    public final void onDraw() {
        // Each queued task runs once and is cleared.
        Runnable runnable = this.b;
        if (runnable != null) {
            runnable.run();
            this.b = null;
            FullyDrawnReporter reporter = (FullyDrawnReporter) this.d.fullyDrawnReporter.getValue();
            boolean fullyDrawn;
            synchronized (reporter.lock) {
                fullyDrawn = reporter.reportedFullyDrawn;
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
