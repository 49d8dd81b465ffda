/*
 * Gateway node bean that defaults type to "ExclusiveGateway". Other gateway kinds are expressed
 * only by calling setType afterwards.
 */
package kd.bos.workflow.aimodeling.model;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

/**
 * 网关节点：排他、并行、包容三种网关共用，只靠 type 区分
 */
public class AIGateway extends AIFlowNode {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    public AIGateway() {
        super();
        this.type = "ExclusiveGateway";
    }

}
