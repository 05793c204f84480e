// Stand-in for AndroidX's ActivityRecreator tasks (AndroidX is not served by any registry here); no job of this app starts them.
package support;

import android.app.Application;

import recreation.RecreationCallbacks;

/** Kind 6 gives the callbacks the recreated activity's token; kind 7 unregisters them. */
public final class PairTask implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public PairTask(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 6) {
            ((RecreationCallbacks) first).token = second;
        } else {
            ((Application) first).unregisterActivityLifecycleCallbacks((RecreationCallbacks) second);
        }
    }
}
