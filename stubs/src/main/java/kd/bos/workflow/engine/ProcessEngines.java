// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class ProcessEngines {
    /**
     * Each call builds a new engine with its own new configuration in this stub, while the engine
     * library returns the one default engine it keeps.
     */
    public static kd.bos.workflow.engine.ProcessEngine getDefaultProcessEngine() {
        return new kd.bos.workflow.engine.ProcessEngine();
    }
}
