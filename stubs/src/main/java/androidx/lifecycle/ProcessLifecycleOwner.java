// Stand-in for AndroidX's ProcessLifecycleOwner (AndroidX is not served by any registry here); no job of this app makes one.
package androidx.lifecycle;

/** Started and resumed activity counts, whether pause and stop were already sent, and the registry. */
public final class ProcessLifecycleOwner {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent;
    public boolean stopSent;
    public final LifecycleRegistry registry = new LifecycleRegistry();
}
