/*
 * Holds the condition that keeps the splash screen up, plus a step that recolours the splash view
 * and then removes it, using the activity's splash state.
 */
package app.widget;

import cn.welnoro.qinghe.MainActivity;

/* ==================================================================
 * ★ 开屏画面条件与退出处理 ★
 * shouldKeepOnScreen() 在 splashActive 为 false 时返回 true；
 * applyBackground 把开屏视图背景设为表面色后移除开屏视图。
 * ================================================================== */
public final class LaunchBackGate implements splash.KeepOnScreenCondition {
    public final MainActivity activity;

    public LaunchBackGate(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldKeepOnScreen() {
        return !activity.splashActive;
    }

    public void applyBackground(splash.SplashScreenViewProvider provider) {
        // The colour is applied before remove so the view shows the surface colour during removal.
        provider.getView().setBackgroundColor(activity.splashSurfaceColor);
        provider.remove();
    }
}
