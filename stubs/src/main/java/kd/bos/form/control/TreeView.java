// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class TreeView extends kd.bos.form.control.Control {
    public <R>R addNode(kd.bos.entity.tree.TreeNode p0) {
        nodes.add(p0);
        record("addNode", (Object) p0.getId());
        return null;
    }
    public void addNodes(java.util.List<kd.bos.entity.tree.TreeNode> p0) {
        nodes.addAll(p0);
        record("addNodes", (Object) p0.stream().map(n -> (Object) n.getId()).toArray());
    }
    /**
     * The listener is dropped here, so node checks never reach it, unlike the platform, which
     * registers it.
     */
    public <R>R addTreeNodeCheckListener(Object p0) {
        return null;
    }
    private final java.util.List<Object> treeListeners = new java.util.ArrayList<>();
    private final java.util.List<kd.bos.entity.tree.TreeNode> nodes = new java.util.ArrayList<>();
    private final java.util.List<kd.bos.form.control.events.TreeNodeClickListener> clickListeners = new java.util.ArrayList<>();
    public void addTreeNodeClickListener(kd.bos.form.control.events.TreeNodeClickListener p0) {
        treeListeners.add(p0);
        clickListeners.add(p0);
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
    /** The client expands a node (parent id, node id): the query listeners add its children. */
    public void queryTreeNodeChildren(String p0, String p1) {
        kd.bos.form.control.events.TreeNodeEvent event = new kd.bos.form.control.events.TreeNodeEvent(this, p0, p1);
        // A listener registered for clicks and queries is asked once.
        for (Object listener : new java.util.LinkedHashSet<>(treeListeners)) {
            if (listener instanceof kd.bos.form.control.events.TreeNodeQueryListener) {
                ((kd.bos.form.control.events.TreeNodeQueryListener) listener).queryTreeNodeChildren(event);
            }
        }
    }
    private kd.bos.entity.tree.TreeNode focus;
    public <R>R focusNode(kd.bos.entity.tree.TreeNode p0) {
        focus = p0;
        record("focusNode", p0 == null ? null : (Object) p0.getId());
        return null;
    }
    /** The node with the id among the nodes added (searched through their subtrees). */
    public kd.bos.entity.tree.TreeNode findNode(String id) {
        for (kd.bos.entity.tree.TreeNode node : nodes) {
            kd.bos.entity.tree.TreeNode found = node.getTreeNode(id, Integer.MAX_VALUE);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
    public TreeState getTreeState() {
        TreeState state = new TreeState();
        state.focus = focus;
        return state;
    }
    public <R>R setRootVisible(boolean p0) {
        return null;
    }
    /** The client's node click: the node gets the focus and the click listeners hear of it. */
    public <R>R treeNodeClick(String p0, String p1) {
        kd.bos.entity.tree.TreeNode node = findNode(p1);
        focus = node != null ? node : new kd.bos.entity.tree.TreeNode(p0, p1, null);
        kd.bos.form.control.events.TreeNodeEvent event = new kd.bos.form.control.events.TreeNodeEvent(this, p0, p1);
        for (kd.bos.form.control.events.TreeNodeClickListener listener : new java.util.ArrayList<>(clickListeners)) {
            listener.treeNodeClick(event);
        }
        return null;
    }
    /**
     * The node is not changed in this stub, neither in the added nodes nor on the client, while
     * the platform updates it.
     */
    public <R>R updateNode(kd.bos.entity.tree.TreeNode p0) {
        return null;
    }
    public <R>R updateNodeProps(java.util.List<kd.bos.entity.tree.TreeNodePartialVariables> p0) {
        return null;
    }
    public static class TreeState {
        private kd.bos.entity.tree.TreeNode focus;

        /** The focused node as the client sends it: id, parentid (text, "" for a root the plugin built without a parent), text and whether it has children. */
        public java.util.Map<String, Object> getFocusNode() {
            if (focus == null) {
                return null;
            }
            java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
            map.put("id", focus.getId());
            Object parentId = focus.getParentid();
            map.put("parentid", parentId == null ? "" : parentId);
            map.put("text", focus.getText());
            map.put("isParent", focus.getChildren() != null && !focus.getChildren().isEmpty());
            return map;
        }
        public String getFocusNodeId() {
            return focus == null ? null : focus.getId();
        }
    }
}
