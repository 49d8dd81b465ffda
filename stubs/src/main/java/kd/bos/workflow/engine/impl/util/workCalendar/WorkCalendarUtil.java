// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util.workCalendar;

public class WorkCalendarUtil {
    public static <R>R getIsHavingWorkCalendarForGroup() {
        return null;
    }
}
