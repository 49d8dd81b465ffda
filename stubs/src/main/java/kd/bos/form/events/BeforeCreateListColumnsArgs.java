// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class BeforeCreateListColumnsArgs {
    public kd.bos.list.ListColumn getListColumn(String p0) {
        return null;
    }
    public <R>R getListColumns() {
        return null;
    }
    public Object getSource() {
        return null;
    }
}
