// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.dynprocess;

/**
 * Hands back each value unchanged from its matching getter once it is set, and every setter
 * returns null. The generic getters cast the stored field to the type the caller expects, so a
 * wrong type fails with a ClassCastException where the result is used.
 */
@SuppressWarnings("unchecked")
public class AddSignInfo {
    private String addSignDealType;
    private String addSignType;
    private java.util.Map<String, String> addSingMsg;
    private Object allowAddSign;
    private boolean allowModifyBillField;
    private int attrCopyStrategy;
    private java.util.Map<String, Object> extProps;
    private java.util.List<kd.bos.dataentity.entity.LocaleString> nodeNames;
    private java.util.List<Long> userIds;
    private String yzjType;
    public <R>R getAddSignDealType() {
        return (R) addSignDealType;
    }
    public <R>R getAddSignType() {
        return (R) addSignType;
    }
    public <R>R getAddSingMsg() {
        return (R) addSingMsg;
    }
    public <R>R getAllowAddSign() {
        return (R) allowAddSign;
    }
    public <R>R getNodeNames() {
        return (R) nodeNames;
    }
    public java.util.List<Long> getUserIds() {
        return userIds;
    }
    public <R>R getYzjType() {
        return (R) yzjType;
    }
    public <R>R setAddSignDealType(String p0) {
        this.addSignDealType = p0;
        return null;
    }
    public <R>R setAddSignType(String p0) {
        this.addSignType = p0;
        return null;
    }
    public <R>R setAddSingMsg(java.util.Map<String,String> p0) {
        this.addSingMsg = p0;
        return null;
    }
    public <R>R setAllowAddSign(Object p0) {
        this.allowAddSign = p0;
        return null;
    }
    public <R>R setAllowModifyBillField(boolean p0) {
        this.allowModifyBillField = p0;
        return null;
    }
    public <R>R setAttrCopyStrategy(int p0) {
        this.attrCopyStrategy = p0;
        return null;
    }
    public <R>R setExtProps(java.util.Map<String,Object> p0) {
        this.extProps = p0;
        return null;
    }
    public <R>R setNodeNames(java.util.List<kd.bos.dataentity.entity.LocaleString> p0) {
        this.nodeNames = p0;
        return null;
    }
    public <R>R setUserIds(java.util.List<Long> p0) {
        this.userIds = p0;
        return null;
    }
    public <R>R setYzjType(String p0) {
        this.yzjType = p0;
        return null;
    }
    public boolean isAllowModifyBillField() {
        return allowModifyBillField;
    }
    public int getAttrCopyStrategy() {
        return attrCopyStrategy;
    }
    public java.util.Map<String, Object> getExtProps() {
        return extProps;
    }
}
