package androidx.activity;

import android.view.View;

/**
 * Runnable like m_2, picked by kind; kind 4 (the one this app makes) posts runnable b on view a,
 * so the splash overlay is removed after the current animation frame.
 */
public final class k_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final int c;

    public k_2(Object target, Object runnable, int kind) {
        this.a = target;
        this.b = runnable;
        this.c = kind;
    }

    @Override
    public final void run() {
        ((View) this.a).post((Runnable) this.b);
    }
}
