// Stand-in for AndroidX's NotificationManagerCompat (AndroidX is not served by any registry here).
package notification;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The platform NotificationManager. No side-channel listener service exists here, so a
 * side-channel task is posted to the manager directly.
 */
public final class NotificationManagerWrapper {
    public final NotificationManager notificationManager;

    public NotificationManagerWrapper(Context context) {
        this.notificationManager = context.getSystemService(NotificationManager.class);
    }

    public void enqueueSideChannel(SideChannelNotifyTask task) {
        notificationManager.notify(null, task.id, task.notification);
    }
}
