// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class ExtendedDataEntitySet {
    public <R>R FindByEntityKey(String p0) {
        return null;
    }
    public <R>R Parse(kd.bos.dataentity.entity.DynamicObject[] p0, kd.bos.entity.MainEntityType p1) {
        return null;
    }
}
