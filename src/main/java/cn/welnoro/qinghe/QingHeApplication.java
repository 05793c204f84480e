package cn.welnoro.qinghe;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ActivityTask;

/**
 * Counts the activities that are started and not stopped. When the count falls to 0 the launcher
 * alias switch (ActivityTask's default kind) is posted, so the icon never changes under a visible screen.
 */
public class QingHeApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public int activityCount = 0;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount = Math.max(0, activityCount - 1);
        if (activityCount == 0) {
            mainHandler.post(new ActivityTask(11, this));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
