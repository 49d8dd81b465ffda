// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.log.entity;

public class RuntimeParseLogEntity {
    public <R>R getActivityId() {
        return null;
    }
    public <R>R getActivityName() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getLogMsgDetail() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getParseTime() {
        return null;
    }
    public Long getProcessInstanceId() {
        return null;
    }
}
