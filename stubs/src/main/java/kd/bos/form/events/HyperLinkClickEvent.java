// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class HyperLinkClickEvent {
    public <R>R getFieldName() {
        return null;
    }
    public int getRowIndex() {
        return 0;
    }
    public Object getSource() {
        return null;
    }
}
