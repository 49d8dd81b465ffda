// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class EntryType extends kd.bos.entity.EntityType {
    public <R>R getParent() {
        return null;
    }
}
