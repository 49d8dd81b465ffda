// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.event;

public class EventTypeConstants {
    public static String TYPE_AFTERHandleTask = "type_afterhandletask";
}
