// Stand-in for AndroidX's NotificationCompat.Action (AndroidX is not served by any registry here).
package notification;

import android.app.PendingIntent;

public final class NotificationAction {
    public final CharSequence title;
    public final PendingIntent intent;

    public NotificationAction(CharSequence title, PendingIntent intent) {
        this.title = title;
        this.intent = intent;
    }
}
