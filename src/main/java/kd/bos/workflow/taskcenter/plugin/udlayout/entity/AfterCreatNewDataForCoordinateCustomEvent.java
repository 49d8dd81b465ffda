/*
 * Event argument raised after the coordination page creates its data, carrying the task handling
 * context and the current node; unlike the to-do variant it has no decision options.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout.entity;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.impl.cmd.task.AgentTaskHandleContext;

/**
 * 审批页面（协办）数据创建后的自定义事件
 */
public class AfterCreatNewDataForCoordinateCustomEvent extends CustomEventArgs {
    private static final long serialVersionUID = 1L;

    /**
     * 任务处理上下文
     */
    private AgentTaskHandleContext context;

    /**
     * 当前节点
     */
    private FlowElement flowElement;

    public AfterCreatNewDataForCoordinateCustomEvent(Object source, String key, String eventName, String eventArgs,
            AgentTaskHandleContext context, FlowElement flowElement) {
        // Source, key, event name and arguments go to CustomEventArgs; only the context and the
        // node are kept here, with no setters.
        super(source, key, eventName, eventArgs);
        this.context = context;
        this.flowElement = flowElement;
    }

    public AgentTaskHandleContext getContext() {
        return context;
    }

    public FlowElement getFlowElement() {
        return flowElement;
    }
}
