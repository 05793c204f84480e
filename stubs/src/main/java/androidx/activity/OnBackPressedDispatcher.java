// Stand-in for AndroidX's OnBackPressedDispatcher (AndroidX is not served by any registry here).
package androidx.activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the activity's back press to the callback added last, or to the fallback (the platform's
 * own back handling) when none is added.
 */
public final class OnBackPressedDispatcher {
    private final Runnable fallback;
    private final List<Runnable> callbacks = new ArrayList<>();

    public OnBackPressedDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    /** owner is the activity this dispatcher belongs to, so its callbacks live exactly as long. */
    public void addCallback(Object owner, Runnable callback) {
        callbacks.add(callback);
    }

    public void onBackPressed() {
        if (callbacks.isEmpty()) {
            fallback.run();
        } else {
            callbacks.get(callbacks.size() - 1).run();
        }
    }
}
