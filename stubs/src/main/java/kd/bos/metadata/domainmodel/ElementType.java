// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.domainmodel;

public class ElementType {
    public String getId() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public String getPackageName() {
        return null;
    }
    public java.util.List<Property> getProperties() {
        return new java.util.ArrayList<>();
    }
    public boolean isContainer() {
        return false;
    }
    public boolean isInside() {
        return false;
    }
}
