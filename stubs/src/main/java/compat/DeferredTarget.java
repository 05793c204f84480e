// Stand-in for an AndroidX deferred-task holder (AndroidX is not served by any registry here); no job of this app makes one.
package compat;

/** A task kept for later; runDeferred runs it once. */
public final class DeferredTarget {
    public Runnable task;

    public static void runDeferred(DeferredTarget target) {
        Runnable task = target.task;
        target.task = null;
        if (task != null) {
            task.run();
        }
    }
}
