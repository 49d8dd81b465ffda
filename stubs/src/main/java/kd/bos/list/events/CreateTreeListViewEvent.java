// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.events;

public class CreateTreeListViewEvent {
    public <R>R setView(kd.bos.list.AbstractTreeListView p0) {
        return null;
    }
}
