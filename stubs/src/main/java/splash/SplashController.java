// Stand-in for AndroidX's SplashScreen (AndroidX is not served by any registry here).
package splash;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.widget.LaunchBackGate;

/**
 * Puts a launch view in the theme's window background over the window. Drawing is held while the
 * keep condition is true; then the exit listener gets the launch view to remove.
 */
public class SplashController {
    protected final Activity activity;
    private View launchView;
    private KeepOnScreenCondition keepCondition;
    private LaunchBackGate exitListener;

    public SplashController(Activity activity) {
        this.activity = activity;
    }

    public void install() {
        View view = new View(activity);
        TypedArray attributes = activity.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        view.setBackground(attributes.getDrawable(0));
        attributes.recycle();
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        launchView = view;
    }

    public void setKeepCondition(KeepOnScreenCondition condition) {
        keepCondition = condition;
        View decor = activity.getWindow().getDecorView();
        decor.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (keepCondition.shouldKeepOnScreen()) {
                    return false;
                }
                decor.getViewTreeObserver().removeOnPreDrawListener(this);
                SplashScreenViewProvider provider = new SplashScreenViewProvider(launchView);
                if (exitListener != null) {
                    exitListener.applyBackground(provider);
                } else {
                    provider.remove();
                }
                return true;
            }
        });
    }

    public void setExitListener(LaunchBackGate listener) {
        exitListener = listener;
    }
}
