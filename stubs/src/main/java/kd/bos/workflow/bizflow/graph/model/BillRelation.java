// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bizflow.graph.model;

public class BillRelation {
    public <R>R getBillNo() {
        return null;
    }
    public String getBusinessKey() {
        return null;
    }
    public <R>R getCardData() {
        return null;
    }
    public <R>R getEntityName() {
        return null;
    }
    public String getEntityNumber() {
        return null;
    }
    public <R>R getUniqueKey() {
        return null;
    }
    public boolean isHasCustomRelation() {
        return false;
    }
    public boolean isHasPermission() {
        return false;
    }
    public <R>R setBillNo(String p0) {
        return null;
    }
    public <R>R setBusinessKey(String p0) {
        return null;
    }
    public <R>R setEntityName(String p0) {
        return null;
    }
    public <R>R setEntityNumber(String p0) {
        return null;
    }
    public <R>R setHasCustomRelation(boolean p0) {
        return null;
    }
    public <R>R setHasPermission(boolean p0) {
        return null;
    }
    public <R>R setUniqueKey(String p0, String p1) {
        return null;
    }
}
