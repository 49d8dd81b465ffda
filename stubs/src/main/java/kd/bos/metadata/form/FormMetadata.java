// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.form;

public class FormMetadata {
    public <R>R createIndex() {
        return null;
    }
    private String entityId;
    public String getEntityId() {
        return entityId;
    }
    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
    public kd.bos.metadata.form.ControlAp<?> getItem(String p0) {
        return null;
    }
    public <R>R getItemByKey(String p0) {
        return null;
    }
    public java.util.List<kd.bos.metadata.form.ControlAp<?>> getItems() {
        return null;
    }
    public kd.bos.dataentity.entity.LocaleString getName() {
        return null;
    }
    public <R>R getRootAp() {
        return null;
    }
}
