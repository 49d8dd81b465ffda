/*
 * Maintains the current user's task-center automatic rules in an entry grid, with one row per rule
 * showing its name, its operations and an active checkbox. Data comes from the task service in
 * refresh, which clears and rebuilds the grid after load, after the modal edit form closes and
 * after deletes. Toolbar items open the edit form or delete selected rules after a confirm, and
 * each delete writes an operation log and a change log. Toggling the checkbox saves the rule's
 * state, writes a change log unless the page-cache flag iscallback is set, and warns when enabling
 * a rule that names disabled users.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.util.BaseChangeLogsUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterOperationMetaEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskMarkEntity;
import kd.bos.workflow.engine.task.center.operation.OperationsRegister;
import kd.bos.workflow.taskcenter.plugin.rule.util.ConditionConvertUtils;

/**
 * 自动规则列表
 */
public class WfTaskRuleListPlugin extends AbstractWorkflowPlugin implements TabSelectListener{

    /** 是否为回调时添加的标志 */
    private final static String ISCALLBACK = "iscallback";

    /** 自动规则维护页面按钮 */
    private final static String BTNOK = "btnexit";
    /**
     * Exit button shown only while the tabpageap tab is selected; click closes the view when it is
     * pressed.
     */
    private final static String BTNOK1 = "btnexit1";

    /**
     * Hidden together with BTNOK whenever tabpageap is selected, and shown on any other tab.
     */
    private final static String buttoncancel = "buttoncancel";

    /** 工具栏新增按钮 */
    private final static String RULE_LIST_ADD = "add";
    /** 工具栏修改按钮 */
    private final static String RULE_LIST_UPDATE = "update";
    /** 工具栏删除按钮 */
    private final static String RULE_LIST_DELETE = "delete";

    /** 工具栏Key */
    private final static String ADVCONTOOLBARAP = "advcontoolbarap";

    /** 视图分录实体 */
    private final static String ENTITYNAME = "entryentity";

    /** 视图规则ID字段 */
    private final static String RULEID = "ruleid";

    /** 视图是否激活字段 */
    private final static String ISACTIVE = "isactive";


    /** 视图任务处理字段 */
    private final static String RULENUMBER = "rulenumber";

    /** 视图规则名称字段 */
    private final static String RULENAME = "rulename";

    /** 编辑页面 */
    private final static String saveOrUpdateRulePage = "wf_taskattributerule_cfg";

    /**
     * Tab key that decides which button set is visible; afterCreateNewData applies it as the
     * starting tab.
     */
    private final static String TABPAGEAP = "tabpageap";

    @Override
    public void initialize() {
        // Only BTNOK1 is acted on in click; the add, update and delete keys are handled through
        // the toolbar item listener registered below.
        this.addClickListeners(new String[]{BTNOK1});
        this.addClickListeners(new String[]{RULE_LIST_ADD, RULE_LIST_UPDATE, RULE_LIST_DELETE});
        this.addItemClickListeners(new String[]{ADVCONTOOLBARAP});
    }

    @Override
    public void registerListener(EventObject e) {
        // The form must contain a tab control keyed tabap, otherwise tab switches never reach
        // tabSelected.
        Tab tab = this.getView().getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        // Every tab switch re-applies the button visibility for the newly selected tab key.
        toggleButtonsByTab(event.getTabKey());
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Fills the grid first, then shows the button set for tabpageap, since no tab event fires
        // on first display.
        refresh();
        toggleButtonsByTab(TABPAGEAP);
    }

