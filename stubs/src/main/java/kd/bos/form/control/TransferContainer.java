// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control;

public class TransferContainer extends kd.bos.form.control.Control {
    public <R>R getSelectedData() {
        return null;
    }
    public <R>R setTransferListData(java.util.List<kd.bos.form.transfer.TransferNode> p0, java.util.List<String> p1) {
        return null;
    }
}
