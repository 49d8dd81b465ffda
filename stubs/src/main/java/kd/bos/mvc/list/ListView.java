// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.mvc.list;

public class ListView extends kd.bos.list.IListView {
    public <R>R getFocusRow() {
        return null;
    }
    public kd.bos.list.AbstractTreeListView getTreeListView() {
        return null;
    }
}
