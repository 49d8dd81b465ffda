// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.domainmodel;

public class ElementType {
    public <R>R getId() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getPackageName() {
        return null;
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection getProperties() {
        return null;
    }
    public boolean isContainer() {
        return false;
    }
    public boolean isInside() {
        return false;
    }
}
