package kd.bos.workflow.aimodeling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.aimodeling.action.AIAction;
import kd.bos.workflow.aimodeling.action.AIActionParser;
import kd.bos.workflow.aimodeling.action.AIActionResult;
import kd.bos.workflow.aimodeling.action.AIActionValidator;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * AI Modeling Unified Execution Service.
 *
 * Flow:
 * AI JSON Commands → AIActionParser → List<AIAction> → AIActionValidator → AIAction.execute → BpmnModel
 *
 * Input: AI JSON commands, BpmnModel
 * Output: Execution results and updated BpmnModel
 */
public class AIModelingService {

    private static final Log logger = LogFactory.getLog(AIModelingService.class);

    /**
     * 单例模式 - 饿汉式初始化
     */
    private static final AIModelingService INSTANCE = new AIModelingService();

    /**
     * Both collaborators are built once and shared by every caller of the single instance.
     */
    private final AIActionParser parser;
    private final AIActionValidator validator;

    /**
     * 私有构造函数
     */
    private AIModelingService() {
        this.parser = new AIActionParser();
        this.validator = new AIActionValidator();
    }

    /**
     * 获取服务实例
     *
     * @return AIModelingService 实例
     */
    public static AIModelingService getInstance() {
        // Always returns the same eagerly created instance.
        return INSTANCE;
    }

    /**
     * Executes AI modeling commands on the given BpmnModel.
     * <p>
     * This method implements the unified execution flow:
     * 1. Parse JSON to commands
     * 2. Validate commands
     * 3. Execute commands one by one
     * 4. Return results
     *
     * @param commandJson the AI JSON command string
     * @param bpmnModel   the BpmnModel to modify
     * @return list of execution results
     */
    public List<AIActionResult> execute(String commandJson, BpmnModel bpmnModel) {
        if (commandJson == null || commandJson.isEmpty()) {
            // Bad input is reported as a single failed result rather than thrown. The model is not
            // touched.
            return Collections.singletonList(AIActionResult.fail(
                    ResManager.loadKDString("AI指令JSON不能为空", "AIModelingService_1", "bos-wf-formplugin")));
        }

        if (bpmnModel == null) {
            return Collections.singletonList(AIActionResult.fail(
                    ResManager.loadKDString("BpmnModel不能为空", "AIModelingService_2", "bos-wf-formplugin")));
        }

        List<AIAction> commands;

        // Step 1: Parse JSON to commands
        try {
            // Any parse exception becomes one failed result carrying its message. Nothing has been
            // applied to the model at this point.
            commands = parser.parse(commandJson);
        } catch (Exception e) {
            logger.error(ResManager.loadKDString("解析AI指令JSON失败", "AIModelingService_6", "bos-wf-formplugin"), e);
            return Collections.singletonList(AIActionResult.fail(
                    String.format(ResManager.loadKDString("解析AI指令JSON失败: %s", "AIModelingService_3", "bos-wf-formplugin"), e.getMessage())));
        }

        // Step 2: Validate commands
        List<String> errors = validator.validate(commands);
        // Validation covers the whole list before anything runs. One invalid command rejects the
        // batch, and all messages are joined with "; " into a single failed result.
        if (!errors.isEmpty()) {
            String errorMsg = String.join("; ", errors);
            logger.warn(ResManager.loadKDString("AI指令校验失败: {}", "AIModelingService_7", "bos-wf-formplugin"), errorMsg);
            return Collections.singletonList(AIActionResult.fail(
                    String.format(ResManager.loadKDString("指令校验失败: %s", "AIModelingService_4", "bos-wf-formplugin"), errorMsg)));
        }

        // Step 3: Execute commands
        try {
            // A command that throws stops the remaining ones. The results of earlier commands are
            // replaced by a single failed result, and their changes to the model are not undone
            // here.
            return executeCommands(commands, bpmnModel);
        } catch (Exception e) {
            logger.error(ResManager.loadKDString("执行AI建模指令异常", "AIModelingService_8", "bos-wf-formplugin"), e);
            return Collections.singletonList(AIActionResult.fail(
                    String.format(ResManager.loadKDString("执行异常: %s", "AIModelingService_5", "bos-wf-formplugin"), e.getMessage())));
        }
    }

    /**
     * Executes a single AI command on the given BpmnModel.
     * <p>
     * This is an alternative entry point for executing a single command
     * directly without JSON parsing.
     *
     * @param command   the AI command to execute
     * @param bpmnModel the BpmnModel to modify
     * @return the execution result
     */
    public AIActionResult executeSingle(AIAction command, BpmnModel bpmnModel) {
        // Unlike execute, there is no JSON step, so only the model is checked up front. The
        // command itself goes straight to the validator.
        if (bpmnModel == null) {
            return AIActionResult.fail(ResManager.loadKDString("BpmnModel不能为空", "AIModelingService_2", "bos-wf-formplugin"));
        }

        // Validate command
        List<String> errors = validator.validate(Collections.singletonList(command));
        if (!errors.isEmpty()) {
            String errorMsg = String.join("; ", errors);
            logger.warn(ResManager.loadKDString("单条AI指令校验失败: {}", "AIModelingService_9", "bos-wf-formplugin"), errorMsg);
            return AIActionResult.fail(
                    String.format(ResManager.loadKDString("指令校验失败: %s", "AIModelingService_4", "bos-wf-formplugin"), errorMsg));
        }

        // Execute command
        try {
            List<AIActionResult> actionResults = executeCommands(Collections.singletonList(command), bpmnModel);
            // executeCommands adds exactly one result per command, so index 0 always exists for a
            // one-element list.
            return actionResults.get(0);
        } catch (Exception e) {
            logger.error(ResManager.loadKDString("执行单条AI建模指令异常", "AIModelingService_10", "bos-wf-formplugin"), e);
            return AIActionResult.fail(
                    String.format(ResManager.loadKDString("执行异常: %s", "AIModelingService_5", "bos-wf-formplugin"), e.getMessage()));
        }
    }

    /**
     * Executes a list of commands sequentially.
     * <p>
     * Commands are executed in order. If one command returns a failed result,
     * subsequent commands are still executed (partial success is allowed).
     *
     * @param commands  the list of commands to execute
     * @param bpmnModel the BpmnModel to modify
     * @return list of execution results (same order as commands)
     */
    private List<AIActionResult> executeCommands(List<AIAction> commands, BpmnModel bpmnModel) {
        // Ten is only an initial capacity. The list grows to match any number of commands.
        List<AIActionResult> actionResults = new ArrayList<>(10);

        for (int i = 0; i < commands.size(); i++) {
            AIAction cmd = commands.get(i);
            // A failed result does not stop the loop. Later commands still run against the model
            // as left by earlier ones, and result order matches command order.
            AIActionResult subResult = cmd.execute(bpmnModel);
            actionResults.add(subResult);
        }

        return actionResults;
    }
}
