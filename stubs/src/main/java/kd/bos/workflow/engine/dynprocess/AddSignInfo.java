// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.dynprocess;

public class AddSignInfo {
    public <R>R getAddSignDealType() {
        return null;
    }
    public <R>R getAddSignType() {
        return null;
    }
    public <R>R getAddSingMsg() {
        return null;
    }
    public <R>R getAllowAddSign() {
        return null;
    }
    public <R>R getNodeNames() {
        return null;
    }
    public java.util.List<Long> getUserIds() {
        return null;
    }
    public <R>R getYzjType() {
        return null;
    }
    public <R>R setAddSignDealType(String p0) {
        return null;
    }
    public <R>R setAddSignType(String p0) {
        return null;
    }
    public <R>R setAddSingMsg(java.util.Map<String,String> p0) {
        return null;
    }
    public <R>R setAllowAddSign(Object p0) {
        return null;
    }
    public <R>R setAllowModifyBillField(boolean p0) {
        return null;
    }
    public <R>R setAttrCopyStrategy(int p0) {
        return null;
    }
    public <R>R setExtProps(java.util.Map<String,Object> p0) {
        return null;
    }
    public <R>R setNodeNames(java.util.List<kd.bos.dataentity.entity.LocaleString> p0) {
        return null;
    }
    public <R>R setUserIds(java.util.List<Long> p0) {
        return null;
    }
    public <R>R setYzjType(String p0) {
        return null;
    }
}
