// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

public class DynamicResourceEntityImpl extends kd.bos.workflow.engine.impl.persistence.entity.runtime.DynamicResourceEntity {
    public DynamicResourceEntityImpl() {
    }
    /** The resource of its stored row. */
    public DynamicResourceEntityImpl(kd.bos.dataentity.entity.DynamicObject p0) {
        this.row = p0;
    }
}
