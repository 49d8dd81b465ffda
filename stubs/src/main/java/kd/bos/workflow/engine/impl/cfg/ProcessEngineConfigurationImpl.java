// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cfg;

public class ProcessEngineConfigurationImpl {
    public <R>R getCommandExecutor() {
        return null;
    }
}
