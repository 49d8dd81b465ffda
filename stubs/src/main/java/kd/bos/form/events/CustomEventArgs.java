// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

/**
 * Keeps the four constructor values as given; the no-argument constructor leaves all four null.
 */
@SuppressWarnings("unchecked")
public class CustomEventArgs {
    private Object source;
    private String key;
    private String eventName;
    private String eventArgs;
    public CustomEventArgs() {
    }
    public CustomEventArgs(Object p0, String p1, String p2, String p3) {
        this.source = p0;
        this.key = p1;
        this.eventName = p2;
        this.eventArgs = p3;
    }
    public String getEventArgs() {
        return eventArgs;
    }
    public String getEventName() {
        return eventName;
    }
    public String getKey() {
        return key;
    }
    public Object getSource() {
        return source;
    }
}
