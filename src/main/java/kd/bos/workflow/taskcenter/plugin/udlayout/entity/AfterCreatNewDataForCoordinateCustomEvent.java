package kd.bos.workflow.taskcenter.plugin.udlayout.entity;

public class AfterCreatNewDataForCoordinateCustomEvent extends kd.bos.form.events.CustomEventArgs {
    public AfterCreatNewDataForCoordinateCustomEvent() {
    }
    public AfterCreatNewDataForCoordinateCustomEvent(kd.bos.form.IFormView p0, String p1, String p2, Object p3, kd.bos.workflow.engine.impl.cmd.task.AgentTaskHandleContext p4, kd.bos.workflow.bpmn.model.FlowElement p5) {
    }
    public <R>R getContext() {
        return null;
    }
    public <R>R getFlowElement() {
        return null;
    }
}
