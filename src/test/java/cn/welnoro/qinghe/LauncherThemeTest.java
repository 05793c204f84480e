/*
 * Checks that setLauncherTheme only queues an icon change while a screen is visible, and that the
 * change lands once the last activity stops. At that point the chosen alias is enabled, every
 * other alias in WidgetHelper.launcherThemes is disabled, the theme is saved and the pending entry
 * is removed.
 */
package cn.welnoro.qinghe;

import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import app.widget.WidgetHelper;

import org.junit.Test;

public class LauncherThemeTest extends AppTest {
    private int state(String theme) {
        // Reads the enabled setting of the launcher alias named Launcher plus the theme.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, "cn.welnoro.qinghe.Launcher" + theme));
    }

    @Test
    public void launcherIconSwitchesOnceNoScreenIsShowing() throws Exception {
        start();
        assertEquals("Blue", data("setLauncherTheme", "{color:'#2F6FE0'}").getString("theme"));
        idle();
        assertEquals(COMPONENT_ENABLED_STATE_DEFAULT, state("Blue"));

        // Stopping the only activity drops the started count to 0, which posts the switch; idle
        // then runs it.
        controller.pause().stop();
        idle();
        for (String theme : WidgetHelper.launcherThemes) {
            assertEquals(theme, theme.equals("Blue") ? COMPONENT_ENABLED_STATE_ENABLED : COMPONENT_ENABLED_STATE_DISABLED, state(theme));
        }
        assertEquals("Blue", prefs().getString("launcherTheme", ""));
        assertFalse(prefs().contains("pendingLauncherTheme"));

        // A pending theme equal to the current one is still consumed on the next stop, and Blue
        // stays enabled.
        prefs().edit().putString("pendingLauncherTheme", "Blue").apply();
        controller.restart().stop();
        idle();
        assertFalse(prefs().contains("pendingLauncherTheme"));
        assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state("Blue"));
    }
}
