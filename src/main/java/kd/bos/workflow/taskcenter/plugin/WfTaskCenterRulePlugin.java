/*
 * Edits one task-center automatic rule: each rule pairs a list of conditions with a list of
 * operations. When the form opens, it loads an existing rule into the condition and operation
 * controls, or offers the general conditions for a new rule. It also stores a JSON snapshot of the
 * starting expression and operations in the page cache. On save, it checks the rows, persists the
 * rule and writes a change log that compares that snapshot with the current values. It then warns
 * about disabled users and can apply the rule to tasks already waiting. The page cache keys
 * RULE_ID and "entry" pass state from afterCreateNewData to the save path, so afterCreateNewData
 * must run first.
 */
package kd.bos.workflow.taskcenter.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.component.WfCondition;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.BaseChangeLogsUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterOperationMetaEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntityImpl;
import kd.bos.workflow.taskcenter.plugin.rule.ConditionRegister;
import kd.bos.workflow.taskcenter.plugin.rule.util.ConditionConvertUtils;

/**
 * Form plugin behind the rule editor dialog; the buttons "btnexit" and "btncancel" drive saving
 * and closing, and the "condition" and "operation" controls hold the rows being edited.
 */
public class WfTaskCenterRulePlugin extends AbstractWorkflowPlugin {

    /**
     * Key for the condition expression string in the JSON snapshot built by putBaseModelCache and
     * read back by setDetail.
     */
    private static final String EXPRESSION = "expression";

    /**
     * Snapshot key for an operation's parameters, compared between the old and new snapshots in
     * setDetail.
     */
    private static final String OP_PARAMS = "opParams";

    /**
     * Snapshot key for an operation's key, compared between the old and new snapshots in
     * setDetail.
     */
    private static final String OP_KEY = "opKey";

    /**
     * Serves three roles: the custom show parameter, the page-cache key whose presence marks an
     * edit, and the parameter passed to the confirmation form.
     */
    private static final String RULE_ID = "ruleId";

    /**
     * Serves as both the key of the operation control and the snapshot key of the operation array.
     */
    private static final String OPERATION = "operation";

    /**
     * Key of the control that holds the condition rows.
     */
    private static final String CONDITION = "condition";

    @Override
    public void initialize() {
        super.initialize();
        Button btn = this.getControl("btnexit");
        btn.addClickListener(this);
        Button btn1 = this.getControl("btncancel");
        btn1.addClickListener(this);
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        // Both controls are fetched by key and cast to WfCondition; the operation control gets its
        // selectable columns from the task service whether the rule is new or existing.
        WfCondition conditionap = (WfCondition) this.getControl(CONDITION);
        WfCondition operationap = (WfCondition) this.getControl(OPERATION);
        operationap.setFilterColumns(this.getTaskService().getTaskCenterOperations());
        // The ruleId custom parameter is absent when a new rule is created, which selects the else
        // branch below.
        Long ruleId = (Long) this.getView().getFormShowParameter().getCustomParam(RULE_ID);
        if (WfUtils.isNotEmpty(ruleId)) {
            // Stored as a string so that saveOrUpdateRule can later tell an update from an insert
            // and reload the same rule.
            this.getPageCache().put(RULE_ID, ruleId + "");
            TaskCenterRuleEntity centerEntity =
                    (TaskCenterRuleEntity) this.getRepositoryService().findEntityById(ruleId, "wf_taskattributerule");
            IDataModel model = this.getModel();
            ILocaleString ruleName = centerEntity.getName();

            // If the name has no text for the current language, it is filled from toString so that
            // the name field shows a value.
            if (ruleName != null && WfUtils.isEmpty(ruleName.getLocaleValue())) {
                ruleName.setLocaleValue(ruleName.toString());
            }
            model.setValue("rulename", ruleName);
            model.setValue("rulenumber", centerEntity.getNumber());
            // Scans the stored condition rows for the "task.entityNumber" row, whose value is JSON
            // such as {"task.entityNumber":[{"number":"X"}]}; the first list element's "number"
            // ("X" here) becomes taskEntityNumber.
            List<ConditionalEntity> conditionals = centerEntity.getConditionalRuleModel().getEntryentity();
            String taskEntityNumber = "";
            for (ConditionalEntity entity : conditionals) {
                if ("task.entityNumber".equalsIgnoreCase(entity.getParamnumber())) {
                    String taskEntityNumberValue = entity.getValue();
                    if (!WfUtils.isEmpty(taskEntityNumberValue)) {
                        Map<String, Object> valMap = SerializationUtils.fromJsonString(taskEntityNumberValue, Map.class);
                        Object obj = valMap.get("task.entityNumber");
                        if (obj instanceof List && ((List) obj).size() > 0) {
                            Map<String, Object> tmp = (Map<String, Object>) ((List) obj).get(0);
                            taskEntityNumber = (String) tmp.get("number");
                        }
                    }
                    // Only the first matching row is used, even when its value is empty or holds
                    // no list.
                    break;
                }
            }
            // The condition control is limited to fields of that task entity; when no entity
            // number was found it receives the empty string.
            conditionap.setEntityIdAndFilters(taskEntityNumber, true, null);
            // Converts the stored condition rows and operation metas back into the item maps the
            // WfCondition controls display.
            List<Map<String, Object>> conditionItms = ConditionConvertUtils.getConditionItems(conditionals);
            conditionap.SetValue(conditionItms);
            List<TaskCenterOperationMetaEntity> operationMetas = centerEntity.getOperationMetas();
            operationap.SetValue(ConditionConvertUtils.getOperationItems(operationMetas));
        } else {
            // A new rule has no entity yet, so only the general conditions are offered.
            conditionap.setFilterColumns(ConditionRegister.getGeneralConditions(true));
        }
        // Baseline snapshot taken after the controls are filled; setDetail compares against it
        // when the change log is written.
        this.getPageCache().put("entry", this.putBaseModelCache().toJSONString());
    }

