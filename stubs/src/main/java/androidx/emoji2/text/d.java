// Stand-in for AndroidX's log helper and EmojiCompat config (AndroidX is not served by any registry here).
package androidx.emoji2.text;

import android.util.Log;

/** The bridge's log (debug, warning, error) under the tag Capacitor. */
public class d {
    public static void c(String message) {
        Log.d("Capacitor", message);
    }

    public static void d(String message) {
        Log.w("Capacitor", message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e("Capacitor", message, throwable);
    }
}
