/*
 * Exposes AIUpdateProcessAction as the updateProcess function for process-level settings such as
 * the entry form and the auto-approval policy. It supplies only a name, a description and a
 * schema.
 */
package kd.bos.workflow.aimodeling.function.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.action.AIUpdateProcessAction;
import kd.bos.workflow.aimodeling.action.util.LLMFunctionSchemaUtils;

public class UpdateProcessActionFunction extends AbstractActionFunction<AIUpdateProcessAction> {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public String getName() {
        return "updateProcess";
    }

    @Override
    public String getDescription() {
        return ResManager.loadKDString("修改流程级别的配置（如入口单据、自动审批策略等）。",
            "UpdateProcessActionFunction_1",
            "bos-wf-formplugin");
    }

    /**
     * Built from AIUpdateProcessAction's fields, the same way the package's other action functions
     * build their schemas.
     */
    @Override
    public Map<String, Object> getParametersSchema() {
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(AIUpdateProcessAction.class);
    }
}
