// Stand-in for AndroidX's ActivityResultRegistry (AndroidX is not served by any registry here).
package androidx.activity;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import holder.ValueHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import result.CallbackEntry;

/**
 * Request codes (a) map to keys; a result goes to the key's callback (e) when the key was launched
 * (d), and is kept pending (f) otherwise.
 */
public class ActivityResultRegistry {
    public final Map<Integer, String> a = new HashMap<>();
    public final ArrayList<String> d = new ArrayList<>();
    public final Map<String, CallbackEntry> e = new HashMap<>();
    public final Map<String, Object> f = new HashMap<>();
    public final Map<String, Object> g = new HashMap<>();

    /** Dispatches a result now, through DispatchTask kind 0; false when the request code is unknown. */
    public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        if (!a.containsKey(requestCode)) {
            return false;
        }
        new DispatchTask(this, requestCode, new ValueHolder(new ActivityResult(resultCode, data)), 0).run();
        return true;
    }
}
