// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class ITreeModel {
    private String currentNodeId;
    private kd.bos.entity.tree.TreeNode root;
    @SuppressWarnings("unchecked")
    public <R>R getCurrentNodeId() {
        return (R) currentNodeId;
    }
    public kd.bos.entity.tree.TreeNode getRoot() {
        return root;
    }
    public <R>R setCurrentNodeId(String p0) {
        this.currentNodeId = p0;
        return null;
    }
    public <R>R setRoot(kd.bos.entity.tree.TreeNode p0) {
        this.root = p0;
        return null;
    }
    private kd.bos.orm.query.QFilter listFilter;
    public kd.bos.orm.query.QFilter getListFilter() {
        return listFilter;
    }
    public void setListFilter(kd.bos.orm.query.QFilter p0) {
        this.listFilter = p0;
    }
}
