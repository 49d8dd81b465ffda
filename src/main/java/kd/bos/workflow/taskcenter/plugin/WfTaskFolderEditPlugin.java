/*
 * Drives a dialog that creates or edits a task-center folder for the current user: a named folder
 * backed by a rule whose condition items decide which tasks go into it. afterCreateNewData loads
 * an existing folder from the "folderValue" custom parameter and caches its id in the page cache
 * under "folderId", and that cached id is what tells save and delete they are editing rather than
 * creating. click routes the cancel, confirm and delete buttons. Saving validates the name and
 * condition rows, rejects duplicates, fills a new or existing rule with one "moveToFolder"
 * operation, and persists it through the navigation entity.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.component.WfCondition;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterNavigationEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterOperationMetaEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterOperationMetaEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntityImpl;
import kd.bos.workflow.taskcenter.plugin.rule.util.ConditionConvertUtils;

public class WfTaskFolderEditPlugin extends AbstractWorkflowPlugin {
    /**
     * Resource key of the success message shared by every successful save path.
     */
    private static final String WF_TASK_FOLDER_EDIT_PLUGIN_7 = "WfTaskFolderEditPlugin_7";
    private static final String FOLDER_ID = "folderId";
    /**
     * Passed to the condition control as its caller tag in both the create and edit setups.
     */
    private static final String INVOKE_FROM="folder";
    /**
     * Field name matched case-insensitively when counting priority rows in
     * validatePrioritySetting.
     */
    private static final String TASK_PRIORITY = "task.priority";

    /**
     * Registers this plugin as click listener of the cancel and confirm buttons so their clicks
     * reach click.
     */
    public void initialize() {
        super.initialize();
        Button btn = (Button)this.getControl("cancel");
        btn.addClickListener(this);
        btn = (Button)this.getControl("confirm");
        btn.addClickListener(this);
    }
    @Override
    public void afterCreateNewData(EventObject e) {
        // The parameter is a JSON object whose "id" and "taskcenterruleid" entries are numeric
        // strings; an empty value means a new folder is being created.
        String value = (String)this.getView().getFormShowParameter().getCustomParam("folderValue");
        WfCondition conditionap= (WfCondition)this.getControl("condition");
        if(WfUtils.isNotEmpty(value)) {
            Map<String, Object> folderValue = SerializationUtils.fromJsonString(value, Map.class);
            // Both entries are cast to String and parsed, so a missing or non-numeric entry throws
            // here.
            long folderId = Long.parseLong((String)folderValue.get("id"));
            long taskcenterruleid = Long.parseLong((String)folderValue.get("taskcenterruleid"));
            // From here on the form is in edit mode: save reuses this id and delete removes it.
            this.getPageCache().put("folderId", Long.toString(folderId));
            TaskCenterNavigationEntity navigationEntity = (TaskCenterNavigationEntity)this.getRepositoryService().findEntityById(folderId, "wf_tasknavigation");
            // A folder that no longer exists leaves the form blank and returns before the
            // condition control is set up.
            if (navigationEntity == null) {
                return;
            }

            ILocaleString folderName = navigationEntity.getName();

            // Copies the plain string form of the name into the current-locale slot so the field
            // shows a value in the user's language.
            folderName.setLocaleValue(folderName.toString());
            this.getModel().setValue("foldername", folderName);
            if (WfUtils.isNotEmpty(taskcenterruleid)) {
                TaskCenterRuleEntity rulEntity = (TaskCenterRuleEntity)this.getRepositoryService().findEntityById(taskcenterruleid, "wf_taskattributerule");
                List<ConditionalEntity> conditionals = rulEntity.getConditionalRuleModel().getEntryentity();
                String taskEntityNumber="";
                // Only the first condition whose paramnumber is "task.entityNumber" is read; the
                // loop breaks after it whether or not it yields a number, so later matches are
                // ignored.
                for(ConditionalEntity entity: conditionals) {
                    if(!"task.entityNumber".equalsIgnoreCase(entity.getParamnumber())) {
                        continue;
                    }
                    String taskEntityNumberValue=entity.getValue();
                    if(WfUtils.isEmpty(taskEntityNumberValue)) {
                        break;
                    }
                    // The value is JSON such as {"task.entityNumber":[{"number":...}]}; only the
                    // first list element's number is taken.
                    Map<String,Object> valMap = SerializationUtils.fromJsonString(taskEntityNumberValue, Map.class);
                    Object obj=valMap.get("task.entityNumber");
                    if(obj instanceof List && ((List) obj).size()>0) {
                        Map<String,Object> tmp=(Map)((List) obj).get(0);
                        taskEntityNumber=(String)tmp.get("number");
                    }
                    break;
                }
                // When no entity-number condition was found the empty string is passed, so the
                // control is set up without a task entity.
                conditionap.setEntityIdAndFilters(taskEntityNumber,true, null,INVOKE_FROM);
                List<Map<String, Object>> conditionItms= ConditionConvertUtils.getConditionItems(conditionals);
                conditionap.SetValue(conditionItms);

                return;
            }
        }
        else{
            // New folders start with no entity number.
            conditionap.setEntityIdAndFilters(null,true, null,INVOKE_FROM);
        }
    }

    public void click(EventObject evt) {
        // The key is lower-cased so matching ignores case; unknown keys fall through and do
        // nothing.
        String key = ((Control)evt.getSource()).getKey().toLowerCase();
        switch(key) {
            case "cancel":
                this.closeWin();
                break;
            case "confirm":
                this.saveOrUpdateFolder();
                break;
            case "delete":
                this.delete();
        }

    }

    private void closeWin() {
        // Dropping the cached id keeps edit mode from carrying over once the window closes.
        this.getPageCache().remove("folderId");
        this.getView().close();
    }

    /**
     * Each check shows a tip and stops before anything is written; only when all pass are the rule
     * and folder saved, after which the window closes directly or via the confirmation form.
     */
    private void saveOrUpdateFolder() {
        ILocaleString name = (ILocaleString)this.getModel().getValue("foldername");
        if (WfUtils.isEmpty(name.getLocaleValue())) {
            this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“文件夹名称”。", "WfTaskFolderEditPlugin_1", "bos-wf-formplugin", new Object[0]), 3000);
        } else {
            Lang[] supportLangs = WfUtils.getSupportLangs();

            // Every supported language with no text gets the name's string form, so the folder is
            // named in all languages.
            for(Lang lang : supportLangs) {
                if (WfUtils.isEmpty((String)name.get(lang.toString()))) {
                    name.setItem(lang.toString(), name.toString());
                }
            }
            String uid = RequestContext.get().getUserId();
            long userid = Long.parseLong(uid);
            // A fresh number is only kept for new folders; in edit mode it is replaced by the
            // stored number.
            String number = UUID.randomUUID().toString();
            WfCondition conditionap= (WfCondition)this.getControl("condition");
            List<Map<String,Object>> conditionItems= conditionap.getValue();
            if (conditionItems == null || conditionItems.size()<1) {
                this.getView().showTipNotification(ResManager.loadKDString("请按要求填写“条件项”。", "WfTaskFolderEditPlugin_2", "bos-wf-formplugin", new Object[0]), 3000);
            }else {
                // i is the 1-based row number shown in the error. Example: row 2 whose value map
                // holds a null entry and whose compareType has no "empty" stops the save with a
                // row-2 message.
                int i=1;
                for(Map<String,Object> conditionItem:conditionItems){
                    Object value= conditionItem.get("value");
                    // Only map values are checked; compare types containing "empty" need no value
                    // and are skipped.
                    if (value instanceof Map){
                        Map<String,Object> map=(Map<String,Object>)value;
                        String compareType = conditionItem.get("compareType").toString();
                        long count=map.values().stream().filter(v->(WfUtils.isNullObject(v)||WfUtils.isEmptyString(v))).count();
                        if(count!=0&&!compareType.contains("empty")){
                            String format = String.format(ResManager.loadKDString("第%s行条件不能为空，请填写值。", "WfTaskFolderEditPlugin_3",
                                    "bos-wf-formplugin", new Object[0]),i);
                            this.getView().showTipNotification(format, 3000);
                            return;
                        }
                    }
                    i++;
                }

                String folderId = this.getPageCache().get("folderId");
                String newExpression = ConditionConvertUtils.getExpressionFromMap(conditionItems);
                // The check uses the expression built from the rows and runs before any database
                // lookup.
                if(newExpression.length()>2000) {
                    this.getView().showTipNotification(ResManager.loadKDString("保存失败。条件规则内容字符总长度超出限制，请简化条件规则内容。", "WfTaskCenterRulePlugin_21",
                            "bos-wf-formplugin", new Object[0]));
                    return;
                }
                // At most one condition row may use task.priority.
                if (!validatePrioritySetting(conditionItems)) {
                    this.getView().showTipNotification(ResManager.loadKDString("优先级设置冲突。只能选择一个优先级条件（紧急、重要或不设置），不能同时设置多个优先级。", "WfTaskFolderEditPlugin_10",
                            "bos-wf-formplugin", new Object[0]),3000);
                    return;
                }
                // A duplicate must match name in the current locale, user, type "folder" and the
                // exact expression, so the same name with a different condition is accepted.
                QFilter nameFilter = new QFilter("name", "=", name.getLocaleValue());
                QFilter userFilter = new QFilter("userid", "=", userid);
                QFilter typeFilter = new QFilter("type", "=", "folder");
                QFilter expressionFilter=new QFilter("expression", "=", newExpression);
                TaskCenterNavigationEntity navigation;
                if (WfUtils.isEmpty(folderId)) {
                    if (getTaskService().existTaskCenterRuleEntity(new QFilter[]{nameFilter, userFilter, typeFilter,expressionFilter})) {
                        this.getView().showTipNotification(ResManager.loadKDString("文件夹已存在。", "WfTaskFolderEditPlugin_9", "bos-wf-formplugin", new Object[0]), 3000);
                        return;
                    }

                    navigation = new TaskCenterNavigationEntityImpl();
                } else {
                    navigation = (TaskCenterNavigationEntity)this.getRepositoryService().findEntityById(Long.valueOf(folderId), "wf_tasknavigation");
                    number = navigation.getNumber();
                    // In edit mode the folder's own rule is excluded so saving it unchanged does
                    // not count as a duplicate.
                    QFilter idFilter = new QFilter("id","!=",navigation.getTaskcenterruleid());
                    if (getTaskService().existTaskCenterRuleEntity(new QFilter[]{nameFilter, userFilter, typeFilter,expressionFilter,idFilter})) {
                        this.getView().showTipNotification(ResManager.loadKDString("文件夹已存在。", "WfTaskFolderEditPlugin_9", "bos-wf-formplugin", new Object[0]), 3000);
                        return;
                    }
                }
                TaskCenterRuleEntity ruleEntity;
                // The move operation carries the cached folder id as its parameter.
                String operateparams="{\"folderId\":\""+folderId+"\"}";
                TaskCenterRuleEntity taskCenterRule = (TaskCenterRuleEntity)this.getRepositoryService().findEntityById(navigation.getTaskcenterruleid(), "wf_taskattributerule");
                // An existing rule is updated in place, keeping its id; otherwise a new rule is
                // built.
                ruleEntity=taskCenterRule==null?new TaskCenterRuleEntityImpl():taskCenterRule;
                ruleEntity.setUserid(userid);
                ruleEntity.setName(name);
                ruleEntity.setNumber(number);
                ruleEntity.setType("folder");
                ruleEntity.setActivitstate("enable");
                List<TaskCenterOperationMetaEntity> operationMetas=new ArrayList<>();
                TaskCenterOperationMetaEntity operationMeta=new TaskCenterOperationMetaEntityImpl();
                operationMeta.setOperationkey("moveToFolder");
                operationMeta.setOperateparams(operateparams);
                operationMetas.add(operationMeta);
                ConditionalRuleEntity conditionRuleModel = ConditionConvertUtils.getConditionalRule(conditionItems, ruleEntity.getConditionalRuleModel());
                ruleEntity.setConditionalRuleModel(conditionRuleModel);
                // The old expression is read before it is overwritten; clearFolderData runs only
                // when an existing rule's expression changed, so a new rule never triggers it.
                String oldExpression = ruleEntity.getExpression();
                if(WfUtils.isNotEmpty(oldExpression)&&!oldExpression.equals(newExpression)){
                    getTaskService().clearFolderData(folderId);
                }
                ruleEntity.setExpression(ConditionConvertUtils.getExpressionFromMap(conditionItems));
                ruleEntity.setOperationMetas(operationMetas);
                navigation.setUserid(userid);
                navigation.setName(name);
                navigation.setNumber(number);
                navigation.setActivitstate("enable");
                navigation.setTaskCenterRuleEntity(ruleEntity);
                // The rule is attached to the navigation entity and saved through it.
                this.getRepositoryService().saveOrUpdateEntity((Entity)navigation);
                // The cached id still decides the log entry: empty logs "addFolder", otherwise
                // "modifyFolder", with the id assigned by the save.
                if (WfUtils.isEmpty(folderId)) {
                    WfUtils.addOpLog("", "addFolder", new MultiLangEnumBridge("增加文件夹", "WfTaskFolderEditPlugin_5", "bos-wf-formplugin"), null, new Object[]{String.format("Id:[%s] number:[%s]", navigation.getId(), navigation.getNumber())});
                } else {
                    WfUtils.addOpLog("", "modifyFolder", new MultiLangEnumBridge("修改文件夹", "WfTaskFolderEditPlugin_6", "bos-wf-formplugin"), null, new Object[]{String.format("Id:[%s] number:[%s]", navigation.getId(), navigation.getNumber())});
                }

                // When this flag is true, tasks the user already has are applied to the folder
                // right away.
                boolean isDisable = (boolean)(Boolean)this.getModel().getValue("activitstate");
                if (isDisable) {
                    Long userId = Long.valueOf(RequestContext.get().getUserId());
                    Long foldId = navigation.getId();
                    // Counts the user's "toHandle" tasks with no extra filters.
                    Long taskCount = getTaskService().getTaskCenterDataCount(RequestContext.get().getUserId(), "toHandle", "","",new ArrayList<>());
                    // Many pending tasks: ask for confirmation before moving existing tasks into the folder
                    if (taskCount > 100L) {
                        Map<String, Object> params = new HashMap();
                        params.put("userId", userId);
                        params.put("folderId", foldId);
                        // Above 100 tasks a confirmation form opens and this window stays open
                        // until closedCallBack; at 100 or fewer executeFodler runs at once with
                        // false and the window closes here.
                        this.showForm("addexisttasktofolder", "wf_addtofoldconfirm", params);
                    } else {
                        getTaskService().executeFodler(userId, foldId, false);
                        this.closeWin();
                        this.getView().showSuccessNotification(getSuccessTips(), 3000);
                    }
                } else {
                    this.closeWin();
                    this.getView().showSuccessNotification(getSuccessTips(), 3000);
                }
            }
        }
    }

    /**
     * Needs edit mode: the folder id must be in the page cache, or Long.valueOf fails.
     */
    private void delete() {
        String folderId = this.getPageCache().get("folderId");
        getRepositoryService().deleteEntity(Long.valueOf(folderId), "wf_tasknavigation");
        this.closeWin();
        this.getView().showSuccessNotification(ResManager.loadKDString("删除成功！", "WfTaskFolderEditPlugin_8", "bos-wf-formplugin", new Object[0]), 3000);
    }

    /**
     * The confirmation form is the only child form opened here; when it closes, this window closes
     * and reports success whatever that form returned.
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        this.closeWin();
        this.getView().showSuccessNotification(getSuccessTips(), 3000);
    }
    private String getSuccessTips() {
        return ResManager.loadKDString("保存成功。", WF_TASK_FOLDER_EDIT_PLUGIN_7, "bos-wf-formplugin", new Object[0]);
    }

    /**
     * 验证优先级设置：只能设置一个优先级条件（紧急或重要），或者不设置
     */
    private boolean validatePrioritySetting(List<Map<String, Object>> conditionItems) {
        // No conditions means no priority conflict.
        if (conditionItems == null || conditionItems.isEmpty()) {
            return true;
        }
        
        int priorityCount = 0;
        for (Map<String, Object> conditionItem : conditionItems) {
            String field = (String) conditionItem.get("fieldName");
            // Example: rows on task.priority, task.subject and task.priority bring the count to 2
            // on the third row, which returns false at once.
            if (TASK_PRIORITY.equalsIgnoreCase(field)) {
                priorityCount++;
                if (priorityCount > 1) {
                    return false;
                }
            }
        }
        return true;
    }
}
