/*
 * Notification node bean whose only behaviour is presetting type to "NotifyTask" when constructed.
 */
package kd.bos.workflow.aimodeling.model;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

/**
 * 消息节点（通知节点）
 */
public class AINotifyTask extends AIFlowNode {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    public AINotifyTask() {
        super();
        this.type = "NotifyTask";
    }

}
