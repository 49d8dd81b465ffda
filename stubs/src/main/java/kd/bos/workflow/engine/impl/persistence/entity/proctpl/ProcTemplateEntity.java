// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.proctpl;

/** A process template row of wf_proctemplate; values set are stored and given back. */
@SuppressWarnings("unchecked")
public class ProcTemplateEntity extends kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity {
    private Long id;
    private String number;
    private Object name;
    private Object entity;
    private String entityNumber;
    private Object identification;
    private Object description;
    private Long categoryId;
    private Long orgId;
    private Long parentId;
    private Object level;
    private String processType;
    private Long resourceId;
    private Object bizApp;
    private boolean enable;
    private boolean preset;
    public <R>R getId() { return (R) id; }
    public void setId(Long p0) { this.id = p0; }
    public String getNumber() { return number; }
    public void setNumber(String p0) { this.number = p0; }
    public <R>R getName() { return (R) name; }
    public void setName(Object p0) { this.name = p0; }
    public <R>R getEntity() { return (R) entity; }
    public void setEntity(Object p0) { this.entity = p0; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String p0) { this.entityNumber = p0; }
    public <R>R getIdentification() { return (R) identification; }
    public void setIdentification(Object p0) { this.identification = p0; }
    public <R>R getDescription() { return (R) description; }
    public void setDescription(Object p0) { this.description = p0; }
    public <R>R getCategoryId() { return (R) categoryId; }
    public void setCategoryId(Long p0) { this.categoryId = p0; }
    public <R>R getOrgId() { return (R) orgId; }
    public void setOrgId(Long p0) { this.orgId = p0; }
    public <R>R getParentId() { return (R) parentId; }
    public void setParentId(Long p0) { this.parentId = p0; }
    /** The row's basedata fields category, org and parent (their ids) are the template's categoryId, orgId and parentId. */
    public void setCategory(Long p0) { this.categoryId = p0; }
    public void setOrg(Long p0) { this.orgId = p0; }
    public void setParent(Long p0) { this.parentId = p0; }
    public <R>R getLevel() { return (R) level; }
    public void setLevel(Object p0) { this.level = p0; }
    public String getProcessType() { return processType; }
    public void setProcessType(String p0) { this.processType = p0; }
    public <R>R getResourceId() { return (R) resourceId; }
    public void setResourceId(Long p0) { this.resourceId = p0; }
    public <R>R getBizApp() { return (R) bizApp; }
    public void setBizApp(Object p0) { this.bizApp = p0; }
    public boolean isEnable() { return enable; }
    public void setEnable(boolean p0) { this.enable = p0; }
    public boolean isPreset() { return preset; }
    public void setPreset(boolean p0) { this.preset = p0; }
}
