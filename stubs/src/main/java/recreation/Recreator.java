// Stand-in for AndroidX's ActivityRecreator (AndroidX is not served by any registry here). The
// reflective members of API 26 and 27 are not looked up, so ActivityTask kind 7 uses the platform's recreate().
package recreation;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class Recreator {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Method relaunchMethod;
    public static Method stopActivityMethod;
    public static Method stopActivityCompatMethod;
    public static Field tokenField;
    public static Field activityThreadField;
}
