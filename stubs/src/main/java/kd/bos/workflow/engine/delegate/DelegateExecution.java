// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.delegate;

public interface DelegateExecution extends kd.bos.workflow.engine.delegate.VariableScope {
    Long getId();
}
