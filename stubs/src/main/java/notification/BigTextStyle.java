// Stand-in for AndroidX's NotificationCompat.BigTextStyle (AndroidX is not served by any registry here).
package notification;

/** The big text of a notification's expanded view. */
public final class BigTextStyle {
    public CharSequence bigText;
}
