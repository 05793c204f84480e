/*
 * Reads the active account's schedule JSON from shared preferences and turns it into Lesson
 * objects with CoursePeriod meetings, plus the semester name and dates. load picks the account,
 * reads its key, and uses parseMeeting, parseMinutes and parseDate for the parts. Any failure
 * gives an empty store with a mode code instead of an exception. coursesOn then uses weekNumber to
 * find which meetings fall on a date and sorts them by start minute with StartMinuteKey. All dates
 * are moved to noon by startOfDay, so whole-day and whole-week divisions round correctly across
 * DST shifts.
 */
package app.widget;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Schedule snapshot for the active account, read from shared preferences; courses holds Lesson
 * items.
 */
public final class ScheduleStore {
    /**
     * Only lessons with a non-empty name and at least one meeting on day 1 to 7 are kept; in modes
     * 1 and 2 the list is Collections.emptyList().
     */
    public final List courses;
    public final String semesterName;
    // 1 = no valid account, 2 = no or unreadable schedule, 3 = loaded
    public final int mode;
    /**
     * Both dates are noon-normalized, or null when missing or unparseable.
     */
    public final Calendar startDate;
    public final Calendar endDate;

    public ScheduleStore(int mode, String semesterName, Calendar startDate, Calendar endDate, List courses) {
        this.mode = mode;
        this.semesterName = semesterName;
        this.startDate = startDate;
        this.endDate = endDate;
        this.courses = courses;
    }

    /**
     * A null value becomes "" and runs of whitespace collapse to one space, e.g. " Room\t 101 "
     * becomes "Room 101".
     */
    public static String normalize(String value) {
        return value == null ? "" : value.trim().replaceAll("\\s+", " ");
    }

    // Same calendar day at 12:00, so day differences round cleanly across DST changes
    public static Calendar startOfDay(Calendar value) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(value.get(Calendar.YEAR), value.get(Calendar.MONTH), value.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * The day difference from today comes from noon times, so a 23- or 25-hour DST day still
     * rounds to 1. Difference 0 and 1 get their own labels. Every other date, past ones included,
     * gets a weekday label at index (DAY_OF_WEEK + 5) % 7, so Monday (2) maps to 0 and Sunday (1)
     * maps to 6.
     */
    public static String dayLabel(Calendar date) {
        Calendar today = startOfDay(Calendar.getInstance());
        int difference = (int) Math.round((double) (startOfDay(date).getTimeInMillis() - startOfDay(today).getTimeInMillis()) / 86400000.0);
        if (difference == 0) return "今天";
        if (difference == 1) return "明天";
        String[] labels = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        return labels[(date.get(Calendar.DAY_OF_WEEK) + 5) % 7];
    }

    /**
     * An account id that fails the pattern gives mode 1. An empty stored value gives mode 2. Any
     * JSON error or a missing semester object also gives mode 2, so a partly parsed schedule is
     * never returned.
     */
    public static ScheduleStore load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("campusflow", Context.MODE_PRIVATE);
        String accountIdValue = preferences.getString("activeAccountId", "");
        if (!accountIdValue.matches("[A-Za-z0-9_-]{1,128}")) {
            return new ScheduleStore(1, "", null, null, Collections.emptyList());
        }
        String value = preferences.getString("widget_schedule_v1_" + accountIdValue, "");
        if (value.isEmpty()) return new ScheduleStore(2, "", null, null, Collections.emptyList());
        try {
            JSONObject box = new JSONObject(value);
            JSONObject semester = box.optJSONObject("semester");
            // Thrown only to reach the catch below, which returns mode 2.
            if (semester == null) throw new IllegalArgumentException("semester missing");
            ArrayList lessons = new ArrayList();
            JSONArray lessonArray = box.optJSONArray("lessons");
            if (lessonArray != null) for (int index = 0; index < lessonArray.length(); index++) {
                JSONObject item = lessonArray.optJSONObject(index);
                if (item == null) continue;
                Lesson lesson = new Lesson();
                lesson.name = normalize(item.optString("name"));
                lesson.teacher = normalize(item.optString("teacher"));
                lesson.room = normalize(item.optString("room"));
                JSONArray meetingsArray = item.optJSONArray("meetings");
                if (meetingsArray != null) for (int scan = 0; scan < meetingsArray.length(); scan++) {
                    JSONObject meetingObject = meetingsArray.optJSONObject(scan);
                    if (meetingObject != null) {
                        CoursePeriod meeting = parseMeeting(meetingObject);
                        // A missing day defaults to 0 and is dropped here along with any other day
                        // outside 1 to 7.
                        if (meeting.day >= 1 && meeting.day <= 7) lesson.meetings.add(meeting);
                    }
                }
                if (!lesson.name.isEmpty() && !lesson.meetings.isEmpty()) lessons.add(lesson);
            }
            // Bad or absent semester dates become null but still load as mode 3; weekNumber then
            // treats every date as week 1 when startDate is null.
            return new ScheduleStore(3, normalize(semester.optString("name")), parseDate(semester.optString("startDate")), parseDate(semester.optString("endDate")), lessons);
        } catch (Exception ignored) {
            return new ScheduleStore(2, "", null, null, Collections.emptyList());
        }
    }

