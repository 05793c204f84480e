// Stand-in for AndroidX's LifecycleRegistry (AndroidX is not served by any registry here); no job of this app makes one.
package androidx.lifecycle;

/** Keeps the last lifecycle event handed to it. */
public final class LifecycleRegistry {
    public Lifecycle.Event last;

    public void handleLifecycleEvent(Lifecycle.Event event) {
        last = event;
    }
}
