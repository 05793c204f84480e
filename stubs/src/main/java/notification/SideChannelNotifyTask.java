// Stand-in for AndroidX's NotificationManagerCompat side-channel task (AndroidX is not served by any registry here).
package notification;

import android.app.Notification;

public final class SideChannelNotifyTask {
    public final String packageName;
    public final int id;
    public final Notification notification;

    public SideChannelNotifyTask(String packageName, int id, Notification notification) {
        this.packageName = packageName;
        this.id = id;
        this.notification = notification;
    }
}
