// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task;

public class Comment {
    public <R>R setAssignee(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setDecisionType(String p0) {
        return null;
    }
    public <R>R setMessage(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setResultName(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setResultNumber(String p0) {
        return null;
    }
    public <R>R setTaskId(Long p0) {
        return null;
    }
    public <R>R setTime(Object p0) {
        return null;
    }
    private Long userId;
    public Long getUserId() {
        return userId;
    }
    public void setUserId(Long p0) {
        this.userId = p0;
    }
}