    private void toggleButtonsByTab(String tabKey) {
        // With "tabpageap", BTNOK1 is shown and buttoncancel and btnexit are hidden. Any other
        // key, including null, gives the reverse.
        boolean isTabpageap = TABPAGEAP.equals(tabKey);
        this.getView().setVisible(!isTabpageap, buttoncancel, BTNOK);
        this.getView().setVisible(isTabpageap, BTNOK1);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Runs for each close callback this plugin registers (addRule and updateRule). The grid is
        // rebuilt whatever the action id or return data, so a cancelled edit still refreshes the
        // list.
        getModel().beginInit();
        // Set before the rebuild so that propertyChanged skips writing a change log for the
        // isactive values refresh puts back; the flag is removed again once the rebuild ends.
        getPageCache().put(ISCALLBACK, "true");
        refresh();
        getModel().endInit();
        getPageCache().remove(ISCALLBACK);
        // Sends the rebuilt model to the client after init mode ends.
        this.getView().updateView();
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();
        // The instanceof check skips null or non-string return data. Only an "ok" string from the
        // edit form triggers the saved notification.
        if(("addRule".equals(actionId) || "updateRule".equals(actionId)) && returnData instanceof String){
            String ok =  (String) returnData;
            if("ok".equals(ok)){//成功
                String tips = ResManager.loadKDString("保存成功。","WfTaskCenterRulePlugin_15", "bos-wf-formplugin");
                getView().showSuccessNotification(tips);
            }
        }
    }

    /**
     * 获取所有数据并进行列表渲染
     */
    public void refresh(){

        // Removes every existing row before rebuilding, so the row indexes written below start
        // again at zero.
        IDataModel model = this.getModel();
        model.deleteEntryData(ENTITYNAME);
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        List<TaskCenterRuleEntity> ruleEntitys = getTaskService().getNoFolderTaskCenterRulesByUserId(userId);
        // i counts only rows actually created, so skipped rule types leave no gaps. For example,
        // rules [autoExe, A, B] give row 0 for A and row 1 for B.
        int i = 0;
        for (TaskCenterRuleEntity ruleEntity : ruleEntitys){
            if ("autoExe".equals(ruleEntity.getType()) || "configSetting".equals(ruleEntity.getType())) {
                continue;
            }
            // Appends one empty row, which becomes index i because the entry was cleared at the
            // start.
            this.getModel().batchCreateNewEntryRow(ENTITYNAME, 1);
            String activitState = ruleEntity.getActivitstate();
            // Any state other than "enable", including null, shows the checkbox unchecked.
            boolean isActivit = "enable".equals(activitState);
            model.setValue(RULENAME, String.valueOf(ruleEntity.getName()), i);
            model.setValue(RULEID, ruleEntity.getId(), i);
            List<TaskCenterOperationMetaEntity> operationMetas = ruleEntity.getOperationMetas();
            // Each operation label is followed by a comma, and the trailing comma is cut below.
            // For example, labels "X" and "Y" build "X,Y," and store "X,Y".
            StringBuilder namesb = new StringBuilder();
            for(TaskCenterOperationMetaEntity operationMeta : operationMetas){
                namesb.append(getOperationStr(operationMeta)).append(',');
            }
            // With no operations the builder is empty, and the fallback text is shown. A single
            // operation whose label is empty leaves just "," (length 1), which also falls back.
            if(namesb.length() > 1){
                model.setValue(RULENUMBER, namesb.substring(0, namesb.length() - 1), i);
            }else {
                model.setValue(RULENUMBER, ResManager.loadKDString("没有执行任何操作哦","WfTaskRuleListPlugin_1", "bos-wf-formplugin"), i);
            }
            // Written last, after RULEID, so propertyChanged can read this row's rule id if the
            // change event fires.
            model.setValue(ISACTIVE, isActivit, i);

            i++;
        }

        EntryGrid grid = (EntryGrid)this.getControl(ENTITYNAME);
        grid.selectRows(-1);
    }

