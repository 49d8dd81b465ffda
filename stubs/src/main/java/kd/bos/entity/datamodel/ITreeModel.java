// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

public class ITreeModel {
    public <R>R getCurrentNodeId() {
        return null;
    }
    public kd.bos.entity.tree.TreeNode getRoot() {
        return null;
    }
    public <R>R setCurrentNodeId(String p0) {
        return null;
    }
    public <R>R setRoot(kd.bos.entity.tree.TreeNode p0) {
        return null;
    }
}
