// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence;

public class IDynamicResourceItem {
    public <R>R getContent() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
}
