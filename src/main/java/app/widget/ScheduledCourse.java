package app.widget;

import java.util.Calendar;

public final class ScheduledCourse {
    public Lesson lesson;
    public CoursePeriod meeting;
    public Calendar date;

    /**
     * Uses the lesson's room when the meeting has none. Campus "A" and room "B2" give "A · B2". A
     * room that already contains the campus is shown alone.
     */
    public final String getPlaceText() {
        String normalize = ScheduleStore.normalize(this.meeting.campus);
        String normalize2 = ScheduleStore.normalize(this.meeting.room.isEmpty() ? this.lesson.room : this.meeting.room);
        return normalize.isEmpty() ? normalize2 : (normalize2.isEmpty() || normalize2.contains(normalize)) ? normalize2.isEmpty() ? normalize : normalize2 : normalize + " · " + normalize2;
    }
}
