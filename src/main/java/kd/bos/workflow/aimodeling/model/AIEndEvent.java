/*
 * Flow node whose constructor sets its type to "EndEvent"; it adds no other fields.
 */
package kd.bos.workflow.aimodeling.model;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

/**
 * 结束事件
 *
 */
public class AIEndEvent extends AIFlowNode {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    public AIEndEvent() {
        super();
        this.type = "EndEvent";
    }

}
