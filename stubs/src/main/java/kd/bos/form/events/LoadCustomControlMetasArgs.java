// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class LoadCustomControlMetasArgs {
    public <R>R getItems() {
        return null;
    }
    public Object getSource() {
        return null;
    }
}
