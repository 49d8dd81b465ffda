// Stand-in for the host platform: plain members as the plugins call them (values set are given back).
package kd.bos.list.events;

public class CreateTreeListViewEvent {
    private kd.bos.list.AbstractTreeListView view;

    public <R>R setView(kd.bos.list.AbstractTreeListView p0) {
        this.view = p0;
        return null;
    }
    public kd.bos.list.AbstractTreeListView getView() {
        return view;
    }
}
