/*
 * Copies the non-null fields of an AIProcess definition onto the model's main process. handle
 * checks that both the definition and the main process exist, applies the values and logs the new
 * name. A field left null in the definition keeps the process's current value.
 */
package kd.bos.workflow.aimodeling.action.handler;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.aimodeling.action.AIActionResult;
import kd.bos.workflow.aimodeling.action.AIUpdateProcessAction;
import kd.bos.workflow.aimodeling.model.AIProcess;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * 更新流程属性指令处理器
 * <p>
 * 更新 {@link kd.bos.workflow.bpmn.model.Process} 的基础属性（名称、单据标识、审批设置、流程类型等），
 * 不影响流程中的节点或边。
 */
public class UpdateProcessHandler {

    private static final Log log = LogFactory.getLog(UpdateProcessHandler.class);

    public AIActionResult handle(AIUpdateProcessAction procCmd, BpmnModel bpmnModel) {
        AIProcess processDef = procCmd.getProcessDef();
        if (processDef == null) {
            return AIActionResult.fail(ResManager.loadKDString("UPDATE_PROCESS指令缺少processDefinition", "UpdateProcessHandler_1", "bos-wf-formplugin"));
        }

        kd.bos.workflow.bpmn.model.Process process = bpmnModel.getMainProcess();
        if (process == null) {
            return AIActionResult.fail(ResManager.loadKDString("BpmnModel的MainProcess为空", "UpdateProcessHandler_2", "bos-wf-formplugin"));
        }

        // The changes are written directly into the process object held by bpmnModel.
        applyProcessProperties(process, processDef);
        log.info(String.format(ResManager.loadKDString("AI更新流程属性: processName=%s", "UpdateProcessHandler_4", "bos-wf-formplugin"), processDef.getName()));
        return AIActionResult.ok(ResManager.loadKDString("成功更新流程属性", "UpdateProcessHandler_3", "bos-wf-formplugin"));
    }

    private void applyProcessProperties(kd.bos.workflow.bpmn.model.Process process, AIProcess processDef) {
        // Each setter runs only for a non-null value, so null means "leave as is". The plain name
        // is wrapped in a LocaleString before it is stored.
        if (processDef.getName() != null) {
            process.setName(new LocaleString(processDef.getName()));
        }
        if (processDef.getBillCode() != null) {
            process.setEntraBill(processDef.getBillCode());
        }
        if (processDef.getBillId() != null) {
            process.setEntraBillId(processDef.getBillId());
        }
        if (processDef.getBillName() != null) {
            process.setEntraBillName(processDef.getBillName());
        }
        // These Boolean options follow the same rule: null leaves the setting untouched, while an
        // explicit false turns it off. allowWithdraw is stored through setWithdrawProcInAuditing.
        if (processDef.getAutoAuditWhenSamePerson() != null) {
            process.setAutoAuditWhenSamePerson(processDef.getAutoAuditWhenSamePerson());
        }
        if (processDef.getAllowWithdraw() != null) {
            process.setWithdrawProcInAuditing(processDef.getAllowWithdraw());
        }
        if (processDef.getProcessType() != null) {
            process.setProcessType(processDef.getProcessType());
        }
    }
}
