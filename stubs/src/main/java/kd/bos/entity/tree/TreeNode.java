// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.tree;

public class TreeNode {
    public TreeNode() {
    }
    public TreeNode(String p0, String p1, String p2) {
    }
    public TreeNode(String p0, String p1, String p2, boolean p3) {
    }
    public static <R>R Parse(String p0, java.util.Map<String,Object> p1, String p2, String p3, String p4) {
        return null;
    }
    public <R>R addChild(kd.bos.entity.tree.TreeNode p0) {
        return null;
    }
    public java.util.List<kd.bos.entity.tree.TreeNode> getChildren() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getParentid() {
        return null;
    }
    public <R>R getText() {
        return null;
    }
    public kd.bos.entity.tree.TreeNode getTreeNode(String p0, int p1) {
        return null;
    }
    public <R>R setChildren(Object p0) {
        return null;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setIsOpened(Object p0) {
        return null;
    }
    public <R>R setParentid(String p0) {
        return null;
    }
    public <R>R setSuffixIconProps(kd.bos.entity.tree.SuffixIconProps p0) {
        return null;
    }
    public <R>R setText(Object p0) {
        return null;
    }
}
