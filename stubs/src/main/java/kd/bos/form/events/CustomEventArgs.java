// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class CustomEventArgs {
    public CustomEventArgs() {
    }
    public CustomEventArgs(Object p0, String p1, String p2, String p3) {
    }
    public String getEventArgs() {
        return null;
    }
    public String getEventName() {
        return null;
    }
    public String getKey() {
        return null;
    }
    public Object getSource() {
        return null;
    }
}
