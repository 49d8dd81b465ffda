// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.design;

public class ResourceEntityImpl extends kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity {
    public <R>R setContent(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setDeleted(Boolean p0) {
        return null;
    }
    public <R>R setDeploymentId(Object p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    private String currentLanguage;
    public String getCurrentLanguage() {
        return currentLanguage;
    }
    public void setCurrentLanguage(String p0) {
        this.currentLanguage = p0;
    }
}
