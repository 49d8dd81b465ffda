/*
 * Carries an UPDATE_SEQUENCE instruction that names a sequence flow by id, with an optional new
 * name and an optional default-flow flag. execute passes the instruction with the BPMN model to
 * UpdateSequenceHandler. Only targetFlowId is required, and validate returns a localized message
 * when it is null or empty and null otherwise.
 */
package kd.bos.workflow.aimodeling.action;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.action.handler.UpdateSequenceHandler;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * 更新顺序流指令
 */
public class AIUpdateSequenceAction extends AIAction {
    
    private static final long serialVersionUID = 1L;
    
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.AIUpdateSequenceAction_targetFlowId)
    private String targetFlowId;
    
    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.AIUpdateSequenceAction_name)
    private String name;
    
    /**
     * Boxed, so null can occur besides true and false; getDefaultFlow hands the value over
     * unchanged.
     */
    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.AIUpdateSequenceAction_defaultFlow)
    private Boolean defaultFlow;
    
    @Override
    public AIActionResult execute(BpmnModel bpmnModel) {
        return new UpdateSequenceHandler().handle(this, bpmnModel);
    }
    
    @Override
    public String validate() {
        // name and defaultFlow are not checked, so an instruction that carries neither still
        // passes validation.
        if (this.targetFlowId == null || this.targetFlowId.isEmpty()) {
            return ResManager.loadKDString("UPDATE_SEQUENCE 指令缺少 targetFlowId",
                    "AIUpdateSequenceAction_1", "bos-wf-formplugin");
        }
        return null;
    }
    
    // ========== Getters and Setters ==========
    
    public String getTargetFlowId() {
        return targetFlowId;
    }
    
    public void setTargetFlowId(String targetFlowId) {
        this.targetFlowId = targetFlowId;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public Boolean getDefaultFlow() {
        return defaultFlow;
    }
    
    public void setDefaultFlow(Boolean defaultFlow) {
        this.defaultFlow = defaultFlow;
    }
}
