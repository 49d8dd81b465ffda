// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.domainmodel;

public class Category {
    public <R>R getBaseType() {
        return null;
    }
    public <R>R getElementTypes() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public boolean isVisible() {
        return false;
    }
}
