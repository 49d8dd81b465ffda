/*
 * Defines one AI modeling instruction that a subclass fills in. validate checks the instruction's
 * own parameters, execute applies it to a BpmnModel, and the action and sessionId fields are plain
 * values the caller sets.
 */
package kd.bos.workflow.aimodeling.action;

import java.io.Serializable;

import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * AI 建模指令基类：校验参数并作用于 BpmnModel
 */
public abstract class AIAction implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 指令名称（原始 action 字符串） */
    private String action;
    /** 会话 ID（设计器 pageId） */
    private String sessionId;

    /**
     * 校验指令参数
     *
     * @return 错误信息，null 表示通过
     */
    public abstract String validate();

    /**
     * 执行指令
     */
    public abstract AIActionResult execute(BpmnModel bpmnModel);

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Looks the service up through ServiceFactory on every call. No field keeps it, so subclasses
     * always get whatever the factory currently returns.
     */
    protected WorkflowService getWorkflowService() {
        return ServiceFactory.getService(WorkflowService.class);
    }
}
