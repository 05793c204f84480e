// Stand-in for AndroidX SplashScreen's SplashScreenViewProvider (AndroidX is not served by any registry here).
package w0;

/** Hands the launch view's holder (an androidx.emoji2.text.s_2) to the exit listener. */
public final class i_2 {
    public final Object b;

    public i_2(Object holder) {
        this.b = holder;
    }
}
