package app.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * One meeting of a lesson, as ScheduleStore.parseMeeting reads it. day runs from Monday 1 to
 * Sunday 7; an empty weeks list means every week.
 */
public final class CoursePeriod {
    public int day;
    public int startPeriod;
    public int endPeriod;
    public String startTime;
    public String endTime;
    public int startMinute;
    public int endMinute;
    public String campus;
    public String room;
    public String teacher;
    public final List<Integer> weeks = new ArrayList<>();
}
