// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity;

public class EntryEntity extends kd.bos.metadata.entity.Entity<Object, Object> {
    /**
     * This always gives null here, though the platform gives the entry's name.
     */
    public kd.bos.dataentity.entity.LocaleString getName() {
        return null;
    }
}
