// Stand-in for AndroidX SplashScreen's KeepOnScreenCondition (AndroidX is not served by any registry here).
package c0;

/** The launch view stays while a() is true. */
public interface k_2 {
    boolean a();
}
