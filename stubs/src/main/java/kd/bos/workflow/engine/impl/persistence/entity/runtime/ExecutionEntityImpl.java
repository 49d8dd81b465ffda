// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

public class ExecutionEntityImpl extends kd.bos.workflow.engine.impl.persistence.entity.runtime.ExecutionEntity {
}
