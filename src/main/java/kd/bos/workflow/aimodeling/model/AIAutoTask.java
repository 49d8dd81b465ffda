/*
 * Flow node for an automatic task. It adds one AIAutoTaskService, holding the interfaces to call,
 * on top of the AIFlowNode fields.
 */
package kd.bos.workflow.aimodeling.model;

import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;

/**
 * 自动节点
 */
public class AIAutoTask extends AIFlowNode {

    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    private AIAutoTaskService service;

    public AIAutoTask() {
        super();
        // Fixes the node type at construction. A later setType call can still overwrite it.
        this.type = "AutoTask";
    }

    /**
     * @return the service
     */
    public AIAutoTaskService getService() {
        return this.service;
    }

    /**
     * @param service the service to set
     */
    public void setService(AIAutoTaskService service) {
        this.service = service;
    }

}
