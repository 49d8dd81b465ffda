// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class BillExceptionOp {
    public <R>R setId(Object p0) {
        return null;
    }
    public <R>R setOper(String p0) {
        return null;
    }
    public <R>R setOpername(String p0) {
        return null;
    }
    public <R>R setProcaction(String p0) {
        return null;
    }
}
