// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.design;

public class ModelEntity extends kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity {
    public <R>R getBPMNXMLID() {
        return null;
    }
    public <R>R getBizApp() {
        return null;
    }
    public <R>R getBusinessId() {
        return null;
    }
    public String getEntityNumber() {
        return null;
    }
    public Long getId() {
        return null;
    }
    public String getKey() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getOrgUnitId() {
        return null;
    }
    public <R>R getTemplateId() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
    public <R>R getVersion() {
        return null;
    }
    public boolean isDiscard() {
        return false;
    }
    public <R>R setApplicationId(String p0) {
        return null;
    }
    public <R>R setBizApp(String p0) {
        return null;
    }
    public <R>R setBusinessId(String p0) {
        return null;
    }
    public <R>R setDescription(String p0) {
        return null;
    }
    public <R>R setEntraBill(String p0) {
        return null;
    }
    public <R>R setEntraBillId(String p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setOrgUnitId(Long p0) {
        return null;
    }
}
