package kd.bos.workflow.monitor.plugin.task;

public class SubTree {
    public <R>R getChildren() {
        return null;
    }
    public <R>R getInstanceId() {
        return null;
    }
    public <R>R getRooInstanceId() {
        return null;
    }
    public <R>R getSuperExecutionId() {
        return null;
    }
    public <R>R setSuperInstanceId(Object p0) {
        return null;
    }
}
