// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cfg;

public class ProcessEngineConfigurationImpl {
    public kd.bos.workflow.engine.impl.interceptor.CommandExecutor getCommandExecutor() {
        return new kd.bos.workflow.engine.impl.interceptor.CommandExecutor();
    }
}
