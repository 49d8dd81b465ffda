// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.transfer;

/** A node of a transfer container's tree: key, text and children. */
public class TransferTreeNode extends kd.bos.form.transfer.TransferNode {
    private String id;
    private String text;
    private boolean parent;
    private Boolean opened;
    private final java.util.List<TransferTreeNode> children = new java.util.ArrayList<>();
    public TransferTreeNode() {
    }
    public TransferTreeNode(String p0, String p1, boolean p2) {
        this.id = p0;
        this.text = p1;
        this.parent = p2;
    }
    public void addChild(kd.bos.form.transfer.TransferTreeNode p0) {
        children.add(p0);
    }
    public void setIsOpened(Boolean p0) {
        this.opened = p0;
    }
    public String getId() {
        return id;
    }
    public String getText() {
        return text;
    }
    public java.util.List<TransferTreeNode> getChildren() {
        return children;
    }
}
