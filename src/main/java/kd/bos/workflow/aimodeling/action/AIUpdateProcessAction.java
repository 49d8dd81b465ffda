/*
 * Carries an UPDATE_PROCESS instruction whose single required value, a process definition, execute
 * passes with the BPMN model to UpdateProcessHandler. validate returns a localized message only
 * when processDef is null, and null otherwise.
 */
package kd.bos.workflow.aimodeling.action;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.action.handler.UpdateProcessHandler;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;
import kd.bos.workflow.aimodeling.model.AIProcess;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * 更新流程指令
 */
public class AIUpdateProcessAction extends AIAction {
    
    private static final long serialVersionUID = 1L;
    
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.AIUpdateProcessAction_processDef)
    private AIProcess processDef;
    
    @Override
    public AIActionResult execute(BpmnModel bpmnModel) {
        return new UpdateProcessHandler().handle(this, bpmnModel);
    }
    
    @Override
    public String validate() {
        // Null is the only rejected case; the content of the definition is not checked here.
        if (this.processDef == null) {
            return ResManager.loadKDString("UPDATE_PROCESS 指令缺少 processDef",
                    "AIUpdateProcessAction_1", "bos-wf-formplugin");
        }
        return null;
    }
    
    // ========== Getters and Setters ==========
    
    public AIProcess getProcessDef() {
        return processDef;
    }
    
    public void setProcessDef(AIProcess processDef) {
        this.processDef = processDef;
    }
}
