// Stand-in for AndroidX AppCompat's AlertController params (AndroidX is not served by any registry here).
package compat;

import android.view.View;

/** What a DialogBuilder's dialog shows. */
public final class DialogParams {
    public View view;
}
