// Stand-in for AndroidX SplashScreen's SplashScreenViewProvider (AndroidX is not served by any registry here).
package splash;

import android.view.View;
import android.view.ViewGroup;

/** Hands the launch view to the exit listener, which removes it. */
public final class SplashScreenViewProvider {
    private final View view;

    public SplashScreenViewProvider(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    /** Removes the launch view from its parent. */
    public void remove() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
