// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util.workCalendar;

public class WorkCalendarUtil {
    public static boolean getIsHavingWorkCalendarForGroup() {
        return false;
    }
}
