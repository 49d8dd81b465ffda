// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

public class SuspendType {
    public static kd.bos.workflow.engine.impl.persistence.entity.runtime.SuspendType MANUALSUSPEND = new kd.bos.workflow.engine.impl.persistence.entity.runtime.SuspendType();
    public <R>R getCode() {
        return null;
    }
}
