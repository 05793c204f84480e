/*
 * Turns a reminder broadcast into a high-priority notification and handles the two button
 * broadcasts that come back from it. The "id" extra ties these together. Each path hashes it to
 * the same notification id, and buildPendingIntent copies id, title, body and type into the button
 * intents. A snooze or dismiss can therefore cancel the right notification, and a snooze can
 * rebuild the reminder. Snoozing does not post anything itself. It hands a new item with a fresh
 * id to WidgetHelper.scheduleReminder.
 */
package cn.welnoro.qinghe;

import compat.NotificationChannelHelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;

import cn.ralbevia.qinghe.R;

import java.util.ArrayList;

import org.json.JSONObject;

import notification.BigTextStyle;
import notification.NotificationAction;
import notification.NotificationBuilder;
import notification.NotificationManagerWrapper;
import notification.SideChannelNotifyTask;

import app.widget.WidgetHelper;

/**
 * 本地通知接收器，接收三类广播：
 *   - 提醒触发广播（其他 Action）：展示通知，附带"稍后提醒"、"我已了解"
 *   - 稍后提醒广播（ACTION_SNOOZE）：关闭通知并延迟 10 分钟重新调度
 *   - 我已了解广播（ACTION_DISMISS）：仅关闭通知
 */
public class AcademicReminderReceiver extends BroadcastReceiver {

    /**
     * onReceive dispatches on equality with these strings, and buildPendingIntent sets them as the
     * button intents' actions.
     */
    public static final String ACTION_SNOOZE = "cn.ralbevia.qinghe.SNOOZE_ACADEMIC_REMINDER";
    public static final String ACTION_DISMISS = "cn.ralbevia.qinghe.ACKNOWLEDGE_ACADEMIC_REMINDER";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra("id");
        // Without an id, a timestamp is used, and the button intents then carry that value forward
        // so later broadcasts hash to the same notification id.
        if (id == null) id = String.valueOf(System.currentTimeMillis());
        // Masking the sign bit keeps the id non-negative. For example, a hash of -1 becomes
        // 2147483647.
        int notificationId = id.hashCode() & 0x7FFFFFFF;

        String action = intent.getAction();

        // 我已了解：仅关闭当前通知
        if (ACTION_DISMISS.equals(action)) {
            new NotificationManagerWrapper(context).notificationManager.cancel(null, notificationId);
            return;
        }

        // 稍后提醒：取消当前通知，10 分钟后重新调度
        if (ACTION_SNOOZE.equals(action)) {
            new NotificationManagerWrapper(context).notificationManager.cancel(null, notificationId);

            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            String type = intent.getStringExtra("type");
            try {
                JSONObject snoozeItem = new JSONObject();
                // The time suffix gives the rescheduled reminder a different id, so it hashes to a
                // different notification id than the one just cancelled.
                snoozeItem.put("id", id + "-snooze-" + System.currentTimeMillis());
                snoozeItem.put("title", title);
                snoozeItem.put("body", body);
                snoozeItem.put("type", type);
                // 10 * 60 * 1000 is 600000 ms, and the long literal keeps the sum in long
                // arithmetic.
                snoozeItem.put("triggerAt", System.currentTimeMillis() + 10 * 60 * 1000L);
                WidgetHelper.scheduleReminder(context, snoozeItem);
            } catch (Exception ignored) {}
            return;
        }

        // ====== 提醒触发通知 ======

