// Stand-in for the host platform: a tree node (values set are given back).
package kd.bos.entity.tree;

@SuppressWarnings("unchecked")
public class TreeNode {
    private String parentid;
    private String id;
    private Object text;
    private Object isOpened;
    private java.util.List<kd.bos.entity.tree.TreeNode> children;
    private kd.bos.entity.tree.SuffixIconProps suffixIconProps;

    public TreeNode() {
    }
    public TreeNode(String p0, String p1, String p2) {
        this.parentid = p0;
        this.id = p1;
        this.text = p2;
    }
    public TreeNode(String p0, String p1, String p2, boolean p3) {
        this(p0, p1, p2);
        if (p3) {
            this.children = new java.util.ArrayList<>();
        }
    }
    /** A tree from nested maps: p2 names the id key, p3 the text key, p4 the children key. */
    public static <R>R Parse(String p0, java.util.Map<String,Object> p1, String p2, String p3, String p4) {
        if (p1 == null) {
            return null;
        }
        TreeNode node = new TreeNode(p0, String.valueOf(p1.get(p2)), p1.get(p3) == null ? null : String.valueOf(p1.get(p3)));
        Object items = p1.get(p4);
        if (items instanceof java.util.List) {
            for (Object item : (java.util.List<?>) items) {
                if (item instanceof java.util.Map) {
                    node.addChild((TreeNode) Parse(node.id, (java.util.Map<String, Object>) item, p2, p3, p4));
                }
            }
        }
        return (R) node;
    }
    public <R>R addChild(kd.bos.entity.tree.TreeNode p0) {
        if (children == null) {
            children = new java.util.ArrayList<>();
        }
        children.add(p0);
        return null;
    }
    public java.util.List<kd.bos.entity.tree.TreeNode> getChildren() {
        return children;
    }
    public <R>R getId() {
        return (R) id;
    }
    public <R>R getParentid() {
        return (R) parentid;
    }
    public <R>R getText() {
        return (R) text;
    }
    /** The node with the id in this subtree, looking at most p1 levels down. */
    public kd.bos.entity.tree.TreeNode getTreeNode(String p0, int p1) {
        if (p0 != null && p0.equals(id)) {
            return this;
        }
        if (children == null || p1 <= 0) {
            return null;
        }
        for (TreeNode child : children) {
            TreeNode found = child.getTreeNode(p0, p1 - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
    public <R>R setChildren(Object p0) {
        this.children = (java.util.List<kd.bos.entity.tree.TreeNode>) p0;
        return null;
    }
    public <R>R setId(String p0) {
        this.id = p0;
        return null;
    }
    public <R>R setIsOpened(Object p0) {
        this.isOpened = p0;
        return null;
    }
    public Object getIsOpened() {
        return isOpened;
    }
    public <R>R setParentid(String p0) {
        this.parentid = p0;
        return null;
    }
    public <R>R setSuffixIconProps(kd.bos.entity.tree.SuffixIconProps p0) {
        this.suffixIconProps = p0;
        return null;
    }
    public <R>R setText(Object p0) {
        this.text = p0;
        return null;
    }
}
