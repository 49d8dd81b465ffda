// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class SearchEnterEvent extends java.util.EventObject {
    private final String text;
    public SearchEnterEvent(Object source, String text) {
        super(source);
        this.text = text;
    }
    public String getText() {
        return text;
    }
}
