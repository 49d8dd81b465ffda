// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.design;

public class ResourceEntity {
    public <R>R getData() {
        return null;
    }
    public <R>R setData(Object p0) {
        return null;
    }
}
