// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

public class PreComputatorExecutionEntityImpl {
    public PreComputatorExecutionEntityImpl() {
    }
    public PreComputatorExecutionEntityImpl(kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntityImpl p0) {
    }
    public PreComputatorExecutionEntityImpl(kd.bos.workflow.engine.impl.persistence.entity.runtime.PreComputatorExecutionEntityImpl p0) {
    }
}