        // 确保通知渠道已创建
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                context.getSystemService(NotificationManager.class);
            // The channel is built only when the helper reports none exists, so its settings are
            // applied on the first reminder only.
            if (notificationManager != null && NotificationChannelHelper.getNotificationChannel(notificationManager) == null) {
                NotificationChannel channel = NotificationChannelHelper.createDefaultChannel();
                NotificationChannelHelper.setChannelName(channel);
                NotificationChannelHelper.enableVibration(channel);
                NotificationChannelHelper.enableLights(channel);
                channel.setLightColor(0xFF1E684D);
                NotificationChannelHelper.setShowBadge(channel);
                notificationManager.createNotificationChannel(channel);
            }
        }

        String title = intent.getStringExtra("title");
        // Blank or missing extras fall back to fixed text, and these filled-in values are what the
        // button intents carry.
        if (title == null || title.trim().isEmpty()) title = "\u9752\u79be\u63d0\u9192";
        String body = intent.getStringExtra("body");
        if (body == null || body.trim().isEmpty()) body = "\u8bf7\u67e5\u770b\u8bfe\u7a0b\u6216\u8003\u8bd5\u5b89\u6392";
        String type = intent.getStringExtra("type");
        if (type == null || type.trim().isEmpty()) type = "academic";

        // 打开主Activity的意图
        Intent launchIntent = new Intent(context, MainActivity.class);
        launchIntent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        // Using notificationId as the request code keeps a separate content intent for each
        // reminder.
        PendingIntent openPendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // 稍后提醒与我已了解的广播意图
        PendingIntent snoozePending = buildPendingIntent(context, ACTION_SNOOZE, id, title, body, type, notificationId + 1);
        // Request codes notificationId+1 for snooze and notificationId+2 for dismiss keep the two
        // button intents apart from each other and from the content intent.
        PendingIntent dismissPending = buildPendingIntent(context, ACTION_DISMISS, id, title, body, type, notificationId + 2);

        NotificationBuilder builder = new NotificationBuilder();
        ArrayList<NotificationAction> actions = new ArrayList<>();
        // The builder holds this same list, so the buttons added further down reach it.
        builder.actions = actions;
        builder.personList = new ArrayList<>();
        builder.invisibleActions = new ArrayList<>();
        builder.showWhen = true;
        builder.color = Notification.COLOR_DEFAULT;
        builder.visibility = Notification.VISIBILITY_PRIVATE;
        Notification notification = new Notification();
        builder.notification = notification;
        builder.context = context;
        builder.channelId = NotificationChannelHelper.CHANNEL_ID;
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        builder.priority = Notification.PRIORITY_DEFAULT;
        builder.people = new ArrayList<>();
        builder.allowGeneratedActions = true;
        notification.icon = R.drawable.ic_notification;
        builder.color = 0xFF1E684D;
        builder.contentTitle = NotificationBuilder.limitLength(title);
        builder.contentText = NotificationBuilder.limitLength(body);
        BigTextStyle bigTextStyle = new BigTextStyle();
        bigTextStyle.bigText = NotificationBuilder.limitLength(body);
        builder.setStyle(bigTextStyle);
        // This overrides the priority set above. The colour and visibility are overridden the
        // same way, and only the later value counts.
        builder.priority = Notification.PRIORITY_HIGH;
        builder.category = Notification.CATEGORY_REMINDER;
        builder.visibility = Notification.VISIBILITY_PUBLIC;
        // DEFAULT_ALL asks for the default sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_ALL;
        // 显示呼吸灯并在点击后自动取消
        notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        builder.contentIntent = openPendingIntent;
        actions.add(new NotificationAction("\u7a0d\u540e\u63d0\u9192", snoozePending));
        // Both buttons broadcast back to this receiver with the same id, so either one cancels
        // this notification.
        actions.add(new NotificationAction("\u6211\u5df2\u4e86\u89e3", dismissPending));

        try {
            NotificationManagerWrapper managerWrapper = new NotificationManagerWrapper(context);
            Notification built = builder.build();
            NotificationManager manager = managerWrapper.notificationManager;
            BaseBundle extras = built.extras;
            // With the side-channel flag set, the notification goes through the wrapper's queue
            // and anything posted directly under this id is cancelled. Otherwise it is posted
            // normally.
            if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
                managerWrapper.enqueueSideChannel(new SideChannelNotifyTask(context.getPackageName(), notificationId, built));
                manager.cancel(null, notificationId);
                return;
            }
            // A SecurityException thrown while building or posting is swallowed, and then no
            // notification appears.
            manager.notify(null, notificationId, built);
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Builds a broadcast to this receiver that carries the reminder's four extras. FLAG_IMMUTABLE
     * stops the holder from changing them, and FLAG_UPDATE_CURRENT refreshes the extras of an
     * existing pending intent that has the same request code and intent.
     */
    public static PendingIntent buildPendingIntent(Context context, String action, String id, String title, String body, String type, int requestCode) {
        Intent intent = new Intent(context, AcademicReminderReceiver.class);
        intent.setAction(action);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        intent.putExtra("type", type);
        return PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }
}