    /**
     * The label is the registered operation name followed directly by a detail, with no separator.
     * setTaskLevel appends the wf_taskmark name looked up by levelId, and is left as the bare name
     * if no mark is found. circulated appends the users named under personIds, and Transfer the
     * users under Transfer. Every other key yields only the name.
     */
    private String getOperationStr(TaskCenterOperationMetaEntity operationMeta){
        String operationKey = operationMeta.getOperationkey();
        StringBuilder resultStr = new StringBuilder();
        resultStr.append(OperationsRegister.getInstance().getOperationNameByOperationKey(operationKey));
        String paramStr = operationMeta.getOperateparams();
        // operateparams is JSON parsed into a map. The setTaskLevel branch expects a levelId entry
        // in it.
        Map<String,Object> value = SerializationUtils.fromJsonString(paramStr,Map.class);
        switch (operationKey){
            case "setTaskLevel" :
                Long levelId = Long.valueOf(value.get("levelId").toString());
                TaskMarkEntity taskMark = getRepositoryService().findEntityById(levelId,"wf_taskmark");
                if(taskMark != null){
                    resultStr = resultStr.append(taskMark.getName());
                }
                break;
            case "circulated" :
                Object obj = value.get("personIds");
                // Non-list values are ignored, leaving just the operation name.
                if(obj instanceof List){
                    List<Map<String,Object>> persons = (List<Map<String,Object>>)obj;
                    resultStr.append(getUsersName(persons));
                }
                break;
            case "Transfer" :
                Object objs = value.get("Transfer");
                if(objs instanceof List){
                    List<Map<String,Object>> transfers = (List<Map<String,Object>>)objs;
                    resultStr.append(getUsersName(transfers));
                }
                break;
            default :
                break;
        }
        return resultStr.toString();
    }

