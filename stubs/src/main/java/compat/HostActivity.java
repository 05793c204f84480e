// Stand-in for the drawing part of AndroidX's ComponentActivity (AndroidX is not served by any registry here).
package compat;

import android.app.Activity;
import android.os.Bundle;

import androidx.activity.n_2;
import androidx.activity.s_2;

import app.util.Lazy;

/**
 * An activity that runs reportFullyDrawn on its next draw through the n_2 executor; g_3 is the
 * lazily made fully-drawn reporter.
 */
public class HostActivity extends Activity {
    public final Lazy g_3 = new Lazy(s_2::new);
    public final n_2 drawExecutor = new n_2(this);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawExecutor.c = true;
        getWindow().getDecorView().getViewTreeObserver().addOnDrawListener(drawExecutor);
    }

    @Override
    public void reportFullyDrawn() {
        drawExecutor.execute(() -> {
            s_2 reporter = (s_2) g_3.getValue();
            synchronized (reporter.a) {
                reporter.b = true;
            }
            super.reportFullyDrawn();
        });
    }
}
