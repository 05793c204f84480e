// Stand-in for the drawing part of AndroidX's ComponentActivity (AndroidX is not served by any registry here).
package compat;

import android.app.Activity;
import android.os.Bundle;

import androidx.activity.FullyDrawnReporter;
import androidx.activity.ReportFullyDrawnExecutor;

import app.util.Lazy;

/**
 * An activity that runs reportFullyDrawn on its next draw through its draw executor;
 * fullyDrawnReporter is made lazily.
 */
public class HostActivity extends Activity {
    public final Lazy fullyDrawnReporter = new Lazy(FullyDrawnReporter::new);
    public final ReportFullyDrawnExecutor drawExecutor = new ReportFullyDrawnExecutor(this);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawExecutor.c = true;
        getWindow().getDecorView().getViewTreeObserver().addOnDrawListener(drawExecutor);
    }

    @Override
    public void reportFullyDrawn() {
        drawExecutor.execute(() -> {
            FullyDrawnReporter reporter = (FullyDrawnReporter) fullyDrawnReporter.getValue();
            synchronized (reporter.lock) {
                reporter.reportedFullyDrawn = true;
            }
            super.reportFullyDrawn();
        });
    }
}
