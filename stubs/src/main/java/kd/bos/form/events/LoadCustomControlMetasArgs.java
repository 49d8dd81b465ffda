// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class LoadCustomControlMetasArgs {
    private final java.util.List<java.util.Map<String, Object>> items = new java.util.ArrayList<>();
    public java.util.List<java.util.Map<String, Object>> getItems() {
        return items;
    }
    /** The show parameter of the form being opened. */
    private Object source;
    public Object getSource() {
        return source;
    }
}
