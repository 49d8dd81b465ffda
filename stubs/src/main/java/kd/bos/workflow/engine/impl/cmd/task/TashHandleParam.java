// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.task;

public class TashHandleParam {
    public <R>R setActivityId(Long p0) {
        return null;
    }
    public <R>R setBillExist(boolean p0) {
        return null;
    }
    public <R>R setBusinessKey(String p0) {
        return null;
    }
    public <R>R setCustomParams(String p0, Object p1) {
        return null;
    }
    public <R>R setOnlyView(Boolean p0) {
        return null;
    }
    public <R>R setPCShow(Object p0) {
        return null;
    }
    public <R>R setTaskId(Object p0) {
        return null;
    }
    public <R>R setType(String p0) {
        return null;
    }
}
