/*
 * Robolectric tests of academic reminders. WidgetHelper.syncAcademicReminders schedules alarms for
 * future plan entries, and firing an alarm posts a notification keyed by the entry's id. That
 * notification's two actions snooze it or dismiss it. Each test sets up a plan with sync() and
 * then fires alarms and sends pending intents through the shadow managers step by step.
 */
package cn.welnoro.qinghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import app.widget.WidgetHelper;

import com.getcapacitor.JSArray;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Reminders from the plan to the alarm, the notification and its two actions. */
public class ReminderTest extends AppTest {
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
    /**
     * Computed once per test instance, so every trigger in a test is one hour after the instance
     * was built.
     */
    private final long inOneHour = System.currentTimeMillis() + 3_600_000;

    /**
     * Returns the number of reminders WidgetHelper reports as scheduled.
     */
    private int sync(String plan) throws Exception {
        return WidgetHelper.syncAcademicReminders(app, new JSArray(plan));
    }

    /** Fires the next alarm and returns the notification it posted. */
    private Notification fire(String id) {
        // Fires the alarm at index 0, not one matched by id, so callers must leave the wanted
        // alarm first in the list.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        idle();
        // Notification ids are the entry id's hashCode with the sign bit cleared, so they are
        // never negative.
        return notifications.getNotification(id.hashCode() & 0x7FFFFFFF);
    }

    @Test
    public void syncSchedulesFutureRemindersAndCancelsTheLastPlan() throws Exception {
        // Four entries give 2: the one with triggerAt 1 is in the past and the bare string is not
        // an object, so both are skipped.
        assertEquals(2, sync("[{id:'a',triggerAt:" + inOneHour + "},{id:'b',triggerAt:" + (inOneHour + 1) + "},{id:'past',triggerAt:1},'text']"));
        assertEquals(2, alarms.getScheduledAlarms().size());
        // A new sync cancels the earlier plan's alarms, leaving only c.
        assertEquals(1, sync("[{id:'c',triggerAt:" + inOneHour + "}]"));
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals("c", shadowOf(left.get(0).operation).getSavedIntent().getStringExtra("id"));
    }

    @Test
    public void alarmShowsTheReminderWithItsActions() throws Exception {
        sync("[{id:'exam-1',title:'高数考试',body:'明天 9:00 在 A101',type:'exam',triggerAt:" + inOneHour + "}]");
        Notification shown = fire("exam-1");
        assertEquals("高数考试", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("明天 9:00 在 A101", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("qinghe_academic_reminders_v1", shown.getChannelId());
        assertEquals("课程与考试提醒", app.getSystemService(NotificationManager.class).getNotificationChannel("qinghe_academic_reminders_v1").getName());
        assertEquals("稍后提醒", shown.actions[0].title);
        assertEquals("我已了解", shown.actions[1].title);
        assertEquals(Notification.CATEGORY_REMINDER, shown.category);
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping the notification opens MainActivity.
        shown.contentIntent.send();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A title of only a space and an empty body fall back to the default title and text.
        sync("[{id:'blank',title:' ',body:'',triggerAt:" + inOneHour + "}]");
        Notification blank = fire("blank");
        assertEquals("青禾提醒", blank.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("请查看课程或考试安排", blank.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void snoozeRemindsAgainInTenMinutes() throws Exception {
        sync("[{id:'class-1',title:'英语',body:'B2 教室',triggerAt:" + inOneHour + "}]");
        Notification shown = fire("class-1");
        // before is read before the snooze is sent, so the new trigger must be ten minutes (600
        // 000 ms) after some moment between before and the check.
        long before = System.currentTimeMillis();
        shown.actions[0].actionIntent.send();
        idle();
        // Snoozing removes the shown notification.
        assertNull(notifications.getNotification("class-1".hashCode() & 0x7FFFFFFF));
        ShadowAlarmManager.ScheduledAlarm again = alarms.getScheduledAlarms().get(0);
        assertTrue(again.getTriggerAtMs() >= before + 600_000 && again.getTriggerAtMs() <= System.currentTimeMillis() + 600_000);
        // The rescheduled alarm carries the same title and body, so the second notification
        // repeats the first.
        assertEquals("英语", shadowOf(again.operation).getSavedIntent().getStringExtra("title"));
        assertEquals("B2 教室", shadowOf(again.operation).getSavedIntent().getStringExtra("body"));
    }

    @Test
    public void acknowledgeOnlyClosesThatNotification() throws Exception {
        sync("[{id:'one',triggerAt:" + inOneHour + "},{id:'two',triggerAt:" + (inOneHour + 1) + "}]");
        // two is fired directly first, so both notifications are up once fire("one") has run.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(1));
        Notification one = fire("one");
        assertEquals(2, notifications.size());
        int alarmsLeft = alarms.getScheduledAlarms().size();
        // Acknowledging cancels only that notification and leaves the alarm count unchanged, so
        // nothing is rescheduled.
        one.actions[1].actionIntent.send();
        idle();
        assertNull(notifications.getNotification("one".hashCode() & 0x7FFFFFFF));
        assertNotNull(notifications.getNotification("two".hashCode() & 0x7FFFFFFF));
        assertEquals(alarmsLeft, alarms.getScheduledAlarms().size());
    }
}
