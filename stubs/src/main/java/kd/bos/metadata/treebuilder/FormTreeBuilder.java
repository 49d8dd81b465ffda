// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.treebuilder;

public class FormTreeBuilder {
    /** The entity's node (id = entity number) with one child per field its metadata knows (id = field key). */
    @SuppressWarnings("unchecked")
    public static <R>R buildDynamicPropertyTree(kd.bos.entity.MainEntityType p0, kd.bos.metadata.treebuilder.PropTreeBuildOption p1) {
        if (p0 == null) {
            return null;
        }
        String name = p0.getName();
        kd.bos.entity.tree.TreeNode root = new kd.bos.entity.tree.TreeNode("", name, name, true);
        for (String field : p0.getFields().keySet()) {
            root.addChild(new kd.bos.entity.tree.TreeNode(name, field, field));
        }
        return (R) root;
    }
}
