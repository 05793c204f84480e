// Stand-in for AndroidX SplashScreen's KeepOnScreenCondition (AndroidX is not served by any registry here).
package splash;

/** The launch view stays while shouldKeepOnScreen() is true. */
public interface KeepOnScreenCondition {
    boolean shouldKeepOnScreen();
}
