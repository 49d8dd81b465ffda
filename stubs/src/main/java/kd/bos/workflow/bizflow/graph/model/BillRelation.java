// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bizflow.graph.model;

@SuppressWarnings("unchecked")
public class BillRelation {
    private String billNo;
    private String businessKey;
    private String entityName;
    private String entityNumber;
    private String uniqueKey;
    private boolean hasCustomRelation;
    private boolean hasPermission;
    private final BillCardData cardData = new BillCardData();
    public <R>R getBillNo() {
        return (R) billNo;
    }
    public String getBusinessKey() {
        return businessKey;
    }
    public <R>R getCardData() {
        return (R) cardData;
    }
    public <R>R getEntityName() {
        return (R) entityName;
    }
    public String getEntityNumber() {
        return entityNumber;
    }
    public <R>R getUniqueKey() {
        return (R) uniqueKey;
    }
    public boolean isHasCustomRelation() {
        return hasCustomRelation;
    }
    public boolean isHasPermission() {
        return hasPermission;
    }
    public <R>R setBillNo(String p0) {
        this.billNo = p0;
        return null;
    }
    public <R>R setBusinessKey(String p0) {
        this.businessKey = p0;
        return null;
    }
    public <R>R setEntityName(String p0) {
        this.entityName = p0;
        return null;
    }
    public <R>R setEntityNumber(String p0) {
        this.entityNumber = p0;
        return null;
    }
    public <R>R setHasCustomRelation(boolean p0) {
        this.hasCustomRelation = p0;
        return null;
    }
    public <R>R setHasPermission(boolean p0) {
        this.hasPermission = p0;
        return null;
    }
    /** The key "entityNumber_billId", as BizFlowGraphUtil.getUniqueKey builds it. */
    public <R>R setUniqueKey(String p0, String p1) {
        this.uniqueKey = kd.bos.workflow.bizflow.graph.util.BizFlowGraphUtil.getUniqueKey(p0, p1);
        return null;
    }
}
