// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.metadata;

public class IDataEntityProperty {
    public boolean contains(String p0) {
        return false;
    }
    public <R>R equalsIgnoreCase(String p0) {
        return null;
    }
    public <R>R getAlias() {
        return null;
    }
    public <R>R getDisplayName() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getParent() {
        return null;
    }
    public <R>R getPropertyType() {
        return null;
    }
}
