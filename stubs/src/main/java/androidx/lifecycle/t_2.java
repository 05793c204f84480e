// Stand-in for AndroidX's LifecycleRegistry (AndroidX is not served by any registry here); no job of this app makes one.
package androidx.lifecycle;

/** Keeps the last lifecycle event handed to it. */
public final class t_2 {
    public l_2 last;

    public void d(l_2 event) {
        last = event;
    }
}
