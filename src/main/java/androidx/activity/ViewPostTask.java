package androidx.activity;

import android.view.View;

/**
 * Runnable like ActivityTask, picked by kind; kind 4 (the one this app makes) posts the runnable
 * on the target view, so the splash overlay is removed after the current animation frame.
 */
public final class ViewPostTask implements Runnable {
    public final Object target;
    public final Object runnable;
    public final int kind;

    public ViewPostTask(Object target, Object runnable, int kind) {
        this.target = target;
        this.runnable = runnable;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ((View) this.target).post((Runnable) this.runnable);
    }
}
