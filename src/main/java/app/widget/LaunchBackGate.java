package app.widget;

import cn.welnoro.qinghe.MainActivity;

/* ==================================================================
 * ★ 开屏画面条件与退出处理 ★
 * a() 在 splashActive 为 false 时返回 true；
 * applyBackground 把开屏视图背景设为表面色后移除开屏视图。
 * ================================================================== */
public final class LaunchBackGate implements c0.k_2 {
    public final MainActivity activity;

    public LaunchBackGate(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean a() {
        // True once splashActive is false.
        return !activity.splashActive;
    }

    public void applyBackground(w0.i_2 provider) {
        int DEFAULT_VALUE = MainActivity.DEFAULT_VALUE;
        ((androidx.emoji2.text.s_2) provider.b).b().setBackgroundColor(activity.splashSurfaceColor);
        ((androidx.emoji2.text.s_2) provider.b).h();
    }
}
