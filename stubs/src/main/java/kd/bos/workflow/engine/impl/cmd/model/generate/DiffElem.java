// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.model.generate;

public class DiffElem {
    public String getKey() {
        return null;
    }
    public <R>R getLevel() {
        return null;
    }
}
