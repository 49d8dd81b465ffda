// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.design;

public class ProcessCategoryEntity extends kd.bos.workflow.engine.impl.persistence.entity.Entity {
    private String applicationId;
    private String number;
    private String description;
    private kd.bos.dataentity.entity.ILocaleString name;
    private kd.bos.dataentity.entity.ILocaleString localeDescription;
    private Long parentId;
    private boolean leaf;
    public String getApplicationId() {
        return applicationId;
    }
    public void setApplicationId(String p0) {
        this.applicationId = p0;
    }
    /** The name as stored text (a wf_processcagetory row's name). */
    public void setName(String p0) {
        this.name = p0 == null ? null : new kd.bos.dataentity.entity.LocaleString(p0);
    }
    @SuppressWarnings("unchecked")
    public <R>R getName() {
        return (R) name;
    }
    @SuppressWarnings("unchecked")
    public <R>R getParentId() {
        return (R) parentId;
    }
    public String getNumber() {
        return number;
    }
    public String getDescription() {
        return description;
    }
    public kd.bos.dataentity.entity.ILocaleString getILocaleStringDescription() {
        return localeDescription;
    }
    public boolean isLeaf() {
        return leaf;
    }
    public void setDescription(String p0) {
        this.description = p0;
    }
    public void setILocaleStringDescription(kd.bos.dataentity.entity.ILocaleString p0) {
        this.localeDescription = p0;
    }
    public void setILocaleStringName(kd.bos.dataentity.entity.ILocaleString p0) {
        this.name = p0;
    }
    public void setLeaf(Boolean p0) {
        this.leaf = Boolean.TRUE.equals(p0);
    }
    public void setNumber(String p0) {
        this.number = p0;
    }
    public void setParentId(Long p0) {
        this.parentId = p0;
    }
}
