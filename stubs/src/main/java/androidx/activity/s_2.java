// Stand-in for AndroidX's FullyDrawnReporter (AndroidX is not served by any registry here).
package androidx.activity;

/** Whether the host has reported itself fully drawn; b is guarded by a. */
public final class s_2 {
    public final Object a = new Object();
    public boolean b;
}
