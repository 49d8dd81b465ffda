// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.design;

public class ModelEntityImpl extends kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity {
    @SuppressWarnings("unchecked")
    public <R>R getBPMNXMLID() {
        return (R) values.get("BPMNXMLID");
    }
    public void setBPMNXMLID(Long p0) {
        values.put("BPMNXMLID", p0);
    }
    @Override
    public String getEntityNumber() {
        // A model's entity is its entry bill when no entity number was set.
        return (String) (values.get("entityNumber") != null ? values.get("entityNumber") : values.get("entraBill"));
    }
    public void setEntityNumber(String p0) {
        values.put("entityNumber", p0);
    }
    public <R>R getBizApp() {
        return null;
    }
    public <R>R getGraphId() {
        return null;
    }
    @SuppressWarnings("unchecked")
    public Long getId() {
        Object id = values.get("id");
        return id == null ? null : Long.valueOf(id.toString());
    }
    public String getKey() {
        return (String) values.get("key");
    }
    @SuppressWarnings("unchecked")
    public <R>R getOrgUnitId() {
        return (R) values.get("orgUnitId");
    }
    public <R>R getPNGID() {
        return null;
    }
    public <R>R setApplicationId(String p0) {
        values.put("applicationId", p0);
        return null;
    }
    public <R>R setBizApp(String p0) {
        values.put("bizApp", p0);
        return null;
    }
    public <R>R setBusinessId(String p0) {
        values.put("businessId", p0);
        return null;
    }
    public <R>R setCategory(Long p0) {
        values.put("category", p0);
        return null;
    }
    public <R>R setCreateDate(java.util.Date p0) {
        values.put("createDate", p0);
        return null;
    }
    public <R>R setCreatorId(Object p0) {
        values.put("creatorId", p0);
        return null;
    }
    public <R>R setDeploymentId(Object p0) {
        values.put("deploymentId", p0);
        return null;
    }
    public <R>R setDescription(Object p0) {
        values.put("description", p0);
        return null;
    }
    public <R>R setEntraBill(String p0) {
        values.put("entraBill", p0);
        return null;
    }
    public <R>R setEntraBillId(String p0) {
        values.put("entraBillId", p0);
        return null;
    }
    public <R>R setKey(String p0) {
        values.put("key", p0);
        return null;
    }
    public <R>R setModifierId(Object p0) {
        values.put("modifierId", p0);
        return null;
    }
    public <R>R setModifyDate(java.util.Date p0) {
        values.put("modifyDate", p0);
        return null;
    }
    public <R>R setName(Object p0) {
        values.put("name", p0);
        return null;
    }
    public <R>R setOperation(String p0) {
        values.put("operation", p0);
        return null;
    }
    public <R>R setOrgUnitId(Object p0) {
        values.put("orgUnitId", p0);
        return null;
    }
    public <R>R setParentprocid(Object p0) {
        values.put("parentprocid", p0);
        return null;
    }
    public <R>R setPrimarySubprocess(String p0) {
        values.put("primarySubprocess", p0);
        return null;
    }
    public <R>R setType(String p0) {
        values.put("type", p0);
        return null;
    }
    public <R>R setVersion(String p0) {
        values.put("version", p0);
        return null;
    }

    private final java.util.Map<String, Object> values = new java.util.LinkedHashMap<>();
    public void setId(Long p0) {
        values.put("id", p0);
    }
    /** The values set, by property name. */
    public java.util.Map<String, Object> getValues() {
        return values;
    }
    public <R>R setName(String p0) {
        values.put("name", p0);
        return null;
    }
    public <R>R setDescription(String p0) {
        values.put("description", p0);
        return null;
    }
    public <R>R setOrgUnitId(Long p0) {
        values.put("orgUnitId", p0);
        return null;
    }
    @Override
    @SuppressWarnings("unchecked")
    public <R>R getName() {
        return (R) values.get("name");
    }
    /** A model's number is its key. */
    @Override
    public String getNumber() {
        return getKey();
    }
    /** The model's type as set (AuditFlow, BizFlow). */
    @SuppressWarnings("unchecked")
    @Override
    public <R>R getType() {
        return (R) values.get("type");
    }
}
