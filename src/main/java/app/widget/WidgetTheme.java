/*
 * Holds widget colours: accent and surface come from the stroke and fill arguments, and the title
 * and muted text colours are fixed values chosen by the dark flag.
 */
package app.widget;

import android.graphics.Color;

public final class WidgetTheme {
    public final int titleColor;
    public final boolean isDark;
    public final int mutedColor;
    public final int surfaceColor;
    public final int accentColor;

    public WidgetTheme(int stroke, int fill, boolean dark) {
        isDark = dark;
        accentColor = stroke;
        surfaceColor = fill;
        titleColor = Color.parseColor(dark ? "#F2F7F4" : "#14221C");
        mutedColor = Color.parseColor(dark ? "#A9B9B1" : "#65756D");
    }
}
