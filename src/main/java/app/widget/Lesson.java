/*
 * Holds one course; meetings holds the CoursePeriod entries ScheduleStore.load adds.
 */
package app.widget;

import java.util.ArrayList;

public final class Lesson {
    public String name;
    public String teacher;
    public final ArrayList meetings = new ArrayList();
    public String room;
}
