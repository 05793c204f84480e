package windowapi;

import android.view.Window;

/**
 * The main screen's API 29 window setting: no contrast scrim over the surface-coloured
 * navigation bar.
 */
public final class WindowApi29 {
    private WindowApi29() {
    }

    public static void configure(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
