// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.design;

public class ResourceEntity {
    private String data;
    public String getData() {
        return data;
    }
    public void setData(Object p0) {
        this.data = p0 == null ? null : p0.toString();
    }
    private String currentLanguage;
    public String getCurrentLanguage() {
        return currentLanguage;
    }
    public void setCurrentLanguage(String p0) {
        this.currentLanguage = p0;
    }
}
