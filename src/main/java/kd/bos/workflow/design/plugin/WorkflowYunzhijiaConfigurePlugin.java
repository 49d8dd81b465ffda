/*
 * Configures a joint-audit workflow node in the designer, reading its settings from the node's
 * "dountersign" JSON and writing changes back. afterCreateNewData fills the business-model and
 * pass-type combos, the fraction fields, the custom class name and the through-rules box. It
 * caches the starting sign type under itemId+"Signtype". propertyChanged then routes each edit to
 * a handler that checks it, restores the old value on failure, or saves it and refreshes which
 * panels show. Sign-type switches first query wf_execution and wf_task, and are refused while the
 * node has tasks. Business-model changes are checked against the node's decisionOptions.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;

/**
 * 云之家会审节点属性配置插件
 */
public class WorkflowYunzhijiaConfigurePlugin extends WorkflowAudittaskPropConfPlugin {

    /**
     * Form control keys; PASSPERCENTAGE holds the key of the panel tied to the passByPercent pass
     * type, separate from VOTEPERCENTAGE, which setIsVisible shows only for voteOnProportion.
     */
    private final String VOTEPERCENTAGE = "votepercentage";
    private final String PASSPERCENTAGE = "flexpanelap8";
    private final String BUSINESSMODEL = "businessmodel";
    private final String PASS_PANEL = "pass_panel";
    private final String PASSTYPE = "passtype";
    private final String PASSFRACTION = "passfraction";
    private final String PASSFRACTION_PANEL = "passfraction_panel";
    private final String PASSFRACTION_ONE = "passfraction_one";
    private final String PASSFRACTION_TWO = "passfraction_two";
    private final String SIGNTYPE = "signtype";
    private final String CUSTOMCLASSNAME = "customclassname";
    private final String RULESCONTENT = "rulescontent";
    private final String THROUGHRULESTYPE = "throughrulestype";
    private final String DOUNTERSIGN = "dountersign";
    /**
     * The same "custom" value is matched both as a business-model option and as a through-rules
     * type.
     */
    private final String CUSTOM = "custom";// 自定义业务模式

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        // Parent listeners are kept; only the custom class name field is added, so its clicks
        // reach click() below.
        super.registerListener(e);

