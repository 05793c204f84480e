// Stand-in for AndroidX's NotificationCompat.Builder (AndroidX is not served by any registry here).
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;

/**
 * The fields a caller sets, turned by build() into a platform Notification; notification holds
 * the icon, time, defaults and flags.
 */
public final class NotificationBuilder {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    public Context context;
    public String channelId;
    public Notification notification;
    public ArrayList<NotificationAction> actions;
    public ArrayList<NotificationAction> invisibleActions;
    public ArrayList<Object> personList;
    public ArrayList<String> people;
    public boolean showWhen;
    public boolean allowGeneratedActions;
    public int color;
    public int visibility;
    public int priority;
    public String category;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    private BigTextStyle style;

    /** Cuts text to the 5120 characters a notification keeps. */
    public static CharSequence limitLength(CharSequence text) {
        return text != null && text.length() > MAX_CHARSEQUENCE_LENGTH ? text.subSequence(0, MAX_CHARSEQUENCE_LENGTH) : text;
    }

    public void setStyle(BigTextStyle style) {
        this.style = style;
    }

    @SuppressWarnings("deprecation")
    public Notification build() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
            .setSmallIcon(notification.icon)
            .setWhen(notification.when)
            .setShowWhen(showWhen)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setContentIntent(contentIntent)
            .setColor(color)
            .setVisibility(visibility)
            .setPriority(priority)
            .setCategory(category)
            .setDefaults(notification.defaults);
        if (style != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
        }
        // Each action goes in with a null icon, and invisibleActions, personList and people are
        // never passed on, unlike NotificationCompat.Builder, which carries action icons,
        // invisible actions and people into the built notification.
        for (NotificationAction action : actions) {
            builder.addAction(new Notification.Action.Builder(null, action.title, action.intent)
                .setAllowGeneratedReplies(allowGeneratedActions).build());
        }
        Notification built = builder.build();
        built.flags |= notification.flags;
        return built;
    }
}
