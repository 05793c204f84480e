// Stand-in for AndroidX's FullyDrawnReporter (AndroidX is not served by any registry here).
package androidx.activity;

/** Whether the host has reported itself fully drawn; reportedFullyDrawn is guarded by lock. */
public final class FullyDrawnReporter {
    public final Object lock = new Object();
    public boolean reportedFullyDrawn;
}