        addClickListeners(new String[]{CUSTOMCLASSNAME}); // 添加点击事件
    }

    @Override
    public void click(EventObject evt) {
        // Every click reads the node properties, though only the custom class name branch uses
        // them.
        String key = ((Control) evt.getSource()).getKey();
        JSONObject properties = getCellProperties(); // 属性集合
        if (CUSTOMCLASSNAME.equals(key)) {
            showPageForCustomClassName(properties);
        } else {
            // Any other control key is left to the parent's click handling.
            super.click(evt);
        }
    }

    /**
     * 弹出动态表单页面（自定义类名）
     *
     * @param properties
     */
    protected void showPageForCustomClassName(JSONObject properties) {
        // Any failure here is only logged, so the picker simply does not open and the user gets no
        // message.
        try {
            // Limits the picker to interfaces of type class and script.
            String types = ExternalInterfaceUtil.getTypes(new String[]{"class", "script"}); // 用于过滤的接口类型
            // The stored class name is nested inside the dountersign object, not at the top level
            // of the node properties.
            JSONObject expireJson = (JSONObject) DesignerModelUtil.getProperty(properties, DOUNTERSIGN);
            String value = (String) DesignerModelUtil.getProperty(expireJson, CUSTOMCLASSNAME);
            // Passes the entity id, the current value and the method name "getJointAuditResult";
            // closedCallBack below handles the action id "externalInterface" for the returned
            // selection.
            DesignerPluginUtil.openExternalInterface(this.getView(), this, types, properties.getString("entityId"), value, "getJointAuditResult");
        } catch (Exception e) {
            log.error(String.format("初始外部接口相关信息出错--模型转换出错！ %s %s", e.getMessage(),
                    WfUtils.getExceptionStacktrace(e)));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        Object returnData = evt.getReturnData(); // 获取关闭时返回的数据信息
        // A null result returns before any branch, so the parent's callback is not called either.
        if (returnData == null) {
            return;
        }
        // 获取事件ID
        String actionId = evt.getActionId();

        if ("externalInterface".equals(actionId) && returnData != null) {
            // The field shows a formatted form of the selection, while the raw returned string is
            // what gets saved as the node property.
            this.getModel().setValue(CUSTOMCLASSNAME, ExternalInterfaceUtil.getFormattedShowValue((String) returnData));
            setProperty(CUSTOMCLASSNAME, returnData);
        } else {
            super.closedCallBack(evt);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Business model options are built before the pass type, and the pass-type items depend on
        // the stored business model; exceptions are shown as an init error and initComplete runs
        // in every case.
        try {
            super.afterCreateNewData(e);
            setIsVisible();
            setBusinessModel();
            setPassType();
            setPassfraction();
            setCustomClassName();
            setThroughRules();// 过会规则
            // Keeps the starting sign type so signTypeChanged can tell a switch back to it from a
            // real change.
            this.getPageCache().put(this.itemId+"Signtype", (String)this.getModel().getValue(SIGNTYPE));
        } catch (Exception ex) {
            showInitErrorMessage(ex);
        } finally {
            initComplete(WorkflowYunzhijiaConfigurePlugin.class);
        }
    }

    /**
     * Reads businessModel and passtype from dountersign; if dountersign is missing, getString
     * throws, and afterCreateNewData reports that as an init error.
     */
    private void setPassType() {
        JSONObject properties = getCellProperties(); // 属性集合
        JSONObject dounterSign = (JSONObject) properties.get(DOUNTERSIGN);
        String businessModel = dounterSign.getString("businessModel");
        String passtype = dounterSign.getString(PASSTYPE);

        setPassTypeItem(businessModel, passtype);
    }

    /**
     * Rebuilds the pass-type combo from scratch: percent and fraction are always offered, and "any
     * one approves" is added only for allVote.
     */
    private void setPassTypeItem(String businessModel, String passtype) {
        ComboEdit passTypeCombo = (ComboEdit) getControl(PASSTYPE);
        List<ComboItem> items = new ArrayList<>();
        // 百分比 依据（百分比：passByPercent 分数：passByFraction）
        ComboItem passByPercent = new ComboItem(new LocaleString(ResManager.loadKDString("百分比", "WorkflowYunzhijiaConfigurePlugin_21", "bos-wf-formplugin")),"passByPercent");
        items.add(passByPercent);
        // 分数 依据（百分比：passByPercent 分数：passByFraction）
        ComboItem passByFraction = new ComboItem(new LocaleString(ResManager.loadKDString("分数", "WorkflowYunzhijiaConfigurePlugin_22", "bos-wf-formplugin")),"passByFraction");
        items.add(passByFraction);

        if ("allVote".equals(businessModel)) {
            // 任意一人审批通过即通过（百分比：passByPercent 分数：passByFraction 任意一人审批通过即通过：passByAnyOne）
            ComboItem passByAnyOne = new ComboItem(new LocaleString(ResManager.loadKDString("任意一人审批即通过", "WorkflowYunzhijiaConfigurePlugin_23", "bos-wf-formplugin")), "passByAnyOne");
            items.add(passByAnyOne);
        }
        passTypeCombo.setComboItems(items);

        // An empty pass type defaults to passByPercent; businessModelChanged passes null here, so
        // each accepted business-model change resets the pass type to passByPercent.
        if (WfUtils.isEmpty(passtype)) {
            this.getView().getModel().setValue(PASSTYPE, "passByPercent");
        }
        else{
            this.getView().getModel().setValue(PASSTYPE, passtype);
        }
    }

    private void setCustomClassName(){
        JSONObject properties = getCellProperties(); // 属性集合
        JSONObject obj = (JSONObject) properties.get(DOUNTERSIGN);
        if(null != obj){
            // The JSON key is camel-case "customClassName", unlike the form key; an empty or
            // absent value leaves the field untouched.
            Object customClassName = obj.get("customClassName");

            if(WfUtils.isNotEmptyString(customClassName)){
                String classNameInfo = customClassName.toString();
                this.getModel().setValue(CUSTOMCLASSNAME, ExternalInterfaceUtil.getFormattedShowValue(classNameInfo));
            }
        }
    }

    private void setBusinessModel() {
        JSONObject properties = getCellProperties(); // 属性集合
        // 根据会审方式 signType 初始化业务模式下拉项
        JSONObject dounterSign = (JSONObject) properties.get(DOUNTERSIGN);
        // Like setPassType, this expects dountersign to be present.
        String signType = dounterSign.getString("signType");

        setBusinessModelBySignType(signType);
    }

    /**
     * Offers passByOne, oneVoteVeto and allVote, then the two proportion modes only for
     * "parallelAudit", then custom last: six options for parallelAudit, four for any other sign
     * type. The selected value is not changed here.
     */
    protected void setBusinessModelBySignType(String signType) {
        ComboEdit businessModelCombo = (ComboEdit) getControl(BUSINESSMODEL);
        List<ComboItem> items = new ArrayList<>();
        // 一票通过：passByOne
        ComboItem passByOneComboItem = new ComboItem(new LocaleString(ResManager.loadKDString("一票通过", "WorkflowYunzhijiaConfigurePlugin_9", "bos-wf-formplugin")), "passByOne");
        items.add(passByOneComboItem);
        // 一票否决：oneVoteVeto
        ComboItem oneVoteVetoComboItem = new ComboItem(new LocaleString(ResManager.loadKDString("一票否决", "WorkflowYunzhijiaConfigurePlugin_10", "bos-wf-formplugin")), "oneVoteVeto");
        items.add(oneVoteVetoComboItem);
        // 全部投票：allVote
        ComboItem allVoteComboItem = new ComboItem(new LocaleString(ResManager.loadKDString("全部投票", "WorkflowYunzhijiaConfigurePlugin_11", "bos-wf-formplugin")), "allVote");
        items.add(allVoteComboItem);
        if ("parallelAudit".equals(signType)) {
            // 按投票比例：voteOnProportion
            ComboItem voteOnProportionComboItem = new ComboItem(new LocaleString(ResManager.loadKDString("按投票比例", "WorkflowYunzhijiaConfigurePlugin_12", "bos-wf-formplugin")), "voteOnProportion");
            items.add(voteOnProportionComboItem);
            // 按通过比例：voteByPassProportion
            ComboItem voteByPassProportionComboItem = new ComboItem(new LocaleString(ResManager.loadKDString("按通过比例", "WorkflowYunzhijiaConfigurePlugin_13", "bos-wf-formplugin")), "voteByPassProportion");
            items.add(voteByPassProportionComboItem);
        }
        ComboItem customComboItem = new ComboItem(new LocaleString(ResManager.loadKDString("自定义业务模式", "WorkflowYunzhijiaConfigurePlugin_14", "bos-wf-formplugin")), "custom");
        items.add(customComboItem);

        businessModelCombo.setComboItems(items);
    }

    /**
     * 设置过会规则
     */
    private void setThroughRules() {
        JSONObject properties = getCellProperties(); // 属性集合
        // 获取过会规则类型(throughRulesType)、内容(rulesContent)等值
        String type = (String) properties.get("throughRulesType");
        // A null or "initialization" type hides the content box; "custom" fills it; any other type
        // leaves visibility as the form has it.
        if (type == null || ("initialization").equals(type)) {// 当过会规则为空或“初始化”时，不显示内容框
            getView().setVisible(Boolean.FALSE, new String[]{RULESCONTENT});
        } else if (CUSTOM.equals(type)) {// 当过会规则为“自定义”时，回填内容框
            String rulesContentObject = (String) properties.get("rulesContent");
            this.getModel().setValue(RULESCONTENT, rulesContentObject);
        }
    }

    /**
     * The fraction is stored as "numerator/denominator", e.g. "2/3" sets the first field to 2 and
     * the second to 3; a value without "/" is ignored.
     */
    private void setPassfraction(){
        JSONObject properties = getCellProperties(); // 属性集合
        JSONObject obj = (JSONObject) properties.get(DOUNTERSIGN);
        if (null != obj) {
            Object passfractionObj = obj.get(PASSFRACTION);
            if (WfUtils.isNotEmptyString(passfractionObj)) {
                String passfraction = passfractionObj.toString();
                if(passfraction.contains("/"))
                {
                    String[] passfractionArr = passfraction.split("/");
                    this.getModel().setValue(PASSFRACTION_ONE, passfractionArr[0]);
                    this.getModel().setValue(PASSFRACTION_TWO, passfractionArr[1]);
                }
            }
        }
    }

    /**
     * 属性值变化处理
     */
    @Override
    protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {

        int passfractionOne, passfractionTwo;
        // SIGNTYPE, BUSINESSMODEL and THROUGHRULESTYPE do not call the parent here; the first two
        // save through their own handlers, and the through-rules branch only changes visibility.
        switch (propName) {
            case SIGNTYPE: // 会审方式
                signTypeChanged(propName, newValue, oldValue);
                break;
            case BUSINESSMODEL: // 业务模式发生变化，新值不为空且为自定义时记入页面缓存
                // The custom flag is only ever put into the page cache here, never removed, so it
                // stays after switching away from custom.
                if (newValue != null && (CUSTOM.equalsIgnoreCase(newValue.toString()))) {
                    getPageCache().put(BUSINESSMODEL, CUSTOM);
                }
                businessModelChanged(propName, newValue, oldValue, rowIndex);
                break;
            case PASSTYPE: // 通过依据变更事件
                // The pass type is saved through the parent first, then the percent panel and the
                // fraction panel are shown so that just the one matching the new value is visible.
                super.propertyChanged(propName, newValue, oldValue, rowIndex);

                // 百分比 依据（百分比：passByPercent 分数：passByFraction）
                getView().setVisible("passByPercent".equals(newValue), new String[]{PASSPERCENTAGE});

                // 分数 依据（百分比：passByPercent 分数：passByFraction）
                getView().setVisible("passByFraction".equals(newValue), new String[]{PASSFRACTION_PANEL});
                break;
            // The numerator must be above 0 and not above the denominator; a failed check restores
            // the old value and breaks before anything is saved.
            case PASSFRACTION_ONE: // 分数的分子
                // 验证分子输入的数是否大于0
                if((int)newValue <= 0){
                    this.getModel().beginInit();
                    this.getModel().setValue(PASSFRACTION_ONE, oldValue);
                    this.getView().showTipNotification(ResManager.loadKDString("分数的分母不能为0，请重新设置。", "WorkflowYunzhijiaConfigurePlugin_4", "bos-wf-formplugin"));
                    this.getModel().endInit();
                    break;
                }

                // 验证分子输入的数是否大于分母
                passfractionTwo = (int) this.getModel().getValue(PASSFRACTION_TWO);
                // With denominator 2, a numerator of 3 compares as 1, so it is rejected; a
                // numerator of 2 compares as 0 and is accepted.
                int compareResult = Integer.compare((int)newValue, passfractionTwo);
                if (compareResult > 0) {
                    this.getModel().beginInit();
                    this.getModel().setValue(PASSFRACTION_ONE, oldValue);
                    this.getView().showTipNotification(ResManager.loadKDString("分数的分子不能大于分母，请重新设置。", "WorkflowYunzhijiaConfigurePlugin_5", "bos-wf-formplugin"));
                    this.getModel().endInit();
                    break;
                }

                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                // Rebuilds the stored "numerator/denominator" string in the same format
                // setPassfraction splits, e.g. "2/3".
                this.setProperties(PASSFRACTION, newValue + "/" + this.getModel().getValue(PASSFRACTION_TWO));
                break;
            // Mirrors the numerator case: the denominator must be above 0 and not below the
            // current numerator, e.g. denominator 1 with numerator 2 is restored.
            case PASSFRACTION_TWO: // 分数的分母
                // 验证分母输入的数是否大于0
                if((int)newValue <= 0){
                    this.getModel().beginInit();
                    this.getModel().setValue(PASSFRACTION_TWO, oldValue);
                    this.getView().showTipNotification(ResManager.loadKDString("分数的分母不能为0，请重新设置。", "WorkflowYunzhijiaConfigurePlugin_6", "bos-wf-formplugin"));
                    this.getModel().endInit();
                    break;
                }

                // 验证分子是否大于输入的分母
                passfractionOne = (int) this.getModel().getValue(PASSFRACTION_ONE);
                int passfractionResult = Integer.compare(passfractionOne, (int)newValue);
                if (passfractionResult > 0) {
                    this.getModel().beginInit();
                    this.getModel().setValue(PASSFRACTION_TWO, oldValue);
                    this.getView().showTipNotification(ResManager.loadKDString("分数的分子不能大于分母，请重新设置。", "WorkflowYunzhijiaConfigurePlugin_5", "bos-wf-formplugin"));
                    this.getModel().endInit();
                    break;
                }

                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                // Saves the pair as the current numerator, a slash and the new denominator.
                this.setProperties(PASSFRACTION, this.getModel().getValue(PASSFRACTION_ONE) + "/" + newValue);
                break;
            case THROUGHRULESTYPE: //过会规则类型变化事件，使内容框显示状态同时变化
                setNewValueForRulesContent(newValue);
                break;
            default:
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                break;
        }
    }

    /**
     * 会审方式发生变化时处理；节点存在未处理任务时还原旧值并提示
     *
     * @param propName 属性名称
     * @param newValue 属性的新值
     * @param oldValue 属性改变前的旧值
     */
    protected void signTypeChanged(String propName, Object newValue, Object oldValue) {
        String signTypeValue = this.getPageCache().get("signTypeValue");
        if(!((String)oldValue).equals(signTypeValue)) {
            boolean isPermitSwitch = isPermitSwitch();
            if(isPermitSwitch) {
            	String signtype = this.getPageCache().get(this.itemId+"Signtype");
                
            	// The parent view's "ModifySignType" entry is cleared when the user returns to the
            	// starting sign type and set to this node's id otherwise.
            	if(newValue!=null&&((String)newValue).equals(signtype)){
            		this.getView().getParentView().getPageCache().put(this.itemId+"ModifySignType", null);
            	}else{
            		this.getView().getParentView().getPageCache().put(this.itemId+"ModifySignType", this.itemId);
            	}
                
            	// The business-model options are rebuilt for the new sign type before it is saved,
            	// and compositeTasks is reset to false on every allowed switch.
            	setBusinessModelBySignType((String)newValue);
                setProperty(propName, newValue);
                setProperty("compositeTasks", Boolean.FALSE);
                //每次修改时刻，移除节点控制节点管理器
                String pageId = this.getPageCache().get("node_control_pageId");
                IFormView pluginView = null;
                if (WfUtils.isNotEmpty(pageId) && (pluginView = this.getView().getView(pageId)) != null) {
                    this.getPageCache().remove("node_control_pageId");
                    pluginView.close();
                    this.getView().sendFormAction(pluginView);
                }
            }
            else{
                // Caches the refused value, restores the old one and shows an error.
                this.getModel().beginInit();
                this.getPageCache().put("signTypeValue", (String) newValue);
                this.getModel().setValue(propName, oldValue);
                this.getModel().endInit();
                this.getView().showErrorNotification(ResManager.loadKDString("当前节点存在未处理的任务，不允许切换会签模式。", "WorkflowYunzhijiaConfigurePlugin_15", "bos-wf-formplugin"));
            }
        }
    }
    
    /**
     * 是否允许切换会签模式（当前节点不存在任务时允许）
     * @return
     */
    private boolean isPermitSwitch(){
        // Allowed by default: an empty schemeId becomes 0, and if that scheme has no execution
        // rows the switch is permitted without checking tasks.
        boolean isPermitSwitch = true;
        String schemeIdstr = this.getIdeViewPageCacheData("schemeId");
        long schemeId = WfUtils.isEmpty(schemeIdstr)?0:Long.parseLong(schemeIdstr);
        QFilter executionFilter1 = new QFilter("schemeid", "=", schemeId);
        QFilter[] executionFilters = new QFilter[] { executionFilter1};
        DynamicObjectCollection executionIdDyColle = QueryServiceHelper.query("wf_execution",
                "id", executionFilters);
        if(executionIdDyColle!=null&&!executionIdDyColle.isEmpty()){
            List<Long> executionIdList = new ArrayList<>(executionIdDyColle.size());
            for(DynamicObject executionIdDy : executionIdDyColle){
                executionIdList.add(executionIdDy.getLong("id"));
            }
            // Refused when any wf_task exists whose task definition key equals this node's id and
            // whose execution belongs to the scheme.
            QFilter taskFilter1 = new QFilter("taskdefinitionkey", "=", this.itemId);
            QFilter taskFilter2 = new QFilter("executionid", "in", executionIdList);
            QFilter[] taskFilters = new QFilter[] { taskFilter1, taskFilter2 };
            isPermitSwitch = !QueryServiceHelper.exists("wf_task", taskFilters);
        }
        return isPermitSwitch;
    }

    /**
     * 设置 rulesContent 的内容展示框是否可见
     *
     * @param newValue
     */
    protected void setNewValueForRulesContent(Object newValue) {
        // Only toggles visibility; values other than "initialization" and "custom" leave it as is,
        // and the content itself is filled only by setThroughRules.
        if (("initialization").equals(newValue)) {
            getView().setVisible(Boolean.FALSE, new String[]{RULESCONTENT});
        } else if (CUSTOM.equals(newValue)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{RULESCONTENT});
        }
    }

    private void businessModelChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
        // Decision checks run only when leaving oneVoteVeto or custom; changes from any other
        // model go straight to saving below.
        if (BUSINESSMODEL.equals(propName) && ("oneVoteVeto".equals(oldValue) || CUSTOM.equals(oldValue))) {
            JSONObject properties = getCellProperties(); // 属性集合
            List decisionOptions = properties.getJSONArray("decisionOptions");

            if (decisionOptions != null && !decisionOptions.isEmpty()) {
                int approveNum = 0;
                int rejectNum = 0;
                int forceReject = 0;
                int terminateNum = 0;
                for (int i = 0; i < decisionOptions.size(); i++) {
                    JSONObject decision = (JSONObject) decisionOptions.get(i);
                    String auditType = (String) decision.get("auditType");
                    // A reject or forceReject decision with more than one entry in rejectOptions
                    // restores the old model at once and stops the scan.
                    if ("reject".equals(auditType)) {
                        // 当可驳回多个节点时，只允许有一个可驳回节点
                        JSONArray rejectOptions = decision == null ? null : decision.getJSONArray("rejectOptions");
                        if (rejectOptions != null && rejectOptions.size() > 1) {
                            resetValue(propName, oldValue);
                            getView().showTipNotification(ResManager.loadKDString("您当前的会审模式有多个可驳回节点，如需更改会审模式，请保证只有一个可驳回节点。", "WorkflowYunzhijiaConfigurePlugin_7", "bos-wf-formplugin"), 10000);
                            return;
                        }
                    }
                    if ("approve".equals(auditType)) {
                        approveNum++;
                    } else if ("reject".equals(auditType)) {
                        rejectNum++;
                    } else if ("forceReject".equals(auditType)) {
                        // 当可驳回多个节点时，只允许有一个可驳回节点
                        JSONArray rejectOptions = decision == null ? null : decision.getJSONArray("rejectOptions");
                        if (rejectOptions != null && rejectOptions.size() > 1) {
                            resetValue(propName, oldValue);
                            getView().showTipNotification(ResManager.loadKDString("存在多个可驳回节点，如需更改会审模式，请保证只有一个可驳回节点。", "WorkflowYunzhijiaConfigurePlugin_16", "bos-wf-formplugin"), 10000);
                            return;
                        }
                        forceReject++;
                    } else if ("terminate".equals(auditType)) {
                        terminateNum++;
                    }
                }
                // Reads as (newValue is null, or is neither custom nor oneVoteVeto) and some type
                // repeats, i.e. two or more approve, reject or forceReject, or any terminate. E.g.
                // custom to allVote with two approve decisions is restored; custom to oneVoteVeto
                // passes.
                if((newValue == null || !(CUSTOM.equalsIgnoreCase(newValue.toString())) &&
                    !("oneVoteVeto".equals(newValue.toString()))) &&
                    (approveNum >= 2 || rejectNum >= 2 || forceReject >= 2 || terminateNum >= 1)){
                    resetValue(propName, oldValue);
                    getView().showTipNotification(ResManager.loadKDString("存在多个相同驳回场景或终止场景的审批决策项，如需更改业务模式，请先删除此类审批决策。", "WorkflowYunzhijiaConfigurePlugin_24",
                            "bos-wf-formplugin"));
                    return;
            }
            }
        }

        // After the checks pass the model is saved, the pass-type items are rebuilt with the pass
        // type reset to passByPercent, and visibility is recomputed.
        super.propertyChanged(propName, newValue, oldValue, rowIndex); // 默认属性保存
        setPassTypeItem((String) newValue, null);
        setIsVisible();
    }

    /**
     * Puts the old value back between beginInit and endInit, like the other restores in this
     * class.
     */
    private void resetValue(String propName, Object oldValue) {
        this.getModel().beginInit();
        this.getModel().setValue(propName, oldValue);
        this.getModel().endInit();
    }

    /**
     * 变更业务模式后，根据选择的模式设置页面展示内容
     */
    private void setIsVisible() {
        // Only voteOnProportion shows the vote-percentage panel. Every model except passByOne and
        // oneVoteVeto shows the pass panel. Only allVote, voteOnProportion and
        // voteByPassProportion keep the pass type visible.
        Object business_model = this.getModel().getValue(BUSINESSMODEL);

        boolean isShowPassType = true;
        // 是否显示投票比例面板
        if ("allVote".equals(business_model)) {
            // 全部投票：allVote
            getView().setVisible(Boolean.FALSE, new String[]{this.VOTEPERCENTAGE});
        } else if ("voteOnProportion".equals(business_model)) {
            // 按投票比例：voteOnProportion
            getView().setVisible(Boolean.TRUE, new String[]{this.VOTEPERCENTAGE});
        } else if ("voteByPassProportion".equals(business_model)) {
            // 按通过比例：voteByPassProportion
            getView().setVisible(Boolean.FALSE, new String[]{this.VOTEPERCENTAGE});
            // This makes PASSPERCENTAGE visible for voteByPassProportion, but the end of this
            // method sets it again from the pass type.
            getView().setVisible(Boolean.TRUE, new String[]{this.PASSTYPE, this.PASSPERCENTAGE});
        }else{
            getView().setVisible(Boolean.FALSE, new String[]{this.VOTEPERCENTAGE});
            // 其他业务模式不显示通过依据
            isShowPassType = false;
        }

        // 一票通过、一票否决，不显示通过面板；其他业务模式显示通过面板
        if (!"passByOne".equals(business_model) && !"oneVoteVeto".equals(business_model)){
            this.getView().setVisible(true, new String[]{PASS_PANEL});
        }else{
            this.getView().setVisible(false, new String[]{PASS_PANEL});
        }

        this.getView().setVisible(isShowPassType, new String[] {PASSTYPE});
        Object passType = this.getModel().getValue(PASSTYPE);
        // 百分比 依据（百分比：passByPercent 分数：passByFraction）
        getView().setVisible(isShowPassType && "passByPercent".equals(passType), new String[]{PASSPERCENTAGE});
        // 分数 依据（百分比：passByPercent 分数：passByFraction）
        getView().setVisible(isShowPassType && "passByFraction".equals(passType), new String[]{PASSFRACTION_PANEL});
    }

    @Override
    protected Map<String, Object> getDecisionParamProperties(JSONObject properties) {
        // Adds the stored business model and sign type, read by dotted path from dountersign, as
        // yzjBusinessModel and yzjSignType.
        Map<String, Object> nodeProperties = super.getDecisionParamProperties(properties);
        //业务模式 businessModel
        nodeProperties.put("yzjBusinessModel", DesignerModelUtil.getProperty(properties,DOUNTERSIGN + ".businessModel"));
        //会审方式 signType
        nodeProperties.put("yzjSignType", DesignerModelUtil.getProperty(properties,DOUNTERSIGN + ".signType"));
        return nodeProperties;
    }
    @Override
    protected String getDefaultRejectDecisionName(){
        return ResManager.loadKDString("驳回至已选节点", "WorkflowYunzhijiaConfigurePlugin_2", "bos-wf-formplugin");
    }

    /**
     * 显示审批决策页面
     */
    @Override
    protected void showOperationOrDecisionPage() {
        // Uses the business model currently on the form, not the value in the stored node
        // properties.
        FormShowParameter parameter = this.getView().getFormShowParameter();

        Object business_model = this.getModel().getValue(BUSINESSMODEL);
        this.showDecisionPage(parameter, this.getCellProperties(), (String) business_model);
    }
}
