/*
 * Lets the LLM hand a question back to the user: execute takes the question argument and wraps it
 * in an interrupt result, and shouldInterrupt reports true. Whenever no usable question can be
 * read, the localized default prompt is sent instead, so the call itself never fails.
 */
package kd.bos.workflow.aimodeling.function.impl;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.action.util.LLMFunctionSchemaUtils;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;
import kd.bos.workflow.aimodeling.function.AbstractFunction;
import kd.bos.workflow.aimodeling.function.ExecutionContext;
import kd.bos.workflow.aimodeling.function.FunctionResult;

public class RequestUserFunction extends AbstractFunction {

    /**
     * Serves here only as the class passed to buildFunctionParametersMap, to describe the required
     * question parameter.
     */
    public static class Params {
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.RequestUserFunction_question)
        private String question;
    }

    @Override
    public String getName() {
        return "requestUser";
    }

    @Override
    public String getDescription() {
        return ResManager.loadKDString("当对用户需求存在疑惑或用户输入的信息不全或不合法时，调用此工具向用户提问。程序识别到此工具会直接返回问题给用户。",
                "RequestUserFunction_1", "bos-wf-formplugin");
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        String question;
        try {
            JsonNode argsNode = parseArguments(arguments);
            // A missing key gives null from get and a JSON null gives a null node; both fall back
            // to the default prompt.
            JsonNode q = argsNode.get("question");
            question = (q != null && !q.isNull()) ? q.asText() :
                    ResManager.loadKDString("请补充更多信息，以便我更好地理解您的需求。",
                            "RequestUserFunction_2", "bos-wf-formplugin");
        } catch (Exception e) {
            question = ResManager.loadKDString("请补充更多信息，以便我更好地理解您的需求。",
                    "RequestUserFunction_2", "bos-wf-formplugin");
        }
        return FunctionResult.interrupt(question);
    }

    @Override
    public boolean shouldInterrupt() {
        return true;
    }
}
