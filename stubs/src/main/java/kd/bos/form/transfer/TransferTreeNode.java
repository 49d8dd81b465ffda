// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.transfer;

public class TransferTreeNode extends kd.bos.form.transfer.TransferNode {
    public TransferTreeNode() {
    }
    public TransferTreeNode(String p0, String p1, boolean p2) {
    }
    public <R>R addChild(kd.bos.form.transfer.TransferTreeNode p0) {
        return null;
    }
    public <R>R setIsOpened(Boolean p0) {
        return null;
    }
}
