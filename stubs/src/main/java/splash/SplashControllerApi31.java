// Stand-in for AndroidX's SplashScreen on API 31 and up (AndroidX is not served by any registry here).
package splash;

import android.app.Activity;

/**
 * On API 31 and up the platform shows its own icon splash before onCreate; after it, this
 * stand-in holds the same launch view as SplashController.
 */
public class SplashControllerApi31 extends SplashController {
    public SplashControllerApi31(Activity activity) {
        super(activity);
    }
}
