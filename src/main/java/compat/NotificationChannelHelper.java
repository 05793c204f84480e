/*
 * Static helpers that look up or build the app's single notification channel and apply its name,
 * vibration, lights and badge settings one call each.
 */
package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The app's one notification channel, qinghe_academic_reminders_v1, made one setting at a time
 * (API 26 and up).
 */
public final class NotificationChannelHelper {
    public static final String CHANNEL_ID = "qinghe_academic_reminders_v1";

    private NotificationChannelHelper() {
    }

    public static NotificationChannel getNotificationChannel(NotificationManager manager) {
        // This is null until a channel with this id has been created.
        return manager.getNotificationChannel(CHANNEL_ID);
    }

    public static NotificationChannel createDefaultChannel() {
        // The id doubles as the visible name until setChannelName replaces it.
        return new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void setChannelName(NotificationChannel channel) {
        channel.setName("课程与考试提醒");
    }

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void setShowBadge(NotificationChannel channel) {
        channel.setShowBadge(true);
    }
}