    /**
     * Builds a JSON object {expression, operation:[{id, opKey, opParams}]} from the controls'
     * current values. It is called once to make the baseline and once at save time to make the
     * current state. Operations that have not yet been saved can carry an empty id, which
     * setDetail treats as newly added.
     */
    private JSONObject putBaseModelCache() {
        WfCondition conditionap = (WfCondition) this.getControl(CONDITION);
        WfCondition operationap = (WfCondition) this.getControl(OPERATION);
        List<Map<String, Object>> conditionItems = conditionap.getValue();
        String mapExpression = ConditionConvertUtils.getExpressionFromMap(conditionItems);
        List<Map<String, Object>> operationItems = operationap.getValue();
        List<TaskCenterOperationMetaEntity> TaskCenterOperationMetaEntitys =
                ConditionConvertUtils.getTaskCenterOperationMetas(operationItems);
        JSONArray arr = new JSONArray();
        for (TaskCenterOperationMetaEntity operationMeta : TaskCenterOperationMetaEntitys) {
            JSONObject entity = new JSONObject();
            entity.put("id", operationMeta.getId());
            entity.put(OP_KEY, operationMeta.getOperationkey());
            entity.put(OP_PARAMS, operationMeta.getOperateparams());
            arr.add(entity);
        }
        JSONObject obj = new JSONObject();
        obj.put(EXPRESSION, mapExpression);
        obj.put(OPERATION, arr);
        return obj;
    }

    @Override
    public void click(EventObject evt) {
        // Lower-cases the control key so that it matches the lower-case case labels.
        String key = ((Control) evt.getSource()).getKey().toLowerCase();
        switch (key) {
            case "btnexit":
                // Saving closes the view only on the success paths inside saveOrUpdateRule; a
                // validation message leaves it open.
                this.saveOrUpdateRule();
                break;
            case "btncancel":
                this.getView().close();
                break;
            default:
        }
    }

