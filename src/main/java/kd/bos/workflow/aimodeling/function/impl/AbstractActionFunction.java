/*
 * Turns one named function call into an action on the current BPMN model and reports the outcome
 * as a FunctionResult. execute parses the argument string into a single action, using this
 * function's name as the action type, and tags it with the session id. It then runs the action
 * through the AIModelingService singleton against the context's model. On success it forwards any
 * card JSON to the raw sender and flags a tree refresh when asked. getName and getDescription
 * build defaults from annotations on the class returned by getCommandClass.
 */
package kd.bos.workflow.aimodeling.function.impl;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.AIModelingService;
import kd.bos.workflow.aimodeling.action.AIAction;
import kd.bos.workflow.aimodeling.action.AIActionParser;
import kd.bos.workflow.aimodeling.action.AIActionResult;
import kd.bos.workflow.aimodeling.annotation.AIFunctionDescription;
import kd.bos.workflow.aimodeling.annotation.AIFunctionName;
import kd.bos.workflow.aimodeling.function.AbstractFunction;
import kd.bos.workflow.aimodeling.function.ExecutionContext;
import kd.bos.workflow.aimodeling.function.FunctionResult;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * 操作指令基类，通过action指令实现抽象支持，子类只需指定指令类型即可自动获取名称和描述
 */
public abstract class AbstractActionFunction<T extends AIAction> extends AbstractFunction {

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        BpmnModel bpmnModel = context.getBpmnModel();
        try {
            // 1. 创建解析器转为action
            AIActionParser commandParser = new AIActionParser(context.getBpmnModel());
            // The function's own name is what tells the parser which action type to build from the
            // arguments.
            AIAction command = commandParser.parseSingle(arguments, getName());
            //设置sessionId
            command.setSessionId(context.getSessionContext().getSessionId());
            // 3. 获取AIModelingService并执行指令
            AIModelingService aiModelingService = AIModelingService.getInstance();
            AIActionResult result = aiModelingService.executeSingle(command, bpmnModel);
            if (result.isSuccess()) {
                //执行后新的卡片(上下文中)
                if (result.getCardJson() != null && context.getRawSender() != null) {
                    // The card is pushed only when both the card and a sender exist; a missing
                    // sender silently drops it.
                    context.getRawSender().accept(result.getCardJson());
                }
                FunctionResult functionResult = FunctionResult.success(result.getMessage());
                //刷新模型树
                if (result.isNeedRefresh()) {
                    // The flag is only ever raised here, never cleared, so an earlier true
                    // survives a result that needs no refresh.
                    context.setRefreshCtr(true);
                }
                return functionResult;
            }
            return FunctionResult.fail(result.getMessage());

        } catch (Exception e) {
            // Any exception from parsing, session lookup or execution becomes a failed result that
            // embeds its message, so nothing propagates to the caller.
            return FunctionResult.fail(String.format(ResManager.loadKDString("执行操作异常: %s", "AbstractActionFunction_1", "bos-wf-formplugin", new Object[0]), e.getMessage()));
        }
    }

    /**
     * 要实现的指令类
     */
    protected Class<T> getCommandClass() {
        // With this default, getName and getDescription both return null unless a subclass
        // supplies a class or overrides them.
        return null;
    }

    @Override
    public String getName() {
        Class<T> clazz = getCommandClass();
        if (clazz != null) {
            AIFunctionName ann = clazz.getAnnotation(AIFunctionName.class);
            if (ann != null) {
                // An explicit annotation value takes precedence over the derived name.
                return ann.value();
            }
            // 否则使用类名首字母小写
            String className = clazz.getSimpleName();
            // Only the first character is lowered, e.g. "AIAddNodeAction" gives 'a' +
            // "IAddNodeAction" = "aIAddNodeAction".
            return Character.toLowerCase(className.charAt(0)) + className.substring(1);
        }
        return null;
    }

    @Override
    public String getDescription() {
        Class<T> clazz = getCommandClass();
        if (clazz != null) {
            AIFunctionDescription ann = clazz.getAnnotation(AIFunctionDescription.class);
            if (ann != null) {
                // The annotation value is the default text and the resource key is the simple name
                // plus "_desc", e.g. "AIAddNodeAction_desc".
                String key = clazz.getSimpleName() + "_desc";
                return ResManager.loadKDString(ann.value(), key, "bos-wf-formplugin", new Object[0]);
            }
        }
        // Unlike getName, a class without the annotation gets no fallback text.
        return null;
    }

}
