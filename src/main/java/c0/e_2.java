package c0;

import android.content.res.ColorStateList;
import android.widget.RemoteViews;

import cn.ralbevia.qinghe.R;

public final class e_2 {
    private e_2() {
    }

    /**
     * Tints the widget's root background (API 31 and up, where RemoteViews takes a
     * ColorStateList).
     */
    public static void p(RemoteViews views, ColorStateList tint) {
        views.setColorStateList(R.id.widget_root, "setBackgroundTintList", tint);
    }
}
