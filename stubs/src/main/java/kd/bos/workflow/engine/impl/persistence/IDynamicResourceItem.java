// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence;

@SuppressWarnings("unchecked")
public class IDynamicResourceItem {
    /** The resource's type (addsignafter, addsignbefore) and its process model JSON per language. */
    public String type;
    public kd.bos.dataentity.entity.ILocaleString content;
    public <R>R getContent() {
        return (R) content;
    }
    public <R>R getType() {
        return (R) type;
    }
}
