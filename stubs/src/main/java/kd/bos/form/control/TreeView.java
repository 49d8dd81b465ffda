// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class TreeView extends kd.bos.form.control.Control {
    public <R>R addNode(kd.bos.entity.tree.TreeNode p0) {
        return null;
    }
    public void addNodes(java.util.List<kd.bos.entity.tree.TreeNode> p0) {
        nodes.addAll(p0);
    }
    public <R>R addTreeNodeCheckListener(Object p0) {
        return null;
    }
    private final java.util.List<Object> treeListeners = new java.util.ArrayList<>();
    private final java.util.List<kd.bos.entity.tree.TreeNode> nodes = new java.util.ArrayList<>();
    public void addTreeNodeClickListener(kd.bos.form.control.events.TreeNodeClickListener p0) {
        treeListeners.add(p0);
    }
    public java.util.List<Object> getTreeListeners() {
        return treeListeners;
    }
    public void addTreeNodeQueryListener(kd.bos.form.control.events.TreeNodeQueryListener p0) {
        treeListeners.add(p0);
    }
    public void deleteAllNodes() {
        nodes.clear();
    }
    public void queryTreeNodeChildren(String p0, String p1) {
    }
    public <R>R focusNode(kd.bos.entity.tree.TreeNode p0) {
        return null;
    }
    public TreeState getTreeState() {
        return null;
    }
    public <R>R setRootVisible(boolean p0) {
        return null;
    }
    public <R>R treeNodeClick(String p0, String p1) {
        return null;
    }
    public <R>R updateNode(kd.bos.entity.tree.TreeNode p0) {
        return null;
    }
    public <R>R updateNodeProps(java.util.List<kd.bos.entity.tree.TreeNodePartialVariables> p0) {
        return null;
    }
    public static class TreeState {
        public java.util.Map<String, Object> getFocusNode() {
            return null;
        }
        public String getFocusNodeId() {
            return null;
        }
    }
}
