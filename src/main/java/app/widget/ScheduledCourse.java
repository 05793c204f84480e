/*
 * Pairs a lesson and one of its meetings with a date, as coursesOn returns them, and builds the
 * place and teacher text, preferring meeting values over lesson values.
 */
package app.widget;

import java.util.Calendar;

public final class ScheduledCourse {
    public Lesson course;
    public CoursePeriod period;
    public Calendar date;

    public final String getPlaceText() {
        String campus = ScheduleStore.normalize(this.period.campus);
        String room = ScheduleStore.normalize(this.period.room.isEmpty() ? this.course.room : this.period.room);
        // With no campus the room is shown. With no room the campus is shown. A room that already
        // contains the campus name is shown alone. Otherwise the text is campus, then " · ", then
        // room.
        return campus.isEmpty() ? room : (room.isEmpty() || room.contains(campus)) ? room.isEmpty() ? campus : room : campus + " · " + room;
    }

    /**
     * The meeting's teacher, else the lesson's, as getPlaceText falls back for the room.
     */
    public final String teacher() {
        return this.period.teacher.isEmpty() ? this.course.teacher : this.period.teacher;
    }
}
