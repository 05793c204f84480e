// Stand-in for two AndroidX pieces under one name (AndroidX is not served by any registry here): NotificationCompat.BigTextStyle's text (b)
// and the splash screen's view holder (b(), h()).
package androidx.emoji2.text;

import android.view.View;
import android.view.ViewGroup;

public final class s_2 {
    /** The big text of a notification's expanded view. */
    public CharSequence b;
    /** The launch view, while the splash holds one. */
    public View view;

    public View b() {
        return view;
    }

    /** Removes the launch view from its parent. */
    public void h() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
