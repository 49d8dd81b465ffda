/*
 * Flow node whose only addition to AIFlowNode is presetting type to "BroadcastTask" in its
 * constructor.
 */
package kd.bos.workflow.aimodeling.model;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

/**
 * 广播任务
 */
public class AIBroadcastTask extends AIFlowNode {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    public AIBroadcastTask() {
        super();
        this.type = "BroadcastTask";
    }

}
