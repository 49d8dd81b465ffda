// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.management.plugin.dto;

public class ExtendChain {
    public <R>R getId() {
        return null;
    }
    public <R>R getMasterId() {
        return null;
    }
    public <R>R getNext() {
        return null;
    }
    public <R>R getParentId() {
        return null;
    }
    public <R>R setNext(kd.bos.workflow.management.plugin.dto.ExtendChain p0) {
        return null;
    }
    public static <R>R toPOJO(Object p0) {
        return null;
    }
}