    /**
     * 点击事件
     */
    @Override
    public void click(EventObject evt){
        // The base handler runs first. Only BTNOK1 is acted on here, and it closes the view.
        super.click(evt);
        Control c = (Control) evt.getSource();
        if(BTNOK1.equals(c.getKey())){
            this.getView().close();
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void itemClick(ItemClickEvent evt){
        // Add opens the edit form without a rule id. Update needs exactly one selected row. Delete
        // only asks for confirmation; the removal happens in confirmCallBack.
        String key = evt.getItemKey();
        switch (key) {
            case RULE_LIST_ADD:
                addRule(null,"addRule");
                break;
            case RULE_LIST_UPDATE:
                updateRule();
                break;
            case RULE_LIST_DELETE:
                int[] selectedRows = getFocusRows();
                if(selectedRows != null && selectedRows.length > 0){
                    String tips = ResManager.loadKDString("删除选中的%s条记录后将无法恢复，\n确定要删除该记录吗？","WfTaskCenterRulePlugin_18", "bos-wf-formplugin");
                    // Inserts the selected-row count, for example 3 when three rows are selected.
                    String format = String.format(tips,getFocusRows().length);
                    // The callback id "delete" is what confirmCallBack matches on.
                    this.getView().showConfirm(format, MessageBoxOptions.YesNo,ConfirmTypes.Delete,
                            new ConfirmCallBackListener("delete", this));
                }else{
                    StandardTips.view(this.getView()).notSelectRow();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e){
        // Only the "delete" callback with a yes answer (case-insensitive) proceeds. deleteRule
        // re-reads the grid selection at that moment.
        String callBackId = e.getCallBackId();
        if("delete".equals(callBackId)){
            String resultValue = e.getResultValue();
            if("yes".equalsIgnoreCase(resultValue)){
                deleteRule();
            }
        }
    }

    /**
     * 新增/修改页面
     * @param ruleId
     */
    private void addRule(Long ruleId,String closebackId){
        // 创建表单参数
        FormShowParameter parameter = new FormShowParameter();
        // 设置Form的打开样式，此时要显示的是模态窗口
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // 设置打开表单标识
        parameter.setFormId(saveOrUpdateRulePage);
        // 设置Form的回调事件
        parameter.setCloseCallBack(new CloseCallBack(this, closebackId));
        // The id goes into custom params only when it is not empty, so the edit form receives no
        // ruleId for a new rule. closebackId comes back as the action id in closedCallBack.
        if(WfUtils.isNotEmpty(ruleId)){
            // 设置传递参数到Form（自定义参数）
            parameter.getCustomParams().put("ruleId", ruleId);
        }
        // 显示表单
        this.getView().showForm(parameter);
    }

    /**
     * 修改规则
     */
    private void updateRule(){
        int[] selectedRows = getFocusRows();
        // Zero rows, several rows, or a single -1 index all count as no valid selection.
        if(selectedRows.length != 1 || selectedRows[0] == -1){
            // 提醒用户选择一个编辑
            StandardTips.view(this.getView()).notSelectRow();
        }else{
            Long ruleId = (Long) this.getModel().getValue(RULEID, selectedRows[0]);
            // An empty id is only logged, and the form still opens with the updateRule action.
            // addRule then omits the empty id from the params.
            if(WfUtils.isEmpty(ruleId)){
                // id为空时记录异常
                try {
                    // The exception is thrown and caught at once only so its stack trace can be
                    // written to the log.
                    throw new Exception(ResManager.loadKDString("id为空","WfTaskRuleListPlugin_2", "bos-wf-formplugin"));
                } catch (Exception e) {
                    logger.error(WfUtils.getExceptionStacktrace(e));
                }
            }
            this.addRule(ruleId,"updateRule");
        }
    }

    /**
     * 删除规则
     */
    private void deleteRule(){
        int[] selectedRows = getFocusRows();
        if(selectedRows == null || selectedRows.length <= 0){
            // 提醒用户选择要删除的数据
            StandardTips.view(this.getView()).notSelectRow();
        }else{
            // Each rule is loaded before it is deleted so its name and number are still available
            // for the log titles.
            for (int i = 0 ; i < selectedRows.length ; i++){
                Long ruleId = ((Long) this.getModel().getValue(RULEID, selectedRows[i]));
                TaskCenterRuleEntity entity = getRepositoryService().findEntityById(ruleId,"wf_taskattributerule");
                getRepositoryService().deleteEntity(ruleId,"wf_taskattributerule");
                ILocaleString title = WfUtils.getPromptWordLocaleString("删除自动规则", "WfTaskRuleListPlugin_5", "bos-wf-formplugin");
                // The title is the prompt text followed by ":name(number)" of the deleted rule,
                // for example ":Rule1(R001)".
                title = BaseChangeLogsUtil.mulitLangAppendString(title, String.format(":%s(%s)", entity.getName(), entity.getNumber()));
                // Each deleted rule gets both an operation log and a change log keyed by its id.
                WfUtils.addOpLog("wf_taskattributerule", "delete", new MultiLangEnumBridge( "删除", "WfTaskRuleListPlugin_8", "bos-wf-formplugin"),  new MultiLangEnumBridge("操作成功。", "WfTaskRuleListPlugin_4","bos-wf-formplugin"),  new Object[]{ title});
                BaseChangeLogsUtil.addLog(ruleId, "taskrule", "delete", title, new LocaleString(), RequestContext.get().getUserId());
            }

            // Same rebuild sequence as closedCallBack, with the flag set around refresh.
            getModel().beginInit();
            getPageCache().put(ISCALLBACK, "true");
            refresh();
            getModel().endInit();
            getPageCache().remove(ISCALLBACK);
            this.getView().updateView();
        }
    }
    /**
     * 得到选中行
     * @return 选中行索引
     */
    private int[] getFocusRows() {
        // Returns the selected row indexes of entryentity, which index the same rows as the model
        // values read by callers.
        EntryGrid grid = (EntryGrid)this.getControl(ENTITYNAME);
        return grid.getSelectRows();
    }

    /**
     * 监听自动规则激活是否
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e){
        // Only isactive changes are handled. The row is taken from the grid's focus row, not from
        // the event, and rows without a rule id are ignored.
        String propertyName = e.getProperty().getName();
        if(ISACTIVE.equalsIgnoreCase(propertyName)){
            EntryGrid grid = (EntryGrid)this.getControl(ENTITYNAME);
            int focusRow = grid.getEntryState().getFocusRow();
            Long ruleId = ((Long) this.getModel().getValue(RULEID, focusRow));
            if(WfUtils.isEmpty(ruleId)){
                return;
            }
            // Reloads the stored rule and saves it with "enable" when the checkbox is checked and
            // "disable" otherwise.
            TaskCenterRuleEntity centerEntity = getRepositoryService().findEntityById(ruleId, "wf_taskattributerule");
            boolean active = (boolean) this.getModel().getValue(ISACTIVE, focusRow);
            String activitstate = active ? "enable" : "disable";
            centerEntity.setActivitstate(activitstate);
            getRepositoryService().saveOrUpdateTaskCenterRule(centerEntity);
            // The change log is written only when the flag is absent. The flag is then removed
            // after every handled change, whichever branch ran.
            if(WfUtils.isEmpty(getPageCache().get(ISCALLBACK))){
                ILocaleString title = active ? WfUtils.getPromptWordLocaleString("启用自动规则", "WfTaskRuleListPlugin_6", "bos-wf-formplugin")
                        : WfUtils.getPromptWordLocaleString("禁用自动规则", "WfTaskRuleListPlugin_7", "bos-wf-formplugin");
                title = BaseChangeLogsUtil.mulitLangAppendString(title, String.format(":%s(%s)", centerEntity.getName(), centerEntity.getNumber()));
                BaseChangeLogsUtil.addLog(ruleId, "taskrule", "modify", title, new LocaleString(), RequestContext.get().getUserId());
            }
            getPageCache().remove(ISCALLBACK);


            // Stays empty when enabling finds disabled users, so no success message appears next
            // to the warning.
            String tips="";
            if(active)
            {
                // A rule without a conditional model skips the condition scan and goes straight to
                // its operations.
                List<ConditionalEntity> conditionals = centerEntity.getConditionalRuleModel() != null ? centerEntity.getConditionalRuleModel().getEntryentity() : null;
                Set<Long> lastAssigneeUserIdsSet = null;
                Set<Long> initiatorUserIdsSet = null;
                Set<Long> transferUserIdsSet = null;
                Set<Long> circulatedUserIdsSet = null;
                // userIdsSet collects every id to query. The four role sets are kept separately so
                // each disabled user can be reported under each role it appears in. If a field
                // name repeats, its role set is replaced while userIdsSet keeps accumulating.
                Set<Long> userIdsSet = new HashSet<>(10);
                List<String> details = new ArrayList<>(10);
                try
                {
                    if(conditionals != null && conditionals.size() > 0)
                    {
                        // Each condition item holds a fieldName and a value map keyed by that same
                        // field name. That key holds a list of maps whose "value" entry is a user
                        // id string.
                        List<Map<String, Object>> conditionItms = ConditionConvertUtils.getConditionItems(conditionals);
                        if(conditionItms != null && conditionItms.size() > 0)
                        {
                            for(Map<String, Object> conditionItm : conditionItms)
                            {
                                Object value1 = conditionItm.get("value");
                                if(value1 instanceof Map)
                                {
                                    Map<String, Object> map = (Map<String, Object>) value1;
                                    String fieldName = (String) conditionItm.get("fieldName");
                                    if (StringUtils.equals(fieldName, "proc.lastAssignee")) {
                                        List<Map<String, String> > lastAssigneeValues = (List<Map<String, String> >) map.get("proc.lastAssignee");
                                        if (lastAssigneeValues != null && lastAssigneeValues.size() > 0) {
                                            lastAssigneeUserIdsSet = new HashSet<>(lastAssigneeValues.size());
                                            for (Map<String, String> lastAssigneeValue : lastAssigneeValues) {
                                                // Empty id strings are skipped. A non-numeric one
                                                // throws, and the catch below keeps whatever ids
                                                // were gathered before it.
                                                if (StringUtils.isNotEmpty(lastAssigneeValue.get("value"))) {
                                                    lastAssigneeUserIdsSet.add(Long.parseLong(lastAssigneeValue.get("value")));
                                                }
                                            }
                                            userIdsSet.addAll(lastAssigneeUserIdsSet);
                                        }
                                    }
                                    if (StringUtils.equals(fieldName, "proc.initiator")) {
                                        List<Map<String, String> > initiatorValues = (List<Map<String, String> >) map.get("proc.initiator");
                                        if (initiatorValues != null && initiatorValues.size() > 0) {
                                            initiatorUserIdsSet = new HashSet<>(initiatorValues.size());
                                            for (Map<String, String> initiatorValue : initiatorValues) {
                                                if (StringUtils.isNotEmpty(initiatorValue.get("value"))) {
                                                    initiatorUserIdsSet.add(Long.parseLong(initiatorValue.get("value")));
                                                }
                                            }
                                            userIdsSet.addAll(initiatorUserIdsSet);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    List<TaskCenterOperationMetaEntity> operationMetas = centerEntity.getOperationMetas();
                    if(operationMetas != null && operationMetas.size() > 0)
                    {
                        // Operation items follow the same shape, but circulated ids are read from
                        // personIds rather than from the field name.
                        List<Map<String, Object>> operationItems = ConditionConvertUtils.getOperationItems(operationMetas);
                        if(operationItems != null && operationItems.size() > 0)
                        {
                            for(Map<String, Object> operationItem : operationItems)
                            {
                                Object value1 = operationItem.get("value");
                                if(value1 instanceof Map)
                                {
                                    Map<String, Object> map = (Map<String, Object>) value1;
                                    String fieldName = (String) operationItem.get("fieldName");

                                    if (StringUtils.equals(fieldName, "Transfer")) {
                                        List<Map<String, String> > transferValues = (List<Map<String, String> >) map.get("Transfer");
                                        if (transferValues != null && transferValues.size() > 0) {
                                            transferUserIdsSet = new HashSet<>(transferValues.size());
                                            for (Map<String, String> transferValue : transferValues) {
                                                if (StringUtils.isNotEmpty(transferValue.get("value"))) {
                                                    transferUserIdsSet.add(Long.parseLong(transferValue.get("value")));
                                                }
                                            }
                                            userIdsSet.addAll(transferUserIdsSet);
                                        }
                                    }
                                    if (StringUtils.equals(fieldName, "circulated")) {
                                        List<Map<String, String> > circulatedValues = (List<Map<String, String> >) map.get("personIds");
                                        if (circulatedValues != null && circulatedValues.size() > 0) {
                                            circulatedUserIdsSet = new HashSet<>(circulatedValues.size());
                                            for (Map<String, String> circulatedValue : circulatedValues) {
                                                if (StringUtils.isNotEmpty(circulatedValue.get("value"))) {
                                                    circulatedUserIdsSet.add(Long.parseLong(circulatedValue.get("value")));
                                                }
                                            }
                                            userIdsSet.addAll(circulatedUserIdsSet);
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
                catch (Exception exception)
                {
                    // Any failure while collecting ids is only logged, and the disabled-user check
                    // still runs on the ids gathered so far.
                    logger.error("kd.bos.workflow.taskcenter.plugin.WfTaskRuleListPlugin.propertyChanged",exception);
                }
                QFilter filter1 = new QFilter("id", "in", userIdsSet);
                QFilter[] filters1 = new QFilter[]{filter1};
                String userStr = "";
                // Reads the enable and isforbidden flags for every collected user id.
                DynamicObjectCollection userInfos = QueryServiceHelper.query("bos_user", "id,enable,name,number,isforbidden", filters1);
                if(userInfos != null && userInfos.size() > 0)
                {
                    for(DynamicObject userInfo : userInfos)
                    {
                        boolean enable = userInfo.getBoolean("enable");
                        boolean userenable = userInfo.getBoolean("isforbidden");
                        // A user passes only when enable is true and isforbidden is false.
                        // Otherwise one detail line is added for each role set containing its id,
                        // so a user who is both initiator and transfer target adds two lines.
                        if(enable && !userenable) {
                            continue;
                        }
                        else
                        {
                            // Holds the label of the last failing user, which the single-detail
                            // message below uses.
                            userStr = userInfo.getString("name") + "（" + userInfo.get("number") + "）";
                            long id = userInfo.getLong("id");
                            if(initiatorUserIdsSet != null && initiatorUserIdsSet.size() > 0 && initiatorUserIdsSet.contains(id))
                            {
                                details.add(String.format(ResManager.loadKDString("发起人“%s”使用状态已禁用或用户状态已禁用；\r\n", "WfTaskCenterRulePlugin_23", "bos-wf-formplugin"), userStr));
                            }
                            if (lastAssigneeUserIdsSet != null && lastAssigneeUserIdsSet.size() > 0 && lastAssigneeUserIdsSet.contains(id))
                            {
                                details.add(String.format(ResManager.loadKDString("上一步处理人“%s”使用状态已禁用或用户状态已禁用；\r\n", "WfTaskCenterRulePlugin_24", "bos-wf-formplugin"), userStr));
                            }
                            if (transferUserIdsSet != null && transferUserIdsSet.size() > 0 && transferUserIdsSet.contains(id))
                            {
                                details.add(String.format(ResManager.loadKDString("被转交人“%s”使用状态已禁用或用户状态已禁用；\r\n", "WfTaskCenterRulePlugin_25", "bos-wf-formplugin"), userStr));
                            }
                            if(circulatedUserIdsSet != null && circulatedUserIdsSet.size() > 0 && circulatedUserIdsSet.contains(id))
                            {
                                details.add(String.format(ResManager.loadKDString("被传阅人“%s”使用状态已禁用或用户状态已禁用；\r\n", "WfTaskCenterRulePlugin_26", "bos-wf-formplugin"), userStr));
                            }

                        }
                    }
                }
                // Exactly one detail gives a tip naming userStr. Several give a batch message with
                // "\r\n" turned into "</br>". None gives the enable success text.
                if(details.size() == 1)
                {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("人员明细“%s”已禁用，启用后当前设置可能未生效，请谨慎操作。", "WfTaskCenterRulePlugin_28", "bos-wf-formplugin"), userStr));
                }
                else if(details.size() > 1)
                {
                    String title = ResManager.loadKDString("存在人员数据被禁用，请谨慎操作。","WorkflowDelegateSettingListPlugin_28", "bos-wf-formplugin");
                    StringBuilder tail = new StringBuilder();
                    for(String detail : details)
                    {
                        tail.append(detail);
                    }
                    StandardTips.view(this.getView()).batchOptionMsg(title,tail.toString().replaceAll("\r\n","</br>"));
                }
                else
                    tips= ResManager.loadKDString("启用成功。","WfTaskCenterRulePlugin_16", "bos-wf-formplugin");

            }
            else
                tips=ResManager.loadKDString("禁用成功。","WfTaskCenterRulePlugin_17", "bos-wf-formplugin");

            // Disabling always shows its success text, while enabling with warnings shows none.
            if(StringUtils.isNotEmpty(tips))
                this.getView().showSuccessNotification(tips);
        }
    }

    /**
     * 获取用户名字的方法
     * @param persons
     * @return
     */
    private String getUsersName(List<Map<String,Object>> persons){
        // Each person map's "value" is cast to String and parsed to a Long, and the resulting ids
        // are turned into names by WfUtils.getUsersName.
        List<Long> userIds = new ArrayList<>(persons.size());
        for(int j = 0; j < persons.size(); j++){
            Map<String,Object> person = persons.get(j);
            userIds.add(Long.valueOf((String)person.get("value")));
        }
        return WfUtils.getUsersName(userIds);
    }
}
