// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.design;

public class ModelEntityImpl extends kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity {
    public <R>R getBPMNXMLID() {
        return null;
    }
    public <R>R getBizApp() {
        return null;
    }
    public <R>R getGraphId() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public String getKey() {
        return null;
    }
    public <R>R getOrgUnitId() {
        return null;
    }
    public <R>R getPNGID() {
        return null;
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
    public <R>R setCategory(Long p0) {
        return null;
    }
    public <R>R setCreateDate(java.util.Date p0) {
        return null;
    }
    public <R>R setCreatorId(Object p0) {
        return null;
    }
    public <R>R setDeploymentId(Object p0) {
        return null;
    }
    public <R>R setDescription(Object p0) {
        return null;
    }
    public <R>R setEntraBill(String p0) {
        return null;
    }
    public <R>R setEntraBillId(String p0) {
        return null;
    }
    public <R>R setKey(String p0) {
        return null;
    }
    public <R>R setModifierId(Object p0) {
        return null;
    }
    public <R>R setModifyDate(java.util.Date p0) {
        return null;
    }
    public <R>R setName(Object p0) {
        return null;
    }
    public <R>R setOperation(String p0) {
        return null;
    }
    public <R>R setOrgUnitId(Object p0) {
        return null;
    }
    public <R>R setParentprocid(Object p0) {
        return null;
    }
    public <R>R setPrimarySubprocess(String p0) {
        return null;
    }
    public <R>R setType(String p0) {
        return null;
    }
    public <R>R setVersion(String p0) {
        return null;
    }
}
