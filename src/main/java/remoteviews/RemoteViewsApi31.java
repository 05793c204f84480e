package remoteviews;

import android.content.res.ColorStateList;
import android.widget.RemoteViews;

import cn.ralbevia.qinghe.R;

public final class RemoteViewsApi31 {
    private RemoteViewsApi31() {
    }

    /**
     * Tints the widget's root background (API 31 and up, where RemoteViews takes a
     * ColorStateList).
     */
    public static void setBackgroundTintList(RemoteViews views, ColorStateList tint) {
        views.setColorStateList(R.id.widget_root, "setBackgroundTintList", tint);
    }
}
