package cn.welnoro.qinghe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test): launches MainActivity under Robolectric with the manifest's application
 * and prints what the screen holds. -Dqinghe.openView=schedule launches it as a widget tap does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        String openView = System.getProperty("qinghe.openView", "");
        if (!openView.isEmpty()) {
            intent.putExtra("qingheOpenView", openView);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // No JavaScript runs here, so the page never calls markAppReady: let the splash's 12 s
        // fallback take the overlay away, as on a device whose page does not answer.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(13));
        System.out.println("Application: " + activity.getApplication().getClass().getName());
        print(activity.findViewById(android.R.id.content), "");
        System.out.println("Web view URL: " + shadowOf(activity.bridge.webView).getLastLoadedUrl());
        System.out.println("Plugins: " + activity.bridge.plugins.keySet());
        System.out.println("Last script sent to the page: " + shadowOf(activity.bridge.webView).getLastEvaluatedJavascript());
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName()
            + (view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "")
            + " " + view.getWidth() + "x" + view.getHeight()
            + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                print(((ViewGroup) view).getChildAt(index), indent + "  ");
            }
        }
    }
}
