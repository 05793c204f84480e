/*
 * Sort key for coursesOn: the meeting's start minute.
 */
package app.widget;

import java.util.function.ToIntFunction;

public final class StartMinuteKey implements ToIntFunction {
    @Override
    public final int applyAsInt(Object obj) {
        return ((ScheduledCourse) obj).period.startMinute;
    }
}
