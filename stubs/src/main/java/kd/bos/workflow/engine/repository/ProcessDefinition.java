// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.repository;

public class ProcessDefinition {
    public String getKey() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getVersion() {
        return null;
    }
}
