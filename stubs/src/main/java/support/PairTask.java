// Stand-in for AndroidX's ActivityRecreator tasks (AndroidX is not served by any registry here); no job of this app starts them.
package support;

import android.app.Application;

import recreation.RecreationCallbacks;

/** Kind 6 gives the callbacks the recreated activity's token; kind 7 unregisters them. */
public final class PairTask implements Runnable {
    public final Object a;
    public final Object b;
    public final int c;

    public PairTask(Object a, Object b, int kind) {
        this.a = a;
        this.b = b;
        this.c = kind;
    }

    @Override
    public void run() {
        if (c == 6) {
            ((RecreationCallbacks) a).token = b;
        } else {
            ((Application) a).unregisterActivityLifecycleCallbacks((RecreationCallbacks) b);
        }
    }
}
