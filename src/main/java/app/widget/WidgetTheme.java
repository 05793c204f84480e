package app.widget;

import android.graphics.Color;

public final class WidgetTheme {
    public final int textColor;
    public final boolean isDark;
    public final int subtextColor;
    public final int fillColor;
    public final int strokeColor;

    /**
     * Stroke and fill come from the caller; text and subtext colors are fixed, a light pair when
     * dark is true and a dark pair otherwise.
     */
    public WidgetTheme(int stroke, int fill, boolean dark) {
        isDark = dark;
        strokeColor = stroke;
        fillColor = fill;
        textColor = Color.parseColor(dark ? "#F2F7F4" : "#14221C");
        subtextColor = Color.parseColor(dark ? "#A9B9B1" : "#65756D");
    }
}
