// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

public class DurationDetailEntity {
    public <R>R getErrorType() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
    public <R>R getUndoSuspendTime() {
        return null;
    }
}
