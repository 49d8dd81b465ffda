// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class AuditPoint {
    public kd.bos.dataentity.entity.ILocaleString getDisplayname() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
    public <R>R setDisplayname(String p0) {
        return null;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setImmediately(boolean p0) {
        return null;
    }
    public <R>R setInstruction(String p0) {
        return null;
    }
    public <R>R setNeedmark(boolean p0) {
        return null;
    }
    public <R>R setNeedreason(boolean p0) {
        return null;
    }
    public <R>R setType(String p0) {
        return null;
    }
}
