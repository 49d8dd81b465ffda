package kd.bos.workflow.taskcenter.plugin.util;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.SubmitRemarkModel;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;

/**
 * Shared utility for submit remark validation and processing.
 */
public class SubmitRemarkUtil {

    private static final Log logger = LogFactory.getLog(SubmitRemarkUtil.class);

    private SubmitRemarkUtil() {
    }

    /**
     * Check if submit remark is enabled on the specified node.
     *
     * @param processDefinitionId processDefinitionId
     * @param processInstanceId processInstanceId (may be null)
     * @param taskDefinitionKey taskDefinitionKey
     * @return true if submit remark is enabled on this node
     */
    public static boolean isSubmitRemarkOnNodeEnabled(Long processDefinitionId, Long processInstanceId, String taskDefinitionKey) {
        // Enabled defaults to false whenever the node cannot be resolved, including on any
        // exception.
        if (processDefinitionId == null || WfUtils.isEmpty(taskDefinitionKey)) {
            return false;
        }
        try {
            BpmnModel bpmnModel = getBpmnModelSafe(processDefinitionId, processInstanceId);
            if (bpmnModel == null) {
                return false;
            }
            FlowElement flowElement = bpmnModel.getFlowElement(taskDefinitionKey);
            if (!(flowElement instanceof UserTask)) {
                return false;
            }
            SubmitRemarkModel remarkModel = ((UserTask) flowElement).getSubmitRemarkModel();
            return remarkModel != null && remarkModel.isSubmitremarkenabled();
        } catch (Exception e) {
            logger.error("isSubmitRemarkOnNodeEnabled error", e);
            return false;
        }
    }

    /**
     * Check if submit remark is required on the specified node.
     *
     * @param processDefinitionId processDefinitionId
     * @param processInstanceId processInstanceId (may be null)
     * @param taskDefinitionKey taskDefinitionKey
     * @return true if submit remark is required on this node
     */
    public static boolean isSubmitRemarkOnNodeRequired(Long processDefinitionId, Long processInstanceId, String taskDefinitionKey) {
        // Required is resolved the opposite way to enabled. A missing id or key, an unknown model,
        // a non-user-task node, a node without a remark model or any exception all give true.
        if (processDefinitionId == null || WfUtils.isEmpty(taskDefinitionKey)) {
            return true;
        }
        try {
            BpmnModel bpmnModel = getBpmnModelSafe(processDefinitionId, processInstanceId);
            if (bpmnModel == null) {
                return true;
            }
            FlowElement flowElement = bpmnModel.getFlowElement(taskDefinitionKey);
            if (!(flowElement instanceof UserTask)) {
                return true;
            }
            SubmitRemarkModel remarkModel = ((UserTask) flowElement).getSubmitRemarkModel();
            if (remarkModel == null) {
                return true;
            }
            return remarkModel.isSubmitremarkrequired();
        } catch (Exception e) {
            logger.error("isSubmitRemarkOnNodeRequired error", e);
            return true;
        }
    }

    /**
     * Check if this is a batch operation.
     *
     * @param customParams custom params map
     * @return true if batch operation
     */
    public static boolean isBatchOperation(Map<String, Object> customParams) {
        if (customParams == null) {
            return false;
        }
        Object batchOpType = customParams.get("batchOpType");
        // A batch operation is any call whose "batchOpType" custom param is a non-empty string.
        return WfUtils.isNotEmptyString(batchOpType);
    }

    /**
     * Check if current terminal is mobile.
     *
     * @param terminalType terminal type string
     * @return true if mobile terminal
     */
    public static boolean isMobileTerminal(String terminalType) {
        // Matching ignores case. A null terminal type gives false.
        return "mobile".equalsIgnoreCase(terminalType) || "mob".equalsIgnoreCase(terminalType);
    }

    /**
     * HTML escape common tags and special characters in remark text.
     *
     * @param text raw text
     * @return escaped text
     */
    public static String sanitizeRemark(String text) {
        // Null and empty text are returned unchanged.
        if (WfUtils.isEmpty(text)) {
            return text;
        }
        // "&" is replaced first so the entities added by the later replacements are not escaped
        // again. For example, "<a&b>" becomes "&lt;a&amp;b&gt;".
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#x27;");
    }

    /**
     * Get BpmnModel safely, handling CommandExecutor context requirements.
     *
     * @param processDefinitionId processDefinitionId
     * @param processInstanceId processInstanceId
     * @return BpmnModel or null
     */
    private static BpmnModel getBpmnModelSafe(Long processDefinitionId, Long processInstanceId) {
        // Only a NullPointerException triggers the retry inside the command executor. Other
        // exceptions reach the callers, which catch them and fall back to their defaults.
        try {
            return ProcessDefinitionUtil.getBpmnModel(processDefinitionId, processInstanceId);
        } catch (NullPointerException e) {
            // retry inside a command context of the command executor
            try {
                ProcessEngineConfigurationImpl engineConfig =
                        ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration();
                return engineConfig.getCommandExecutor().execute((CommandContext ctx) ->
                        ProcessDefinitionUtil.getBpmnModel(processDefinitionId, processInstanceId));
            } catch (Exception ex) {
                // A failed retry returns null, which callers treat as "model not found".
                logger.error("getBpmnModelSafe via CommandExecutor error", ex);
                return null;
            }
        }
    }

    /** Cache key for submit remark text */
    public static final String CACHE_REMARK_TEXT = "wf_submitRemarkText";
    /** Callback action ID for submit remark dialog */
    public static final String CALLBACK_SUBMIT_REMARK = "wfSubmitRemarkCallback";
}
