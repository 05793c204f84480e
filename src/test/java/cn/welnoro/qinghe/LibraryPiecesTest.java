/*
 * Each test builds its subject directly, except the draw executor test, which needs a started
 * MainActivity for its decor view's ViewTreeObserver. Outcomes are checked through counters and
 * lists that the lambdas fill.
 */
package cn.welnoro.qinghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewTreeObserver;

import androidx.activity.ActivityResultRegistry;
import androidx.activity.FullyDrawnReporter;

import app.util.Lazy;
import app.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import result.CallbackEntry;

/** Lazy, Pair, the draw executor and the result delivery of DispatchTask kind 0. */
public class LibraryPiecesTest extends AppTest {
    @Test
    public void lazyComputesOnceCachesNullAndRetriesAfterAThrow() {
        int[] calls = {0};
        Lazy nothing = new Lazy(() -> {
            calls[0]++;
            return null;
        });
        // A null result still counts as computed: the supplier runs once across the two reads.
        assertNull(nothing.getValue());
        assertNull(nothing.getValue());
        assertEquals(1, calls[0]);
        Lazy flaky = new Lazy(() -> {
            // calls is already 1 here. The first flaky read raises it to 2 and throws, the retry
            // makes 3 and returns made, and the cached third read leaves it at 3.
            if (++calls[0] == 2) {
                throw new IllegalStateException("first try");
            }
            return "made";
        });
        // Until a computation succeeds, toString reports the value as not initialized.
        assertEquals("Lazy value not initialized yet.", flaky.toString());
        try {
            flaky.getValue();
        } catch (IllegalStateException expected) {
            assertEquals("first try", expected.getMessage());
        }
        assertEquals("made", flaky.getValue());
        assertEquals("made", flaky.getValue());
        assertEquals(3, calls[0]);
    }

    @Test
    public void pairComparesBothValuesInOrder() {
        assertEquals(new Pair(1, null), new Pair(1, null));
        assertNotEquals(new Pair(1, 2), new Pair(2, 1));
        // 31 × 1 + 2 = 33, and a null first value counts as 0, giving 2.
        assertEquals(33, new Pair(1, 2).hashCode());
        assertEquals(2, new Pair(null, 2).hashCode());
    }

    @Test
    public void drawExecutorRunsATaskOnTheNextDrawOnce() {
        start();
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        int[] runs = {0};
        activity.drawExecutor.execute(() -> runs[0]++);
        assertEquals(0, runs[0]);
        observer.dispatchOnDraw();
        // The task does not run on execute; it waits for a draw, and a second draw does not run it
        // again.
        observer.dispatchOnDraw();
        assertEquals(1, runs[0]);
        assertTrue(activity.drawExecutor.c);

        // After reportFullyDrawn and one more draw, the reporter records the report and the
        // boolean asserted above reads false.
        activity.reportFullyDrawn();
        observer.dispatchOnDraw();
        assertTrue(((FullyDrawnReporter) activity.fullyDrawnReporter.getValue()).reportedFullyDrawn);
        assertFalse(activity.drawExecutor.c);
    }

    @Test
    public void resultReachesItsCallbackOnceOrWaits() {
        ActivityResultRegistry registry = new ActivityResultRegistry();
        List<Object> results = new ArrayList<>();
        registry.a.put(7, "portal");
        registry.e.put("portal", new CallbackEntry(results::add));
        registry.d.add("portal");
        // A second dispatch of code 7 still returns true, but the callback already had the result,
        // so results holds one entry.
        assertTrue(registry.dispatchResult(7, Activity.RESULT_OK, new Intent()));
        assertTrue(registry.dispatchResult(7, Activity.RESULT_OK, new Intent()));
        assertEquals(1, results.size());

        registry.a.put(8, "later");
        // No callback is registered for "later", so the canceled result is kept and read back;
        // code 9 is unknown and returns false.
        registry.dispatchResult(8, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, ((androidx.activity.result.ActivityResult) registry.f.get("later")).getResultCode());
        assertFalse(registry.dispatchResult(9, Activity.RESULT_OK, null));
    }
}
