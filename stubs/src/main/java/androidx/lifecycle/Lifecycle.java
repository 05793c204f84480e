// Stand-in for AndroidX's Lifecycle (AndroidX is not served by any registry here).
package androidx.lifecycle;

public abstract class Lifecycle {
    public enum Event {
        ON_PAUSE,
        ON_STOP
    }
}
