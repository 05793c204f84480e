// Stand-in for AndroidX's Lifecycle.Event (AndroidX is not served by any registry here).
package androidx.lifecycle;

public enum l_2 {
    ON_PAUSE,
    ON_STOP
}
