// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.design;

/** A process category: values set are kept (a wf_processcategory row of the store goes through the setters of the same name). */
@SuppressWarnings("unchecked")
public class ProcessCategoryEntity extends kd.bos.workflow.engine.impl.persistence.entity.Entity {
    private String applicationId;
    private String name;
    private Long parentId;
    private boolean leaf;
    private String number;
    private Object description;
    public String getApplicationId() {
        return applicationId;
    }
    public void setApplicationId(String p0) {
        this.applicationId = p0;
    }
    public <R>R getName() {
        return (R) name;
    }
    public void setName(String p0) {
        this.name = p0;
    }
    public <R>R getParentId() {
        return (R) parentId;
    }
    public boolean isLeaf() {
        return leaf;
    }
    public <R>R setDescription(String p0) {
        this.description = p0;
        return null;
    }
    public <R>R setILocaleStringDescription(kd.bos.dataentity.entity.ILocaleString p0) {
        this.description = p0;
        return null;
    }
    public <R>R setILocaleStringName(kd.bos.dataentity.entity.ILocaleString p0) {
        this.name = p0 == null ? null : p0.getLocaleValue();
        return null;
    }
    public <R>R setLeaf(Boolean p0) {
        this.leaf = Boolean.TRUE.equals(p0);
        return null;
    }
    public <R>R setNumber(String p0) {
        this.number = p0;
        return null;
    }
    public <R>R setParentId(Long p0) {
        this.parentId = p0;
        return null;
    }
}
