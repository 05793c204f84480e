package app.widget;

import android.app.Activity;
import android.provider.Settings;

public final class AnimationSettings {
    private AnimationSettings() {
    }

    /**
     * False when the system animator duration scale is 0, i.e. the user turned animations off.
     */
    public static boolean animationsEnabled(Activity activity) {
        return Settings.Global.getFloat(activity.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f) != 0.0f;
    }
}
