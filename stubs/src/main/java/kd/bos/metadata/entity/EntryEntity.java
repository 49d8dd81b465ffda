// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity;

public class EntryEntity extends kd.bos.metadata.entity.Entity<Object, Object> {
    public java.util.List<kd.bos.metadata.entity.EntityItem<?>> getItems() {
        return new java.util.ArrayList<>();
    }
    public kd.bos.dataentity.entity.LocaleString getName() {
        return null;
    }
}
