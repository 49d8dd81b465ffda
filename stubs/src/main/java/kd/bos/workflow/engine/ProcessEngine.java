// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class ProcessEngine {
    /**
     * The configuration here is a default-built object made with each engine, not one set up by
     * the engine's configuration as in the engine library.
     */
    private final kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl configuration = new kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl();
    public kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl getProcessEngineConfiguration() {
        return configuration;
    }
}
