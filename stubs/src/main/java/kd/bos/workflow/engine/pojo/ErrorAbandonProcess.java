// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.pojo;

public class ErrorAbandonProcess {
    public static kd.bos.workflow.engine.pojo.ErrorAbandonProcess EMPTY = new kd.bos.workflow.engine.pojo.ErrorAbandonProcess();
    public <R>R setBillNo(Object p0) {
        return null;
    }
    public <R>R setBusinessKey(Object p0) {
        return null;
    }
    public <R>R setEntraBillName(Object p0) {
        return null;
    }
    public <R>R setErrMsg(String p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setProcessInstanceId(Long p0) {
        return null;
    }
}
