/*
 * Carries out one of four operations chosen by operateType on the BPMN model being edited. Save
 * hands the model to the designer plugin of the current page; check validates it and packs the
 * errors into a card table; publish only reports success; retract reapplies the JSON snapshot kept
 * in the page cache under model_json_last. The check path runs each ValidationError through
 * helpers that turn its type into a label and color, take the node name out of brackets, and
 * derive a fix button whose message is a request sent back to the AI.
 */
package kd.bos.workflow.aimodeling.action;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.mvc.SessionManager;
import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;
import kd.bos.workflow.bpmn.converter.BpmnJsonConverter;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.design.plugin.WorkflowDesignerIDEPlugin;
import kd.bos.workflow.validation.ValidationError;

public class AIDoOpeateAction extends AIAction {

    /**
     * Required parameter naming the operation; execute recognizes only save, check, publish and
     * retract.
     */
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.AIDoOpeateAction_operateType)
    private String operateType;

    /**
     * Accepts any operateType, null included; an unrecognized value is reported later by execute
     * as a failed result, not as a validation message.
     */
    @Override
    public String validate() {
        return null;
    }

    /**
     * Matches are exact and case-sensitive. A null or unknown operateType falls through to the
     * invalid-type failure. "publish" returns success without using the model.
     */
    @Override
    public AIActionResult execute(BpmnModel bpmnModel) {
        if ("save".equals(this.operateType)) {
            return executeSave(bpmnModel);
        }

        if ("check".equals(this.operateType)) {
            return executeCheck(bpmnModel);
        }

        if ("publish".equals(this.operateType)) {
            return AIActionResult.ok(ResManager.loadKDString("发布成功", "AIDoOpeateAction_1", "bos-wf-formplugin", new Object[0]));
        }

        if ("retract".equals(this.operateType)) {
            return executeRetract(bpmnModel);
        }

        return AIActionResult.fail(ResManager.loadKDString("无效的操作类型", "AIDoOpeateAction_2", "bos-wf-formplugin", new Object[0]));
    }

    private AIActionResult executeSave(BpmnModel bpmnModel) {
        try {
            // The view is looked up by this action's session id; without it there is no plugin to
            // save through, so the save fails before the model is touched.
            IFormView formView = SessionManager.getCurrent().getView(this.getSessionId());
            if (formView == null) {
                return AIActionResult.fail(ResManager.loadKDString("无法获取当前页面视图，保存失败", "AIDoOpeateAction_3", "bos-wf-formplugin", new Object[0]));
            }
            FormViewPluginProxy pluginProxy = formView.getService(FormViewPluginProxy.class);
            WorkflowDesignerIDEPlugin plugin = (WorkflowDesignerIDEPlugin) pluginProxy
                    .getPlugin(WorkflowDesignerIDEPlugin.class.getName());
            // afterModeing runs before aiSave so the plugin holds the edited model when it saves;
            // a false return from aiSave becomes a failure that points at permissions or process
            // state.
            plugin.afterModeing(bpmnModel);
            boolean saved = plugin.aiSave();
            return saved
                    ? AIActionResult.ok(ResManager.loadKDString("保存成功", "AIDoOpeateAction_4", "bos-wf-formplugin", new Object[0]))
                    : AIActionResult.fail(ResManager.loadKDString("保存失败，请检查权限或流程状态", "AIDoOpeateAction_5", "bos-wf-formplugin", new Object[0]));
        } catch (Exception e) {
            // Any exception from the lookup, the cast or the save becomes a failed result whose
            // text ends with e.getMessage(), so the caller never receives it thrown.
            return AIActionResult.fail(String.format(ResManager.loadKDString("保存异常: %s", "AIDoOpeateAction_6", "bos-wf-formplugin", new Object[0]), e.getMessage()));
        }
    }

    private AIActionResult executeCheck(BpmnModel bpmnModel) {
        // Validation runs on the in-memory model with a null second argument; a null or empty list
        // counts as a clean check, and no card is built.
        List<ValidationError> errors = this.getWorkflowService().getRepositoryService().validateProcesses(bpmnModel, null);

        if (errors == null || errors.isEmpty()) {
            return AIActionResult.ok(ResManager.loadKDString("校验成功，无异常", "AIDoOpeateAction_7", "bos-wf-formplugin", new Object[0]));
        }

        // The card is a plain map later serialized to JSON: a title with the error count, three
        // column headings (level, node, description), one row per error, and one help action that
        // invokes showHelp.
        Map<String, Object> card = new HashMap<>(8);
        card.put("title", String.format(ResManager.loadKDString("流程校验报告（共 %d 条异常）", "AIDoOpeateAction_8", "bos-wf-formplugin", new Object[0]), errors.size()));
        card.put("columns", new String[]{
                ResManager.loadKDString("等级", "AIDoOpeateAction_9", "bos-wf-formplugin", new Object[0]),
                ResManager.loadKDString("节点", "AIDoOpeateAction_10", "bos-wf-formplugin", new Object[0]),
                ResManager.loadKDString("错误描述", "AIDoOpeateAction_11", "bos-wf-formplugin", new Object[0])
        });

        List<Map<String, Object>> rows = new ArrayList<>(16);

        // Each row holds three cells in column order plus its own action. For example, an error
        // with objName "Task (A1)" and info mentioning participants gives node text "A1" and a
        // participant fix button.
        for (ValidationError e : errors) {
            String nodeName = extractBracketContent(e.getObjName());
            // A null info becomes empty text, so the contains checks in buildFixLabel and
            // buildFixCommand never see null.
            String desc = (e.getInfo() != null) ? e.getInfo() : "";

            Map<String, Object> row = new HashMap<>(4);

            List<Map<String, Object>> cells = new ArrayList<>(4);

            Map<String, Object> cell1 = new HashMap<>(4);
            cell1.put("text", resolveInfoTypeText(e.getInfoType()));
            cell1.put("color", resolveInfoTypeColor(e.getInfoType()));
            cell1.put("bold", true);
            cells.add(cell1);

            Map<String, Object> cell2 = new HashMap<>(4);
            cell2.put("text", nodeName);
            cell2.put("color", "#1e62ff");
            cell2.put("bold", true);
            cells.add(cell2);

            Map<String, Object> cell3 = new HashMap<>(4);
            cell3.put("text", desc);
            cells.add(cell3);

            row.put("cells", cells);

            Map<String, Object> action = new HashMap<>(4);
            // label is the button text shown to the user and message is the request text; both
            // come from the same node name and description, so each button's label and request
            // stay paired.
            action.put("label", buildFixLabel(nodeName, desc));
            action.put("message", buildFixCommand(nodeName, desc));
            row.put("action", action);

            rows.add(row);
        }

        card.put("rows", rows);

        List<Map<String, Object>> actions = new ArrayList<>(4);
        Map<String, Object> helpAction = new HashMap<>(4);
        helpAction.put("label", ResManager.loadKDString("查看帮助文档", "AIDoOpeateAction_12", "bos-wf-formplugin", new Object[0]));
        helpAction.put("actionType", "invoke");
        helpAction.put("invoke", "showHelp");
        actions.add(helpAction);
        card.put("actions", actions);

        Map<String, Object> cardWrapper = new HashMap<>(4);
        cardWrapper.put("type", "card");
        cardWrapper.put("card", card);

        // The result message carries only the error count, while the full table travels separately
        // as the serialized wrapper set through setCardJson.
        AIActionResult result = AIActionResult.ok(
                String.format(ResManager.loadKDString("校验完成，结果和修复建议已展示给用户，共 %d 条异常。", "AIDoOpeateAction_13", "bos-wf-formplugin", new Object[0]), errors.size()));
        result.setCardJson(SerializationUtils.toJsonString(cardWrapper));
        return result;
    }

    /**
     * 提取短 ID：取最后一个下划线之后的部分
     */
    private String extractShortId(String id) {
        if (StringUtils.isBlank(id)) return ResManager.loadKDString("无", "AIDoOpeateAction_16", "bos-wf-formplugin", new Object[0]);
        // Returns the part after the last underscore, e.g. "UserTask_3" gives "3". An id with no
        // underscore, or one ending in one, comes back whole; a blank id gives the localized
        // "none" text.
        int idx = id.lastIndexOf('_');
        return (idx >= 0 && idx < id.length() - 1) ? id.substring(idx + 1) : id;
    }

    /**
     * 从对象名称的括号中提取节点名
     */
    private String extractBracketContent(String text) {
        // A blank name yields a single space rather than empty text.
        if (StringUtils.isBlank(text)) return " ";
        // Full-width brackets are tried first, and ASCII brackets only if either full-width one is
        // missing. "Task (A1)" gives "A1", while text with no pair, or whose closing bracket comes
        // first, is returned unchanged.
        int s = text.indexOf('（');
        int e = text.indexOf('）');
        if (s < 0 || e < 0) {
            s = text.indexOf('(');
            e = text.indexOf(')');
        }
        return (s >= 0 && e > s) ? text.substring(s + 1, e) : text;
    }

    /**
     * 将 infoType 转为中文文本
     */
    private String resolveInfoTypeText(String infoType) {
        // A null or unknown type falls to the lowest level, the hint text.
        if ("systemError".equals(infoType)) {
            return ResManager.loadKDString("重要错误", "AIDoOpeateAction_17", "bos-wf-formplugin", new Object[0]);
        } else if ("error".equals(infoType)) {
            return ResManager.loadKDString("错误", "AIDoOpeateAction_18", "bos-wf-formplugin", new Object[0]);
        } else if ("warning".equals(infoType)) {
            return ResManager.loadKDString("警告", "AIDoOpeateAction_19", "bos-wf-formplugin", new Object[0]);
        }
        return ResManager.loadKDString("提示", "AIDoOpeateAction_20", "bos-wf-formplugin", new Object[0]);
    }

    /**
     * 根据错误等级返回颜色
     */
    private String resolveInfoTypeColor(String infoType) {
        // Uses the same four levels as resolveInfoTypeText, with null or unknown types sharing the
        // last color.
        if ("systemError".equals(infoType)) return "#ef4444";
        if ("error".equals(infoType)) return "#f59e0b";
        if ("warning".equals(infoType)) return "#9ca3af";
        return "#6b7280";
    }

    /**
     * 根据错误信息内容判断修复动作类型 → action.label
     */
    private String buildFixLabel(String nodeName, String errorMsg) {
        // Checks run in a fixed order and the first match wins, so a message that mentions both
        // participants and conditions gets the participant label. buildFixCommand uses the same
        // keys in the same order, and the two must change together for labels and requests to stay
        // paired.
        if (errorMsg.contains(ResManager.loadKDString("参与人", "AIDoOpeateAction_31", "bos-wf-formplugin", new Object[0]))) {
            return String.format(ResManager.loadKDString("修复「%s」参与人", "AIDoOpeateAction_21", "bos-wf-formplugin", new Object[0]), nodeName);
        }
        if (errorMsg.contains(ResManager.loadKDString("驳回", "AIDoOpeateAction_32", "bos-wf-formplugin", new Object[0]))
                && errorMsg.contains(ResManager.loadKDString("目标", "AIDoOpeateAction_33", "bos-wf-formplugin", new Object[0]))) {
            return String.format(ResManager.loadKDString("修复「%s」驳回目标", "AIDoOpeateAction_22", "bos-wf-formplugin", new Object[0]), nodeName);
        }
        // This case returns a process-level label without the node name.
        if (errorMsg.contains(ResManager.loadKDString("入口单据", "AIDoOpeateAction_34", "bos-wf-formplugin", new Object[0]))
                || errorMsg.contains(ResManager.loadKDString("单据", "AIDoOpeateAction_35", "bos-wf-formplugin", new Object[0]))) {
            return ResManager.loadKDString("配置入口单据", "AIDoOpeateAction_23", "bos-wf-formplugin", new Object[0]);
        }
        if (errorMsg.contains(ResManager.loadKDString("条件", "AIDoOpeateAction_36", "bos-wf-formplugin", new Object[0]))) {
            return String.format(ResManager.loadKDString("修复「%s」条件规则", "AIDoOpeateAction_24", "bos-wf-formplugin", new Object[0]), nodeName);
        }
        return String.format(ResManager.loadKDString("修复「%s」", "AIDoOpeateAction_25", "bos-wf-formplugin", new Object[0]), nodeName);
    }

    /**
     * 构造回传给 AI 的修复指令 → action.message
     */
    private String buildFixCommand(String nodeName, String errorMsg) {
        if (errorMsg.contains(ResManager.loadKDString("参与人", "AIDoOpeateAction_31", "bos-wf-formplugin", new Object[0]))) {
            return String.format(ResManager.loadKDString("帮我为%s节点配置参与人", "AIDoOpeateAction_26", "bos-wf-formplugin", new Object[0]), nodeName);
        }
        if (errorMsg.contains(ResManager.loadKDString("驳回", "AIDoOpeateAction_32", "bos-wf-formplugin", new Object[0]))
                && errorMsg.contains(ResManager.loadKDString("目标", "AIDoOpeateAction_33", "bos-wf-formplugin", new Object[0]))) {
            return String.format(ResManager.loadKDString("帮我为%s节点的驳回决策项配置目标节点", "AIDoOpeateAction_27", "bos-wf-formplugin", new Object[0]), nodeName);
        }
        if (errorMsg.contains(ResManager.loadKDString("入口单据", "AIDoOpeateAction_34", "bos-wf-formplugin", new Object[0]))
                || errorMsg.contains(ResManager.loadKDString("单据", "AIDoOpeateAction_35", "bos-wf-formplugin", new Object[0]))) {
            return ResManager.loadKDString("帮我配置流程的入口单据", "AIDoOpeateAction_28", "bos-wf-formplugin", new Object[0]);
        }
        if (errorMsg.contains(ResManager.loadKDString("条件", "AIDoOpeateAction_36", "bos-wf-formplugin", new Object[0]))) {
            return String.format(ResManager.loadKDString("帮我为%s配置条件规则", "AIDoOpeateAction_29", "bos-wf-formplugin", new Object[0]), nodeName);
        }
        // The fallback passes the node name and the full error text as positional arguments, so a
        // translated pattern may reorder them.
        return String.format(ResManager.loadKDString("帮我修复%1$s节点的问题：%2$s", "AIDoOpeateAction_30", "bos-wf-formplugin", new Object[0]), nodeName, errorMsg);
    }

    /**
     * JSON 字符串转义
     */
    private String esc(String text) {
        if (text == null) return "";
        // Backslashes are escaped first so that the ones added for quotes and line breaks are not
        // doubled again; a quote becomes backslash-quote and a newline becomes backslash-n.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    private AIActionResult executeRetract(BpmnModel bpmnModel) {
        // The snapshot is read from this session's page cache; a blank or missing value means
        // there is nothing to roll back and is reported as "no changes".
        IPageCache pageCache = SessionManager.getCurrent().getPageCache(this.getSessionId());
        String modelJson = pageCache.get("model_json_last");
        if (StringUtils.isNotBlank(modelJson)) {
            JsonNode jsonNode;
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                jsonNode = objectMapper.readTree(modelJson);
                BpmnJsonConverter converter = new BpmnJsonConverter();
                // modifyBpmn applies the snapshot to the passed-in model itself, so the caller's
                // model is what changes; a parse failure returns the parser's message as the
                // failure text.
                converter.modifyBpmn(bpmnModel, jsonNode);
            } catch (IOException e) {
                return AIActionResult.fail(e.getMessage());
            }
            AIActionResult actionResult = AIActionResult.ok(ResManager.loadKDString("撤回成功", "AIDoOpeateAction_15", "bos-wf-formplugin", new Object[0]));
            // needRefresh is set only on a successful retract.
            actionResult.setNeedRefresh(true);
            return actionResult;
        }
        return AIActionResult.fail(ResManager.loadKDString("模型无任何改动", "AIDoOpeateAction_14", "bos-wf-formplugin", new Object[0]));
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

}
