// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.domainmodel;

public class DomainModelType {
    public <R>R getCategories() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
}