    /**
     * Validates the name, the condition rows and the operation rows, then persists the rule and
     * writes the change and operation logs. After that it warns about disabled users and either
     * closes or applies the rule to existing tasks. Each validation failure shows a tip and
     * returns before anything is saved.
     */
    private void saveOrUpdateRule() {
        // Unboxing cast; the "applyexisttasks" field must hold a non-null boolean.
        boolean isapplyexisttasks = (boolean) this.getModel().getValue("applyexisttasks");
        ILocaleString rulename = (ILocaleString) this.getModel().getValue("rulename");
        if (WfUtils.isEmpty(rulename)) {
            this.getView().showTipNotification(ResManager.loadKDString("“名称”不能为空。", "WfTaskCenterRulePlugin_1",
                    "bos-wf-formplugin"), 3000);
            return;
        }
        // A cached RULE_ID means edit mode: the rule is reloaded from the repository so the save
        // works on the stored entity and not on the form values.
        String ruleIdStr = this.getPageCache().get(RULE_ID);
        TaskCenterRuleEntity taskCenterEntity = null;
        if (WfUtils.isNotEmpty(ruleIdStr)) {
            Long ruleId = Long.valueOf(ruleIdStr);
            taskCenterEntity = (TaskCenterRuleEntity) this.getRepositoryService()
                    .findEntityById(ruleId, "wf_taskattributerule");
        } else {
            taskCenterEntity = new TaskCenterRuleEntityImpl();
        }
        // An existing rule keeps its number; a new one gets a random UUID string as number.
        String rulenumber = taskCenterEntity.getNumber();
        if (WfUtils.isEmpty(rulenumber)) {
            rulenumber = UUID.randomUUID().toString();
        }
        WfCondition conditionap = (WfCondition) this.getControl(CONDITION);
        WfCondition operationap = (WfCondition) this.getControl(OPERATION);
        List<Map<String, Object>> conditionItems = conditionap.getValue();
        List<Map<String, Object>> operationItems = operationap.getValue();
        List<String> details = new ArrayList<String>(10);
        String info = "";
        // 发起人、上一步处理人、被转交人、被传阅人列表
        Set<Long> userIdsSet = new HashSet<Long>(10);
        // Each role set stays null unless its field appears with at least one value; if the same
        // field appears in two rows, the later row's set replaces the earlier one, while
        // userIdsSet keeps both.
        Set<Long> initiatorUserIdsSet = null;
        Set<Long> lastAssigneeUserIdsSet = null;
        Set<Long> transferUserIdsSet = null;
        Set<Long> circulatedUserIdsSet = null;

        // At least one condition row and one operation row are required; otherwise the tip on the
        // else branch is shown.
        if (conditionItems != null && conditionItems.size() >= 1 && operationItems != null && operationItems.size() >= 1) {
            // An exception raised while checking rows is logged, and execution then continues to
            // the save below.
            try {
                // One-based row number used in the "row %s" messages.
                int i = 1;
                for (Map<String, Object> conditionItem : conditionItems) {
                    Object value = conditionItem.get("value");
                    // Only rows whose value is a Map are checked; other rows pass unvalidated.
                    if (value instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) value;
                        String fieldName = (String) conditionItem.get("fieldName");
                        // 获取发起人信息
                        if (StringUtils.equals(fieldName, "proc.initiator")) {
                            // The value map is keyed by the field name and holds a list of
                            // {"value": userIdString} entries; blank ids are skipped.
                            List<Map<String, String>> initiatorValues = (List<Map<String, String>>) map.get("proc.initiator");
                            if (initiatorValues != null && initiatorValues.size() > 0) {
                                initiatorUserIdsSet = new HashSet<Long>(initiatorValues.size());
                                for (Map<String, String> initiatorValue : initiatorValues) {
                                    if (StringUtils.isNotEmpty(initiatorValue.get("value"))) {
                                        initiatorUserIdsSet.add(Long.parseLong(initiatorValue.get("value")));
                                    }
                                }
                                userIdsSet.addAll(initiatorUserIdsSet);
                            }
                        }

                        // 获取上一步处理人信息
                        if (StringUtils.equals(fieldName, "proc.lastAssignee")) {
                            List<Map<String, String>> lastAssigneeValues = (List<Map<String, String>>) map.get("proc.lastAssignee");
                            if (lastAssigneeValues != null && lastAssigneeValues.size() > 0) {
                                lastAssigneeUserIdsSet = new HashSet<Long>(lastAssigneeValues.size());
                                for (Map<String, String> lastAssigneeValue : lastAssigneeValues) {
                                    if (StringUtils.isNotEmpty(lastAssigneeValue.get("value"))) {
                                        lastAssigneeUserIdsSet.add(Long.parseLong(lastAssigneeValue.get("value")));
                                    }
                                }
                                userIdsSet.addAll(lastAssigneeUserIdsSet);
                            }
                        }
                        // A row fails if any entry in its value map is null or an empty string,
                        // unless its compare type text contains "empty". For example, a row whose
                        // compareType contains "empty" and whose values are empty still passes.
                        String compareType = conditionItem.get("compareType").toString();
                        long count = map.values().stream().filter(o -> WfUtils.isNullObject(o)
                                || WfUtils.isEmptyString(o)).count();
                        if (count != 0 && !compareType.contains("empty")) {
                            this.getView().showTipNotification(String.format(ResManager
                                    .loadKDString("第%s行的条件不能为空，请添加值。",
                                            "WfTaskCenterRulePlugin_3", "bos-wf-formplugin"), i), 3000);
                            return;
                        }
                    }
                    i++;
                }
                // One-based row number used in the operation messages.
                int j = 1;
                for (Map<String, Object> operationItem : operationItems) {
                    Object value = operationItem.get("value");
                    if (value instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) value;
                        String fieldName = (String) operationItem.get("fieldName");
                        // 获取被转交人员
                        if (StringUtils.equals(fieldName, "Transfer")) {
                            List<Map<String, String>> transferValues = (List<Map<String, String>>) map.get("Transfer");
                            if (transferValues != null && transferValues.size() > 0) {
                                transferUserIdsSet = new HashSet<Long>(transferValues.size());
                                for (Map<String, String> transferValue : transferValues) {
                                    if (StringUtils.isNotEmpty(transferValue.get("value"))) {
                                        transferUserIdsSet.add(Long.parseLong(transferValue.get("value")));
                                    }
                                }
                                userIdsSet.addAll(transferUserIdsSet);
                            }
                        }

                        // 获取被传阅人员
                        if (StringUtils.equals(fieldName, "circulated")) {
                            // Circulation recipients are read from the "personIds" key, not from a
                            // key named after the field.
                            List<Map<String, String>> circulatedValues = (List<Map<String, String>>) map.get("personIds");
                            if (circulatedValues != null && circulatedValues.size() > 0) {
                                circulatedUserIdsSet = new HashSet<Long>(circulatedValues.size());
                                for (Map<String, String> circulatedValue : circulatedValues) {
                                    if (StringUtils.isNotEmpty(circulatedValue.get("value"))) {
                                        circulatedUserIdsSet.add(Long.parseLong(circulatedValue.get("value")));
                                    }
                                }
                                userIdsSet.addAll(circulatedUserIdsSet);
                            }
                        }
                        // Every value entry except "transferMsg" and "message" must be non-null
                        // and non-empty, so those two may be left blank.
                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                            String key = entry.getKey();
                            if (!key.equals("transferMsg") && !key.equals("message")
                                    && (WfUtils.isNullObject(entry.getValue())
                                    || WfUtils.isEmptyString(entry.getValue()))) {
                                this.getView().showTipNotification(String.format(ResManager
                                        .loadKDString("第%s行的操作不能为空，请添加值。",
                                                "WfTaskCenterRulePlugin_5", "bos-wf-formplugin"), j), 3000);
                                return;
                            }
                        }
                    }
                    // Checks the circulation recipient count against the configured limit;
                    // getOrDefault keeps a row with no fieldName from matching.
                    if (StringUtils.equals((String) operationItem.getOrDefault("fieldName", ""), "circulated")) {
                        Object circulatedObj = operationItem.get("value");
                        if (circulatedObj instanceof Map) {
                            Map<String, Object> map = (Map<String, Object>) circulatedObj;
                            int limit = WfConfigurationUtil.getConfigCirculateLimit();
                            for (Map.Entry<String, Object> entry : map.entrySet()) {
                                String key = entry.getKey();
                                if (StringUtils.equals(key, "personIds") && StringUtils.isNotBlank(entry.getValue())) {
                                    List<String> personIds = (List<String>) entry.getValue();
                                    // For example, with a limit of 50, a list of 51 person ids is
                                    // rejected and the tip shows the limit of 50.
                                    if (WfUtils.isNotEmptyForCollection(personIds) && personIds.size() > limit) {
                                        this.getView().showTipNotification(
                                                String.format(ResManager.loadKDString("当前指定“传阅人”过多，最多可设置%s人。如需调整人数上限可联系管理员处理。", "WfTaskCenterRulePlugin_22", "bos-wf-formplugin"), limit));
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    j++;
                }
            } catch (Exception e) {
                logger.error("kd.bos.workflow.taskcenter.plugin.WfTaskCenterRulePlugin.saveOrUpdateRule", e);
            }
            // The expression saved with the rule is derived from the condition items; it must not
            // exceed 2000 characters, and this check runs before anything is persisted.
            String mapExpression = ConditionConvertUtils.getExpressionFromMap(conditionItems);
            // 待办规则表达式长度校验
            if (mapExpression.length() > 2000) {
                this.getView().showTipNotification(ResManager.loadKDString("保存失败。条件规则内容字符总长度超出限制，请简化条件规则内容。", "WfTaskCenterRulePlugin_21", "bos-wf-formplugin"));
                return;
            }
            // The current request user is recorded as the rule's user.
            Long userId = Long.valueOf(RequestContext.get().getUserId());
            // Builds the conditional rule from the condition items together with the entity's
            // current conditional model.
            ConditionalRuleEntity conditionRuleModel = ConditionConvertUtils.getConditionalRule(conditionItems,
                    taskCenterEntity.getConditionalRuleModel());
            List<TaskCenterOperationMetaEntity> TaskCenterOperationMetaEntitys =
                    ConditionConvertUtils.getTaskCenterOperationMetas(operationItems);
            taskCenterEntity.setConditionalRuleModel(conditionRuleModel);
            taskCenterEntity.setOperationMetas(TaskCenterOperationMetaEntitys);
            // The name is replaced only when its text is non-empty.
            if (rulename != null && WfUtils.isNotEmpty(rulename.toString())) {
                taskCenterEntity.setName(rulename);
            }
            taskCenterEntity.setNumber(rulenumber);
            taskCenterEntity.setUserid(userId);
            taskCenterEntity.setExpression(mapExpression);
            // An existing activation state is kept; a rule with none is set to "enable".
            String active = taskCenterEntity.getActivitstate();
            active = WfUtils.isEmpty(active) ? "enable" : active;
            taskCenterEntity.setActivitstate(active);
            // The rule is persisted here; everything below runs after the save, and the log
            // entries use getId on the saved entity.
            this.getRepositoryService().saveOrUpdateTaskCenterRule(taskCenterEntity);
            // The cached rule id picks between the "modify" and "insert" change logs and op logs.
            if (WfUtils.isNotEmpty(ruleIdStr)) {
                ILocaleString title = WfUtils.getPromptWordLocaleString("修改自动规则",
                        "WfTaskCenterRulePlugin_6", "bos-wf-formplugin");
                title = BaseChangeLogsUtil.mulitLangAppendString(title,
                        String.format(":%s(%s)", taskCenterEntity.getName(), taskCenterEntity.getNumber()));
                // addLog diffs the current controls against the snapshot taken when the form
                // opened.
                this.addLog(taskCenterEntity.getId(), "modify", title);
                WfUtils.addOpLog("wf_taskattributerule", "modifyRule",
                        new MultiLangEnumBridge("修改自动规则",
                                "WfTaskCenterRulePlugin_6", "bos-wf-formplugin"),
                        new MultiLangEnumBridge("自动规则修改成功，Id：%s。",
                                "WfTaskCenterRulePlugin_19", "bos-wf-formplugin"),
                        new Object[]{taskCenterEntity.getId()});
            } else {
                ILocaleString title = WfUtils.getPromptWordLocaleString("增加自动规则",
                        "WfTaskCenterRulePlugin_7", "bos-wf-formplugin");
                title = BaseChangeLogsUtil.mulitLangAppendString(title,
                        String.format(":%s(%s)", taskCenterEntity.getName(), taskCenterEntity.getNumber()));
                this.addLog(taskCenterEntity.getId(), "insert", title);
                WfUtils.addOpLog("wf_taskattributerule", "insertRule",
                        new MultiLangEnumBridge("增加自动规则",
                                "WfTaskCenterRulePlugin_7", "bos-wf-formplugin"),
                        new MultiLangEnumBridge("自动规则新增成功，Id：%s。",
                                "WfTaskCenterRulePlugin_20", "bos-wf-formplugin"),
                        new Object[]{taskCenterEntity.getId()});
            }
            // 用户信息校验
            String userStr = "";
            // The user check runs after the save, so it only produces warnings and never blocks
            // the rule.
            if (userIdsSet.size() > 0) {
                QFilter filter1 = new QFilter("id", "in", userIdsSet);
                QFilter[] filters1 = new QFilter[]{filter1};
                DynamicObjectCollection userInfos = QueryServiceHelper.query("bos_user", "id,enable,name,number,isforbidden"
                        , filters1);

                if (userInfos != null && userInfos.size() > 0) {
                    for (DynamicObject userInfo : userInfos) {
                        boolean enable = userInfo.getBoolean("enable");
                        boolean userenable = userInfo.getBoolean("isforbidden");
                        // Users who are enabled and not forbidden are skipped; any other user adds
                        // one detail line for each role set that holds its id.
                        if (enable && !userenable) {
                            continue;
                        }
                        // userStr is overwritten for each disabled user, so it names the last one;
                        // it is the text shown when exactly one detail exists.
                        userStr = userInfo.getString("name") + "（" + userInfo.get("number") + "）";
                        long id = userInfo.getLong("id");

                        // 验证发起人信息是否启用或禁用
                        if (initiatorUserIdsSet != null && initiatorUserIdsSet.size() > 0) {
                            if (initiatorUserIdsSet.contains(id)) {
                                details.add(String.format(ResManager.loadKDString("发起人“%s”使用状态已禁用或用户状态已禁用；\r\n",
                                        "WfTaskCenterRulePlugin_23", "bos-wf-formplugin"), userStr));
                            }
                        }

                        // 验证上一步处理人信息是否启用或禁用
                        if (lastAssigneeUserIdsSet != null && lastAssigneeUserIdsSet.size() > 0) {
                            if (lastAssigneeUserIdsSet.contains(id)) {
                                details.add(String.format(ResManager.loadKDString("上一步处理人“%s”使用状态已禁用或用户状态已禁用；\r\n",
                                        "WfTaskCenterRulePlugin_24", "bos-wf-formplugin"), userStr));
                            }
                        }

                        // 验证转交人员信息是否启用或禁用
                        if (transferUserIdsSet != null && transferUserIdsSet.size() > 0) {
                            if (transferUserIdsSet.contains(id)) {
                                details.add(String.format(ResManager.loadKDString("被转交人“%s”使用状态已禁用或用户状态已禁用；\r\n",
                                        "WfTaskCenterRulePlugin_25", "bos-wf-formplugin"), userStr));
                            }
                        }

                        // 验证传阅人员信息是否启用或禁用
                        if (circulatedUserIdsSet != null && circulatedUserIdsSet.size() > 0) {
                            if (circulatedUserIdsSet.contains(id)) {
                                details.add(String.format(ResManager.loadKDString("被传阅人“%s”使用状态已禁用或用户状态已禁用；\r\n",
                                        "WfTaskCenterRulePlugin_26", "bos-wf-formplugin"), userStr));
                            }
                        }
                    }
                }
            }

            // Tips go to the parent view because this view is closed on the paths that follow.
            if (details.size() == 1) {
                this.getView().getParentView().showTipNotification(String.format(ResManager.loadKDString("发起人/上一步处理人/被转交人/被传阅人“%s”已禁用，保存后启用当前设置可能未生效，请谨慎操作。",
                        "WfTaskCenterRulePlugin_27", "bos-wf-formplugin"), userStr));
            } else if (details.size() > 1) {
                // Several details are joined, and their CRLF separators are replaced with HTML
                // line breaks for the batch message.
                String title = ResManager.loadKDString("存在人员数据被禁用，请谨慎操作。",
                        "WorkflowDelegateSettingListPlugin_28",
                        "bos-wf-formplugin");
                StringBuilder tail = new StringBuilder();
                for (String detail : details) {
                    tail.append(detail);
                }
                StandardTips.view(this.getView().getParentView()).batchOptionMsg(title, tail.toString().replaceAll("\r\n", "</br>"));
            }

            // When asked to apply the rule to existing tasks, the current user's "toHandle" task
            // count decides the path. Above 5 tasks, a confirmation form opens and closedCallBack
            // handles its result. Otherwise the rule runs at once, "ok" is returned and the view
            // closes.
            if (isapplyexisttasks) {
                Long taskCount = this.getTaskService().getTaskCenterDataCount(RequestContext.get().getUserId(),
                        "toHandle", "", "", new ArrayList<>());
                if (taskCount > 5) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", userId);
                    params.put(RULE_ID, taskCenterEntity.getId());
                    this.showForm("applyexisttasks", "wf_operationconfirm", params);
                } else {
                    this.getTaskService().executeTaskRule(userId, taskCenterEntity.getId(), false);
                    this.getView().returnDataToParent("ok");
                    this.getView().close();
                }
            } else {
                this.getView().returnDataToParent("ok");
                this.getView().close();
            }
        } else {
            this.getView().showTipNotification(
                    ResManager.loadKDString("请按要求填写“条件”和“操作”。",
                            "WfTaskCenterRulePlugin_2", "bos-wf-formplugin"), 3000);
        }
    }

    /**
     * Writes one change log under type "taskrule"; its detail text comes from setDetail.
     */
    private void addLog(Long id, String op, ILocaleString title) {
        ILocaleString detail = setDetail();
        BaseChangeLogsUtil.addLog(id, "taskrule", op, title, detail, RequestContext.get().getUserId());
    }


    /**
     * Compares the "entry" snapshot with the current controls. It reports a changed expression
     * with its new text, then operations whose key or parameters differ, then added operations
     * (those with an empty id), then deleted ones (old ids now absent). For example, with old ids
     * {A,B} and new ids {B,C} plus one unsaved row: A is deleted, B is checked for changes and the
     * unsaved row is added; C is in neither set, so none of the three groups lists it.
     */
    private ILocaleString setDetail() {
        String entry = this.getPageCache().get("entry");
        JSONObject obj = JSONObject.parseObject(entry);
        JSONArray opArr = (JSONArray) obj.get(OPERATION);
        String exp = String.valueOf(obj.get(EXPRESSION));
        JSONObject newObj = this.putBaseModelCache();
        JSONArray newArr = (JSONArray) newObj.get(OPERATION);
        String newExp = String.valueOf(newObj.get(EXPRESSION));
        Set<String> oldSet = new HashSet<>(opArr.size());
        Set<String> newSet = new HashSet<>(newArr.size());
        List<JSONObject> addList = new ArrayList<>();
        Map<String, JSONObject> oldMap = new HashMap<>(opArr.size());
        Map<String, JSONObject> newMap = new HashMap<>(newArr.size());
        // Indexes the snapshot operations by id for lookup in the change loop.
        for (int i = 0; i < opArr.size(); i++) {
            JSONObject op = opArr.getJSONObject(i);
            oldSet.add(op.getString("id"));
            oldMap.put(op.getString("id"), op);
        }
        // Current operations with an empty id are collected as additions and kept out of newSet.
        for (int i = 0; i < newArr.size(); i++) {
            JSONObject op = newArr.getJSONObject(i);
            String id = op.getString("id");
            if (WfUtils.isEmpty(id)) {
                addList.add(op);
            } else {
                newSet.add(op.getString("id"));
                newMap.put(op.getString("id"), op);
            }
        }
        // Set difference gives the deletions and set intersection gives the candidates for
        // modification.
        Set<String> delSet = new HashSet<>();
        delSet.addAll(oldSet);
        delSet.removeAll(newSet);
        Set<String> changeSet = new HashSet<>();
        changeSet.addAll(oldSet);
        changeSet.retainAll(newSet);
        ILocaleString expDetail = new LocaleString();
        // Only the new expression text is logged, not the old one.
        if (!exp.equals(newExp)) {
            expDetail = BaseChangeLogsUtil.mulitLangAppend(expDetail,
                    WfUtils.getPromptWordLocaleString("表达式:", "WfTaskCenterRulePlugin_8",
                            "bos-wf-formplugin"));
            expDetail = BaseChangeLogsUtil.mulitLangAppendString(expDetail, newExp + ";");
        }
        ILocaleString opDetail = new LocaleString();
        if (!changeSet.isEmpty()) {
            opDetail = BaseChangeLogsUtil.mulitLangAppend(opDetail,
                    WfUtils.getPromptWordLocaleString("修改执行操作：", "WfTaskCenterRulePlugin_9",
                            "bos-wf-formplugin"));
            // Stays false when every shared id has the same key and parameters; opDetail is then
            // reset so that the modify header is not logged alone.
            boolean flag = false;
            for (String o : changeSet) {
                JSONObject oldOp = oldMap.get(o);
                JSONObject newOp = newMap.get(o);
                // Strings are compared exactly, so any difference in the serialized parameters
                // counts as a change.
                if (!oldOp.getString(OP_KEY).equals(newOp.getString(OP_KEY))
                        || !oldOp.getString(OP_PARAMS).equals(newOp.getString(OP_PARAMS))) {
                    flag = true;
                    opDetail = BaseChangeLogsUtil.mulitLangAppendString(opDetail, "id:" + o);
                    opDetail = BaseChangeLogsUtil.mulitLangAppend(opDetail,
                            WfUtils.getPromptWordLocaleString("；操作标识：", "WfTaskCenterRulePlugin_10",
                                    "bos-wf-formplugin"));
                    opDetail = BaseChangeLogsUtil.mulitLangAppendString(opDetail, newOp.getString(OP_KEY));
                    opDetail = BaseChangeLogsUtil.mulitLangAppend(opDetail,
                            WfUtils.getPromptWordLocaleString("；操作参数：", "WfTaskCenterRulePlugin_11",
                                    "bos-wf-formplugin"));
                    opDetail = BaseChangeLogsUtil.mulitLangAppendString(opDetail, newOp.getString(OP_PARAMS) + ";");
                }
            }
            if (!flag) {
                opDetail = new LocaleString();
            }
        }

        // Added operations are appended after any modify section, each as key and parameters.
        if (!addList.isEmpty()) {
            opDetail = BaseChangeLogsUtil.mulitLangAppend(opDetail,
                    WfUtils.getPromptWordLocaleString("增加执行操作：", "WfTaskCenterRulePlugin_12",
                            "bos-wf-formplugin"));
            for (JSONObject o : addList) {
                opDetail = BaseChangeLogsUtil.mulitLangAppend(opDetail,
                        WfUtils.getPromptWordLocaleString("操作标识：", "WfTaskCenterRulePlugin_13",
                                "bos-wf-formplugin"));
                opDetail = BaseChangeLogsUtil.mulitLangAppendString(opDetail, o.getString(OP_KEY));
                opDetail = BaseChangeLogsUtil.mulitLangAppend(opDetail,
                        WfUtils.getPromptWordLocaleString("；操作参数：", "WfTaskCenterRulePlugin_11",
                                "bos-wf-formplugin"));
                opDetail = BaseChangeLogsUtil.mulitLangAppendString(opDetail, o.getString(OP_PARAMS) + ";");
            }
        }
        // Deleted operations are logged by id only, since their old key and parameters are not
        // reported.
        if (!delSet.isEmpty()) {
            opDetail = BaseChangeLogsUtil.mulitLangAppend(opDetail,
                    WfUtils.getPromptWordLocaleString("删除执行操作：", "WfTaskCenterRulePlugin_14",
                            "bos-wf-formplugin"));
            for (String o : delSet) {
                opDetail = BaseChangeLogsUtil.mulitLangAppendString(opDetail, "id:" + o + ";");
            }
        }

        // Result is the expression part followed by the operation part; it is empty when nothing
        // differs.
        return BaseChangeLogsUtil.mulitLangAppend(expDetail, opDetail);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if ("applyexisttasks".equalsIgnoreCase(closedCallBackEvent.getActionId()) &&
                closedCallBackEvent.getReturnData() == null) {
            this.getView().close();
        }
    }
}
