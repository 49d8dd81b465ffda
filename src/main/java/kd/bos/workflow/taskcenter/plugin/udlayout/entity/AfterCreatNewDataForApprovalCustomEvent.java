/*
 * Event argument passed to listeners after the to-do approval page creates its data, carrying the
 * task handling context, the current node and that node's decision options. All three are fixed at
 * construction and only have getters.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout.entity;

import java.util.List;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.impl.cmd.task.AgentTaskHandleContext;

/**
 * 审批页面（待办）数据创建后的自定义事件
 */
public class AfterCreatNewDataForApprovalCustomEvent extends CustomEventArgs {
    private static final long serialVersionUID = 1L;

    /**
     * 任务处理上下文
     */
    private AgentTaskHandleContext context;

    /**
     * 当前节点的决策项
     */
    private List<DecisionOption> decisionOptionList;

    /**
     * 当前节点
     */
    private FlowElement flowElement;

    public AfterCreatNewDataForApprovalCustomEvent(Object source, String key, String eventName, String eventArgs,
            AgentTaskHandleContext context, List<DecisionOption> decisionOptionList, FlowElement flowElement) {
        super(source, key, eventName, eventArgs);
        this.context = context;
        this.decisionOptionList = decisionOptionList;
        this.flowElement = flowElement;
    }

    public AgentTaskHandleContext getContext() {
        return context;
    }

    public List<DecisionOption> getDecisionOptionList() {
        // Returns the stored list itself, not a copy, so changes a listener makes are seen by
        // whoever built the event.
        return decisionOptionList;
    }

    public FlowElement getFlowElement() {
        return flowElement;
    }
}
