// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity;

/**
 * Every lookup here, by id or by key, gives null, unlike the platform, which returns the matching
 * item.
 */
public class EntityMetadata {
    public <R>R getEntryById(Object p0) {
        return null;
    }
    public <R>R getFieldById(String p0) {
        return null;
    }
    public <R>R getFieldByKey(String p0) {
        return null;
    }
    public <R>R getItemById(String p0) {
        return null;
    }
    public java.util.List<kd.bos.metadata.entity.EntityItem<?>> getItems() {
        return items;
    }
    public kd.bos.metadata.entity.Entity<?, ?> getRootEntity() {
        return rootEntity;
    }
    public void setRootEntity(kd.bos.metadata.entity.Entity<?, ?> p0) {
        this.rootEntity = p0;
    }
    private kd.bos.metadata.entity.Entity<?, ?> rootEntity;
    private final java.util.List<kd.bos.metadata.entity.EntityItem<?>> items = new java.util.ArrayList<>();
}
