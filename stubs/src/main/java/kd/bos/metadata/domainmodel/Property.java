// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.domainmodel;

public class Property {
    public <R>R getHide() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getPropertyName() {
        return null;
    }
}
