/*
 * Event argument handed to listeners before the approval page submits. It exposes the process
 * variables, scene, chosen decision option, current node and handling context, and collects the
 * listener's answer. A listener can add entries to the variables map, set cancel with
 * verifyInformation to stop the submit, or set showConfirmTips with confirmTips to ask the user to
 * confirm.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout.entity;

import java.util.Map;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.engine.impl.cmd.task.AgentTaskHandleContext;

/**
 * 审批页面提交前的自定义事件，插件可补充流程变量、取消提交或给出确认提示
 */
public class BeforeSubmitCustomEvent extends CustomEventArgs {
    private static final long serialVersionUID = 1L;

    /**
     * 提交的流程变量
     */
    private Map<String, Object> variables;

    /**
     * 提交场景
     */
    private String scene;

    /**
     * 选中的决策项
     */
    private DecisionOption decisionOption;

    /**
     * 当前节点
     */
    private FlowElement flowElement;

    /**
     * 任务处理上下文
     */
    private AgentTaskHandleContext context;

    /**
     * Starts false, so nothing is cancelled unless a listener sets it; verifyInformation carries
     * the reason to show.
     */
    private boolean cancel = false;

    /**
     * 取消提交时的提示信息
     */
    private String verifyInformation;

    /**
     * Starts false; a listener that wants the user to confirm first sets this and supplies the
     * text in confirmTips.
     */
    private boolean showConfirmTips = false;

    private String confirmTips;

    public BeforeSubmitCustomEvent(Object source, String key, String eventName, String eventArgs,
            Map<String, Object> variables, String scene, DecisionOption decisionOption, FlowElement flowElement,
            AgentTaskHandleContext context) {
        super(source, key, eventName, eventArgs);
        this.variables = variables;
        this.scene = scene;
        this.decisionOption = decisionOption;
        this.flowElement = flowElement;
        this.context = context;
    }

    /**
     * Returns the stored map itself, not a copy, so entries a listener adds are seen by whoever
     * passed the map in.
     */
    public Map<String, Object> getVariables() {
        return variables;
    }

    public String getScene() {
        return scene;
    }

    public DecisionOption getDecisionOption() {
        return decisionOption;
    }

    public FlowElement getFlowElement() {
        return flowElement;
    }

    public AgentTaskHandleContext getContext() {
        return context;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getVerifyInformation() {
        return verifyInformation;
    }

    public void setVerifyInformation(String verifyInformation) {
        this.verifyInformation = verifyInformation;
    }

    public boolean isShowConfirmTips() {
        return showConfirmTips;
    }

    public void setShowConfirmTips(boolean showConfirmTips) {
        this.showConfirmTips = showConfirmTips;
    }

    public String getConfirmTips() {
        return confirmTips;
    }

    public void setConfirmTips(String confirmTips) {
        this.confirmTips = confirmTips;
    }
}