    // Parses "HH:mm" into minutes of the day, or returns the fallback
    public static int parseMinutes(int fallback, String value) {
        String[] parts = value.split(":");
        if (parts.length == 2) try {
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            // For example "07:05" gives 425, while "24:00" is out of range and returns the
            // fallback.
            if (hour >= 0 && hour <= 23 && minute >= 0 && minute <= 59) return hour * 60 + minute;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
        return fallback;
    }

    /**
     * Non-lenient parsing rejects impossible fields such as month 13 instead of rolling them over.
     * The raw value is parsed, not the normalized one.
     */
    public static Calendar parseDate(String value) {
        if (normalize(value).isEmpty()) return null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            format.setLenient(false);
            Date date = format.parse(value);
            if (date == null) return null;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return startOfDay(calendar);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Missing fields fall back in a chain: endPeriod defaults to startPeriod, startMinute to
     * startPeriod * 60 (period 3 gives 180), and endMinute to startMinute + 45 (180 gives 225).
     * Weeks that are zero, negative or not numbers are skipped, and an empty week list means every
     * week.
     */
    public static CoursePeriod parseMeeting(JSONObject value) {
        CoursePeriod meeting = new CoursePeriod();
        meeting.day = value.optInt("day", 0);
        meeting.startPeriod = value.optInt("startPeriod", 0);
        meeting.endPeriod = value.optInt("endPeriod", meeting.startPeriod);
        meeting.startTime = normalize(value.optString("startTime"));
        meeting.endTime = normalize(value.optString("endTime"));
        meeting.startMinute = parseMinutes(meeting.startPeriod * 60, meeting.startTime);
        meeting.endMinute = parseMinutes(meeting.startMinute + 45, meeting.endTime);
        meeting.campus = normalize(value.optString("campus"));
        meeting.room = normalize(value.optString("room"));
        meeting.teacher = normalize(value.optString("teacher"));
        JSONArray weeks = value.optJSONArray("weeks");
        if (weeks != null) for (int index = 0; index < weeks.length(); index++) {
            int week = weeks.optInt(index, 0);
            if (week > 0) meeting.weeks.add(week);
        }
        return meeting;
    }

    /**
     * Dates outside the semester (week -1) give an empty list. The day conversion maps Monday (2)
     * to 1 and Sunday (1) to 7, matching the 1 to 7 range load keeps. Each occurrence carries the
     * date at noon, and ArrayList.sort is stable, so meetings with equal start minutes keep lesson
     * order.
     */
    public final List<ScheduledCourse> coursesOn(Calendar date) {
        int week = weekNumber(date);
        if (week < 1) return Collections.emptyList();
        int day = ((date.get(Calendar.DAY_OF_WEEK) + 5) % 7) + 1;
        ArrayList output = new ArrayList();
        for (Iterator iterator = courses.iterator(); iterator.hasNext(); ) {
            Lesson lesson = (Lesson) iterator.next();
            for (Iterator meetings = lesson.meetings.iterator(); meetings.hasNext(); ) {
                CoursePeriod meeting = (CoursePeriod) meetings.next();
                // An empty week list means the meeting takes place every week
                if (meeting.day != day || (!meeting.weeks.isEmpty() && !meeting.weeks.contains(week))) continue;
                ScheduledCourse occurrence = new ScheduledCourse();
                occurrence.course = lesson;
                occurrence.period = meeting;
                occurrence.date = startOfDay(date);
                output.add(occurrence);
            }
        }
        output.sort(Comparator.comparingInt(new StartMinuteKey()));
        return output;
    }

    // 1-based week number counted from the Monday of the semester start, or -1 outside the semester
    public final int weekNumber(Calendar date) {
        // With no start date, every date counts as week 1.
        if (startDate == null) return 1;
        Calendar target = startOfDay(date);
        // Both dates step back to their Monday; the offset (DAY_OF_WEEK + 5) % 7 is 0 for Monday
        // and 6 for Sunday. For example, a Wednesday start and the Tuesday eight days later have
        // Mondays seven days apart, which gives week 2.
        target.add(Calendar.DAY_OF_MONTH, -((target.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        Calendar start = startOfDay(startDate);
        start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        // The end check compares the target week's Monday, so later days in the week that contains
        // endDate still count as in the semester.
        if (endDate != null && target.after(startOfDay(endDate))) return -1;
        int week = (int) Math.round((double) (target.getTimeInMillis() - start.getTimeInMillis()) / 604800000.0) + 1;
        return week > 0 ? week : -1;
    }
}
