// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.pojo;

public class TransferLogItem {
    public <R>R getTransferOwnerAvatar() {
        return null;
    }
    public <R>R getTransferOwnerName() {
        return null;
    }
    public java.util.Date getTransferTime() {
        return null;
    }
    public <R>R setMessage(String p0) {
        return null;
    }
    public <R>R setTransferOwnerAvatar(String p0) {
        return null;
    }
    public <R>R setTransferOwnerName(Object p0) {
        return null;
    }
    public <R>R setTransferReceiveAvatar(String p0) {
        return null;
    }
    public <R>R setTransferReceiveName(Object p0) {
        return null;
    }
    public <R>R setTransferTime(String p0) {
        return null;
    }
}
