// Stand-in for AndroidX's AppCompatActivity (AndroidX is not served by any registry here).
package compat;

import androidx.activity.OnBackPressedDispatcher;

import app.util.Lazy;

/** An activity whose back press goes through its lazily made onBackPressedDispatcher. */
public class CompatActivity extends HostActivity {
    public final Lazy onBackPressedDispatcher = new Lazy(() -> new OnBackPressedDispatcher(this::platformBack));

    private void platformBack() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        ((OnBackPressedDispatcher) onBackPressedDispatcher.getValue()).onBackPressed();
    }
}
