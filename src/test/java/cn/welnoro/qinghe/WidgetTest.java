/*
 * Robolectric tests of the three home-screen widgets and the ScheduleStore rules behind them.
 * Tests write a schedule JSON into shared preferences for the active account, then place a widget
 * through ShadowAppWidgetManager and read the rendered texts. Dates and weekdays are computed from
 * the current day, so the expected week numbers and day labels track the run date. Later tests
 * cover refresh by a time-zone broadcast and by the updateTimetableWidgets plugin call, the tap
 * intent and ScheduleStore's parsing directly.
 */
package cn.welnoro.qinghe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.widget.CoursePeriod;
import app.widget.ScheduleStore;

import cn.ralbevia.qinghe.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The three widgets, placed and refreshed as the launcher and the system do. */
public class WidgetTest extends AppTest {
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /**
     * Formats today plus the offset as yyyy-MM-dd, the form the stored semester dates use.
     */
    private static String date(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(day.getTime());
    }

    /** Monday 1 to Sunday 7 of the day daysFromToday away. */
    private static int weekday(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // DAY_OF_WEEK runs Sunday 1 to Saturday 7. Adding 5, taking mod 7 and adding 1 maps Monday
        // 2 to 1, Saturday 7 to 6 and Sunday 1 to 7.
        return (day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    /** Stores lessons as updateTimetableWidgets does, in a semester that began 14 days ago. */
    private void store(String semesterStart, String... lessons) {
        // The key is widget_schedule_v1_ plus the active account id. The semester ends 60 days
        // from today, and lessons are joined into the array as given.
        prefs().edit().putString("activeAccountId", "alice").putString("widget_schedule_v1_alice",
            "{version:1,semester:{name:'2026 秋',startDate:'" + semesterStart + "',endDate:'" + date(60) + "'},lessons:["
                + String.join(",", lessons) + "]}").apply();
    }

    /**
     * The lesson-level teacher and room apply when a meeting carries none of its own.
     */
    private static String lesson(String name, String meeting) {
        return "{name:'" + name + "',teacher:'李老师',room:'B2',meetings:[" + meeting + "]}";
    }

    private View place(Class<? extends AppWidgetProvider> provider, int layout) {
        // createWidget runs the provider's update, so the returned view already shows the stored
        // schedule.
        return widgets.getViewFor(widgets.createWidget(provider, layout));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void nextCourseShowsTheRunningOrComingCourse() {
        // A meeting from 00:00 to 23:59 today is running at any time of day. A start 14 days ago
        // puts today in week 3.
        store(date(-14), lesson("高等数学", "{day:" + weekday(0) + ",startPeriod:1,endPeriod:2,startTime:'00:00',endTime:'23:59',campus:'松江',room:'A101',teacher:'王老师'}"));
        View widget = place(NextCourseWidgetProvider.class, R.layout.widget_next_course);
        assertEquals("高等数学", text(widget, R.id.widget_course_name));
        assertEquals("进行中 · 00:00–23:59", text(widget, R.id.widget_course_time));
        assertEquals("王老师 · 松江 · A101", text(widget, R.id.widget_course_location));
        assertEquals("第3周", text(widget, R.id.widget_week));

        // Tomorrow's meeting has no times, so it is described by periods. With no meeting teacher
        // or room, the lesson's own are shown.
        store(date(-14), lesson("线性代数", "{day:" + weekday(1) + ",startPeriod:3,endPeriod:4,weeks:[1,2,3,4]}"));
        widget = place(NextCourseWidgetProvider.class, R.layout.widget_next_course);
        assertEquals("明天 · 第3–4节", text(widget, R.id.widget_course_time));
        assertEquals("李老师 · B2", text(widget, R.id.widget_course_location));
    }

    @Test
    public void todayListsUpToThreeCourses() {
        String today = ",day:" + weekday(0) + "}";
        // Four lessons today, stored out of order. The list sorts them by start and shows three;
        // the summary counts all four. D has no startTime.
        store(date(-14), lesson("C", "{startPeriod:5,startTime:'13:00'" + today), lesson("A", "{startPeriod:1,startTime:'08:00'" + today),
            lesson("D", "{startPeriod:15" + today), lesson("B", "{startPeriod:3,startTime:'10:00'" + today));
        View widget = place(TodayScheduleWidgetProvider.class, R.layout.widget_today_schedule);
        assertEquals("4 门", text(widget, R.id.widget_summary));
        ViewGroup list = widget.findViewById(R.id.widget_course_list);
        assertEquals(3, list.getChildCount());
        assertEquals("08:00", text(list.getChildAt(0), R.id.widget_row_time));
        assertEquals("A", text(list.getChildAt(0), R.id.widget_row_name));
        assertEquals("李老师 · B2", text(list.getChildAt(0), R.id.widget_row_meta));
        assertEquals("C", text(list.getChildAt(2), R.id.widget_row_name));

        // A lesson only tomorrow leaves today empty and hides the list.
        store(date(-14), lesson("A", "{startPeriod:1,day:" + weekday(1) + "}"));
        widget = place(TodayScheduleWidgetProvider.class, R.layout.widget_today_schedule);
        assertEquals("今天没有课程，放松一下吧", text(widget, R.id.widget_empty));
        assertEquals(View.GONE, widget.findViewById(R.id.widget_course_list).getVisibility());
    }

    @Test
    public void weekListsWorkdaysAndBusyWeekendDays() {
        // Monday holds three lessons and Saturday one; T lands on whatever weekday today is.
        store(date(-14), lesson("A", "{day:1,startPeriod:1,endPeriod:2}"), lesson("B", "{day:1,startPeriod:3}"),
            lesson("C", "{day:1,startPeriod:5}"), lesson("S", "{day:6,startPeriod:1}"), lesson("T", "{day:" + weekday(0) + ",startPeriod:9}"));
        View widget = place(WeekScheduleWidgetProvider.class, R.layout.widget_week_schedule);
        ViewGroup list = widget.findViewById(R.id.widget_week_list);
        // Monday to Saturday give six rows. Sunday gets a row only when it has a lesson, which
        // here happens only if today is Sunday.
        assertEquals(weekday(0) == 7 ? 7 : 6, list.getChildCount());
        // Monday's row shows the first two lessons with their period ranges, then a + for the
        // rest.
        assertTrue(text(list.getChildAt(0), R.id.widget_day_courses).startsWith("1–2节 A  ·  3节 B  +"));
        assertTrue(text(list.getChildAt(5), R.id.widget_day_courses).startsWith("1节 S"));
        assertEquals("2026 秋", text(widget, R.id.widget_semester));
        TextView label = list.getChildAt(weekday(0) - 1).findViewById(R.id.widget_day_label);
        assertEquals("今天", label.getText().toString());
        assertEquals(Color.parseColor("#1E684D"), label.getCurrentTextColor());
        // Chooses Tuesday, or Wednesday when today is Tuesday, so the row has no lesson and is not
        // today's.
        int otherDay = weekday(0) == 2 ? 2 : 1;
        assertEquals("暂无课程", text(list.getChildAt(otherDay), R.id.widget_day_courses));

        // A semester starting in 20 days leaves today outside it.
        store(date(20), lesson("A", "{day:1,startPeriod:1}"));
        widget = place(WeekScheduleWidgetProvider.class, R.layout.widget_week_schedule);
        assertEquals("当前日期不在已同步学期内", text(widget, R.id.widget_empty));
    }

    @Test
    public void widgetsAskToSignInOrSyncAndTakeTheThemeColours() {
        View next = place(NextCourseWidgetProvider.class, R.layout.widget_next_course);
        View today = place(TodayScheduleWidgetProvider.class, R.layout.widget_today_schedule);
        View week = place(WeekScheduleWidgetProvider.class, R.layout.widget_week_schedule);
        for (View widget : Arrays.asList(next, today, week)) {
            // With no stored account, each widget asks the user to sign in.
            assertEquals("登录青禾后显示课表", text(widget, R.id.widget_empty));
        }
        // A schedule of just {version:1} counts as signed in but not yet synced.
        prefs().edit().putString("activeAccountId", "alice").putString("widget_schedule_v1_alice", "{version:1}")
            .putString("splashPrimary", "#AA0000").putBoolean("splashDark", true).apply();
        next = place(NextCourseWidgetProvider.class, R.layout.widget_next_course);
        today = place(TodayScheduleWidgetProvider.class, R.layout.widget_today_schedule);
        assertEquals("前往青禾同步课表", text(next, R.id.widget_empty));
        assertEquals("前往青禾同步课表", text(today, R.id.widget_empty));
        // The next-course title takes the stored primary colour. The today title takes the
        // dark-theme ink #F2F7F4.
        assertEquals(Color.parseColor("#AA0000"), ((TextView) next.findViewById(R.id.widget_title)).getCurrentTextColor());
        assertEquals(Color.parseColor("#F2F7F4"), ((TextView) today.findViewById(R.id.widget_title)).getCurrentTextColor());
    }

    @Test
    public void timeChangesAndThePluginRefreshAllWidgets() throws Exception {
        int next = widgets.createWidget(NextCourseWidgetProvider.class, R.layout.widget_next_course);
        int today = widgets.createWidget(TodayScheduleWidgetProvider.class, R.layout.widget_today_schedule);
        int week = widgets.createWidget(WeekScheduleWidgetProvider.class, R.layout.widget_week_schedule);
        store(date(-14), lesson("A", "{day:" + weekday(1) + ",startPeriod:1}"));
        // The time-zone broadcast alone refreshes all three widgets placed before the schedule was
        // stored.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        idle();
        assertEquals("A", text(widgets.getViewFor(next), R.id.widget_course_name));
        assertEquals("今天没有课程，放松一下吧", text(widgets.getViewFor(today), R.id.widget_empty));
        assertEquals("第3周", text(widgets.getViewFor(week), R.id.widget_week));

        start();
        ShadowAppWidgetManager activityWidgets = shadowOf(AppWidgetManager.getInstance(activity));
        next = activityWidgets.createWidget(NextCourseWidgetProvider.class, R.layout.widget_next_course);
        // The JSON is passed as a quoted string. The plugin stores it for the account and
        // refreshes widgets created through the activity's context.
        data("updateTimetableWidgets", "{accountId:'alice',json:" + JSONObject.quote("{\"version\":1,\"semester\":{},\"lessons\":["
            + new JSONObject(lesson("B", "{day:" + weekday(1) + ",startPeriod:1}")) + "]}") + "}");
        assertEquals("B", text(activityWidgets.getViewFor(next), R.id.widget_course_name));
    }

    @Test
    public void tappingAWidgetOpensTheSchedule() {
        View widget = place(TodayScheduleWidgetProvider.class, R.layout.widget_today_schedule);
        // Tapping the root starts MainActivity with the schedule deep link and an action string
        // specific to this widget.
        widget.findViewById(R.id.widget_root).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("schedule", opened.getStringExtra("qingheOpenView"));
        assertEquals("cn.ralbevia.qinghe.OPEN_SCHEDULE_WIDGET.102", opened.getAction());
    }

    @Test
    public void scheduleRulesBehindTheWidgets() throws Exception {
        // The semester starts Wednesday 3 Sep 2025, so week 1 begins Monday 1 Sep and Sunday 14
        // Sep ends week 2. 15 Sep lies past the week holding the 10 Sep end, and 31 Aug lies
        // before the start, so both give -1.
        Calendar wednesday = ScheduleStore.parseDate("2025-09-03");
        // weeks [2,0] keeps only 2, and 08:05 becomes minute 485. The end of 25:00 is out of
        // range, so it falls back to 530, 45 minutes after the start.
        CoursePeriod monday = ScheduleStore.parseMeeting(new JSONObject("{day:1,startPeriod:3,startTime:'08:05',endTime:'25:00',weeks:[2,0]}"));
        app.widget.Lesson lesson = new app.widget.Lesson();
        lesson.meetings.add(monday);
        ScheduleStore store = new ScheduleStore(3, "", wednesday, ScheduleStore.parseDate("2025-09-10"), Arrays.asList(lesson));
        assertEquals(1, store.weekNumber(ScheduleStore.parseDate("2025-09-01")));
        assertEquals(2, store.weekNumber(ScheduleStore.parseDate("2025-09-14")));
        assertEquals(-1, store.weekNumber(ScheduleStore.parseDate("2025-08-31")));
        assertEquals(-1, store.weekNumber(ScheduleStore.parseDate("2025-09-15")));
        // 1 Sep is in week 1, which the meeting skips; 8 Sep is in week 2, so the lesson appears.
        assertTrue(store.coursesOn(ScheduleStore.parseDate("2025-09-01")).isEmpty());
        assertEquals(1, store.coursesOn(ScheduleStore.parseDate("2025-09-08")).size());
        assertEquals(485, monday.startMinute);
        assertEquals(530, monday.endMinute);
        assertEquals(Arrays.asList(2), monday.weeks);
        // With no times, period 3 yields minute 180, and the end is 45 minutes later at 225.
        CoursePeriod bare = ScheduleStore.parseMeeting(new JSONObject("{startPeriod:3}"));
        assertEquals(180, bare.startMinute);
        assertEquals(225, bare.endMinute);
        // An impossible date and a blank string parse to null rather than rolling over.
        assertNull(ScheduleStore.parseDate("2025-02-30"));
        assertNull(ScheduleStore.parseDate(" "));

        // Day 8 lies outside 1–7, so that whole lesson is dropped. The day-0 meeting is dropped
        // from Kept, leaving one meeting.
        store(date(-14), lesson("Dropped", "{day:8,startPeriod:1}"), lesson("Kept", "{day:2,startPeriod:1},{day:0}"));
        ScheduleStore loaded = ScheduleStore.load(app);
        assertEquals(1, loaded.courses.size());
        assertEquals(1, ((app.widget.Lesson) loaded.courses.get(0)).meetings.size());
    }
}
