/*
 * Flow node whose constructor sets its type to "StartEvent", adding only an initiator string with
 * a plain getter and setter.
 */
package kd.bos.workflow.aimodeling.model;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

/**
 * 开始事件
 * 
 *
 */
public class AIStartEvent extends AIFlowNode {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    protected String initiator;

    public AIStartEvent() {
        super();
        // super() runs first, so this assignment replaces any type set by AIFlowNode.
        this.type = "StartEvent";
    }

    /**
     * @return the initiator
     */
    public String getInitiator() {
        return this.initiator;
    }

    /**
     * @param initiator the initiator to set
     */
    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

}
