// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.design;

/** A resource row (graph, xml or image of a model); values set are stored and given back. */
public class ResourceEntityImpl extends kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity {
    private kd.bos.dataentity.entity.ILocaleString content;
    private Boolean deleted;
    private Object deploymentId;
    private String name;
    private String currentLanguage;
    public kd.bos.dataentity.entity.ILocaleString getContent() { return content; }
    public void setContent(kd.bos.dataentity.entity.ILocaleString p0) { this.content = p0; }
    public Boolean getDeleted() { return deleted; }
    public void setDeleted(Boolean p0) { this.deleted = p0; }
    public Object getDeploymentId() { return deploymentId; }
    public void setDeploymentId(Object p0) { this.deploymentId = p0; }
    public String getName() { return name; }
    public void setName(String p0) { this.name = p0; }
    public String getCurrentLanguage() {
        return currentLanguage;
    }
    public void setCurrentLanguage(String p0) {
        this.currentLanguage = p0;
    }
}
