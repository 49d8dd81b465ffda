/*
 * Drives the property panel of a workflow designer connection line (sequence flow). It reads the
 * flow's cell properties and the graph cell of its target node, then fills combos, model values
 * and panel visibility from them. For business-flow models it first corrects the properties for
 * targets that do not allow advanced bill relations. Click handlers open sub-forms for the
 * condition rule, task close rule, plugins, expression, drawing parameters and target bill filter,
 * each with an action id. closedCallBack matches that action id and writes the returned data back
 * through setProperty and the model. propertyChanged keeps panel visibility and stored properties
 * in step as fields are edited, and updateCellNameForPage builds the label drawn on the diagram.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.bpmn.converter.BpmnJsonConverterUtil;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.graph.model.GraphItem;
import kd.bos.workflow.bpmn.model.AutoTask;
import kd.bos.workflow.bpmn.model.BillTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.CallActivity;
import kd.bos.workflow.bpmn.model.EventSupportTask;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.design.util.ConditionalRuleUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.billconv.BillConvertHelper;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;

/**
 * 连接线属性配置插件
 */
public class WorkflowSequenceFlowConfigurePlugin extends AbstractWorkflowConfigurePlugin {

    /**
     * The keys below serve as form control keys, model field names, click or callback action ids,
     * or cell property keys, and several serve more than one role; TASKCLOSERULE, for example, is
     * a control key, an action id and a property key.
     */
    private static final String CONDITIONALRULE = "conditionalrule";
    private static final String DEFAULTFLOW = "defaultflow";
    private static final String BILLCONV_PANEL = "flexbotp";
    private static final String BILLCONV_MODE = "conversionmode";
    private static final String BILLCONV_TYPE = "conversiontype";
    private static final String BILLCONV_METHOD = "conversionmethod";
    private static final String BILLCONV_TIME = "conversiontime";
    private static final String TASKCLOSERULE = "taskcloserule";
    private static final String SHOWTEXT = "showtext";
    private static final String AFTEROPERATION = "afteroperation";
    /**
     * The Java literal holds an escaped backslash, so String.format puts the two-character
     * sequence backslash plus n between the name and the mode label, not a newline character.
     */
    private static final String FORMATSHOWVALUE = "%s\\n%s";
    private static final String ENABLE = "enable";
    private static final String RELATIONTYPE = "relationtype";
    private static final String TARGETBILLRAGE = "targetbillrage";
    /**
     * Cell property holding the nested relation settings (relationType, plugin, expression,
     * conversion fields, drawParameter, targetbillrage). It is read through
     * DesignerModelUtil.getProperty and may be absent, so most readers check it for null.
     */
    private static final String BILLRELATIONSHIPMODEL = "billRelationshipModel";
    private static final String FLEXPLUGIN = "flexplugin";
    private static final String PLUGIN = "plugin";
    private static final String BILLRELARELATIONPANEL = "billrelarelationpanel";
    private static final String EXPRESSIONPLAN = "expressionplan";
    private static final String OTHERPLAN = "otherplan";
    private static final String EXPRESSION = "expression";
    private static final String PARAMETER = "parameter";
    /**
     * Used both as the action id of the drawing-parameter form and as the key of the parameter
     * value inside billRelationshipModel.
     */
    public static final String DRAWPARAMETER = "drawParameter";
    public static final String DATAAGGREGATIONCTRPANEL = "dataaggregationctr";//聚合单据控制面板
    public static final String ENABLEAGGREGATION = "enableaggregation";//是否聚合单据
    public static final String AGGREGATIONPLUGINFLEX = "aggregationpluginflex";//聚合插件配置
    public static final String AGGREGATIONTYPE = "aggregationtype";//聚合类型
    public static final String EXECUTIONAGGREGATE = "executionAggregate";//执行聚合
    public static final String PLUGINAGGREGATE = "pluginAggregate";//插件控制聚合单据
    public static final String RADIO_BOTPTARGETBILLS = "botptargetbills";//通过BOTP转换服务生成目标单
    public static final String RADIO_QUERYBOTPTARGETBILLS = "querybotptargetbills";//通过自定义单据关系获取目标单
    public static final String RADIO_FINDBYEXPRESSION = "findbyexpression";//通过表达式获取目标单
    public static final String RADIO_FINDBYPLUGIN = "findbyplugin";//通过插件获取目标单


    private static final String ENABLETARGETBILLSFILTER = "enabletargetbillsfilter";//启用目标单过滤
    private static final String TARGETBILLSFILTERFLEX = "targetbillsfilterflex";//目标单过滤面板
    private static final String TARGETBILLSFILTERPANEL = "targetbillsfilterpanel";//目标单过滤配置
    private static final String TARGETBILLSFILTERCONFIG = "targetbillsfilterconfig";//目标单过滤配置
    /**
     * Cell property holding the filter condition as a JSON object; its filterConditionShowText
     * field is the text shown in the targetbillsfilterconfig field.
     */
    private static final String TARGETBILLSFILTERCONDITION = "targetBillsFilterCondition";//目标单过滤条件
    private static final String FILTERCONDITIONSHOWTEXT = "filterConditionShowText";//条件描述

    public static final String AGGREGATIONPLUGIN = "aggregationplugin";//聚合插件
    private static final String GENERATETARGETFLEX = "generatetargetflex";//生成后立即执行面板
    private static final String ENABLEGENERATETARGET = "enablegeneratetarget";//生成后立即执行


    @Override
    public void initialize() {
        super.initialize();
        addExclusiveProperty(CONDITIONALRULE);// 连接线条件规则
    }

    /**
     * Registers click listeners in two batches that reuse one list, cleared in between.
     * relationtype and enabletargetbillsfilter have no branch of their own in click, so their
     * clicks reach super.click.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        ArrayList<String> keyList = new ArrayList();
        keyList.add(RELATIONTYPE);
        addClickListeners(keyList.toArray(new String[0]));

        keyList.clear();
        keyList.add(CONDITIONALRULE);
        keyList.add(TASKCLOSERULE);
        keyList.add(PLUGIN);
        keyList.add(EXPRESSION);
        keyList.add(PARAMETER);
        keyList.add(ENABLEAGGREGATION);//打开是否聚合复选框
        keyList.add(TARGETBILLSFILTERCONFIG);
        keyList.add(AGGREGATIONPLUGIN);

        keyList.add(ENABLETARGETBILLSFILTER);
        addClickListeners(keyList.toArray(new String[0]));
    }

    /**
     * Dispatches by control key. Each branch opens a sub-form under an action id that
     * closedCallBack later matches to store the result.
     */
    @Override
    public void click(EventObject evt) {
        Control ctl = (Control) evt.getSource();
        String key = ctl.getKey();

        // A default flow takes no condition, so the rule page opens only when defaultflow is
        // unchecked. When it is checked, none of the later key tests match conditionalrule either,
        // and the click falls through to super.click.
        if (CONDITIONALRULE.equals(key) && !(Boolean) getModel().getValue(DEFAULTFLOW)) {

            JSONObject properties = getCellProperties();
            String modelJson = getModelJsonString();

            // The scheme values are copied from the page cache into this view's show parameter
            // before openConditionalRule runs, so they are already in place when the rule page is
            // opened.
            getView().getFormShowParameter().setCustomParam("isDefaultScheme", getIdeViewPageCacheData("isDefaultScheme"));
            getView().getFormShowParameter().setCustomParam("schemeId", getIdeViewPageCacheData("schemeId"));

            // The final argument "condition" is the action id that closedCallBack routes to
            // updateConditionalRule.
            DesignerPluginUtil.openConditionalRule(getView(), this, properties, modelJson, itemId,
                    ConditionalRuleType.sequenceFlow, CONDITIONALRULE, "condition");
        } else if (TASKCLOSERULE.equals(key)) {// 打开设置任务关闭规则的编辑页面

            // The rule is addressed by the dotted path billRelationshipModel.taskCloseRule, and
            // the result returns under the action id taskcloserule.
            DesignerPluginUtil.openConditionalRule(getView(), this, getCellProperties(), getModelJsonString(), itemId,
                    ConditionalRuleType.taskCloseRule, BILLRELATIONSHIPMODEL + ".taskCloseRule", TASKCLOSERULE);
        } else if (PLUGIN.equals(key)) {// 打开目标单获取插件的配置页面
            // An empty action id makes openPluginPage read the target bill plugin from
            // billRelationshipModel rather than the aggregation plugin.
            openPluginPage("");
        } else if (EXPRESSION.equals(key)) {// 打开设置获取条件表达式的编辑页面
            openExpression();
        } else if (PARAMETER.equals(key)) {// 打开绘图参数
            openParameter();
        } else if (TARGETBILLSFILTERCONFIG.equals(key)) {// 打开目标单过滤配置页面
            openTargetBillsFilterConfig();
        } else if (AGGREGATIONPLUGIN.equals(key)) {
            // 打开聚合插件的配置页面
            openPluginPage(AGGREGATIONPLUGIN);
        } else
            super.click(evt);
    }

    /**
     * Opens the target bill filter form with the current condition. For business flows it also
     * passes the target node's entity number, and it refuses to open when that number cannot be
     * found.
     */
    private void openTargetBillsFilterConfig() {
        Map<String, Object> params = new HashMap<>();

        String modelJson = getModelJsonString();
        BpmnModel bpmnModel;
        try {
            bpmnModel = DesignerModelUtil.getBpmnModel(modelJson);
        } catch (Exception e) {
            // If the designer JSON cannot be turned into a BpmnModel, the failure is only logged
            // and no form opens.
            logger.error("get BpmnModel from json failed! " + WfUtils.getExceptionStacktrace(e));
            return;
        }
        if (bpmnModel != null) {
            //业务流时校验目标节点的单据实体
            if (ProcessType.BizFlow.name().equals(bpmnModel.getMainProcess().getProcessType())) {
                if (WfUtils.isNotEmpty(itemId) && bpmnModel.getFlowElement(itemId) instanceof SequenceFlow) {
                    String entityNumber = getTargetEntityNumber(bpmnModel.getMainProcess(), (SequenceFlow)bpmnModel.getFlowElement(itemId));
                    // An empty entity number stops here with a tip, so the filter form never opens
                    // without an entity in a business flow.
                    if (WfUtils.isEmpty(entityNumber)) {
                        getView().showTipNotification(ResManager.loadKDString("请先检查目标节点是否配置单据实体。",
                                "WorkflowSequenceFlowConfigurePlugin_5", "bos-wf-formplugin"));
                        return;
                    }
                    params.put("entityNumber", entityNumber);
                }
            }
        }

        JSONObject properties = getCellProperties();
        // This is null when no filter has been saved yet, and the null is passed to the form as
        // is.
        JSONObject targetBillsFilterCondition = (JSONObject) DesignerModelUtil.getProperty(properties, TARGETBILLSFILTERCONDITION);
        params.put(TARGETBILLSFILTERCONDITION, targetBillsFilterCondition);
        // The key given to showForm matches the targetbillsfilterconfig branch of closedCallBack.
        showForm(TARGETBILLSFILTERCONFIG, "bpm_targetbills_filter", params);
    }

    /**
     * Resolves the target node of a BPMN sequence flow to an entity number. Bill, user and
     * call-activity tasks hold the number directly, while auto and event-support tasks hold an
     * entity id that MetadataDao converts to a number. Any other node type, or a null argument,
     * yields an empty string.
     */
    private String getTargetEntityNumber(kd.bos.workflow.bpmn.model.Process process, SequenceFlow sequenceFlow) {
        if (process != null && sequenceFlow != null) {
            FlowElement targetElement = process.getFlowElement(sequenceFlow.getTargetRef());

            if (targetElement instanceof BillTask) {
                return ((BillTask)targetElement).getEntityNumber();
            } else if (targetElement instanceof UserTask) {
                return ((UserTask)targetElement).getEntityNumber();
            } else if (targetElement instanceof CallActivity) {
                return ((CallActivity)targetElement).getEntityNumber();
            } else if (targetElement instanceof AutoTask) {
                String entityId = ((AutoTask)targetElement).getEntityId();
                return MetadataDao.getNumberById(entityId);
            } else if (targetElement instanceof EventSupportTask) {
                String entityId = ((EventSupportTask)targetElement).getEntityId();
                return MetadataDao.getNumberById(entityId);
            }
        }
        // An empty string rather than null, so callers can test the result with WfUtils.isEmpty.
        return "";
    }

    /**
     * 打开自动绘图参数编辑页面
     */
    private void openParameter(){
        // Requires the cell to have a billRelationshipModel, because its drawParameter value is
        // read without a null check. The form is opened under the action id drawParameter.
        Map<String, Object> params = new HashMap<>();
        JSONObject properties = getCellProperties();
        JSONObject billRelationInfo = (JSONObject) DesignerModelUtil.getProperty(properties, BILLRELATIONSHIPMODEL);
        params.put(DRAWPARAMETER,billRelationInfo.get(DRAWPARAMETER));
        showForm(DRAWPARAMETER, "bpm_drawparameter", params);
    }


    /**
     * Passes the whole designer model JSON and the sequence-flow rule type to the expression
     * editor, so it can offer the model's fields. The result returns under the action id
     * openExpression.
     */
    protected void openExpression(){
        String modelJson = getModelJsonString();

        // 打开编辑页面设置获取条件表达式
        Map<String, Object> content = new HashMap<>();

        content.put("bpmnModel", modelJson);
        content.put("ruleType", ConditionalRuleType.sequenceFlow);
        content.put(EXPRESSION, getModel().getValue(EXPRESSION));

        showForm("openExpression", "wf_valueexpression", content);
    }

    /**
     * 打开目标单获取插件
     *
     * @param actionId    插件弹窗ActionId
     */
    private void openPluginPage(String actionId) {
        try {
            // 获取外部接口类型
            String types = ExternalInterfaceUtil.getTypes(new String[] {"class","script" });
            JSONObject properties = getCellProperties();

            // 获取图形属性
            String value = null;
            // The aggregation plugin lives at the top level of the cell properties. The target
            // bill plugin lives inside billRelationshipModel and stays null when that object is
            // missing.
            if(AGGREGATIONPLUGIN.equals(actionId)){//聚合插件标识
                value = (String)DesignerModelUtil.getProperty(properties, "aggregationPlugin");
            }else {
                JSONObject relation =  (JSONObject)DesignerModelUtil.getProperty(properties, BILLRELATIONSHIPMODEL);
                 if(relation != null)
                    value = relation.getString(PLUGIN);
            }


            // The plugin is bound to the target node's entity, found through the target graph cell
            // rather than the BPMN model.
            GraphItem target = getGraphCell().getTarget();
            String entityId = null;
            if (target != null) {
                GraphCell targetCell = getGraphCell(target.getResourceId());

                if (targetCell != null) {
                    Map<String, Object> targetProperties = targetCell.getProperties();
                    // Auto tasks keep the entity id under the nested path service.entityId, and
                    // every other stencil keeps it under entityId.
                    entityId = "AutoTask".equals(targetCell.getStencil().getId())
                            // 自动任务
                            ? (String) BpmnModelUtil.getProperty(targetProperties, "service.entityId")
                            // 其他任务
                            : (String) targetProperties.get("entityId");
                }
            }
            // Without a target entity no plugin can be configured, so a tip is shown and nothing
            // opens.
            if(WfUtils.isEmpty(entityId)){
                getView().showTipNotification(ResManager.loadKDString("请先配置出现线-单据节点-目标单据","WorkflowSequenceFlowConfigurePlugin_4","bos-wf-formplugin"));
                return;
            }


            // A non-empty action id (the aggregation plugin) uses the overload that takes the
            // action id and the trigger condition aggregateBills. The empty case uses the overload
            // tied to getTargetBills.
            if(WfUtils.isNotEmpty(actionId)){//插件配置
                String triggerCondition = "";
                if(StringUtils.equals(actionId,AGGREGATIONPLUGIN)){
                    triggerCondition = "aggregateBills";
                }
                // 打开外部接口设计器
                DesignerPluginUtil.openExternalInterface(getView(), this, types, entityId, value, false,actionId, triggerCondition);

            }else
                // 打开外部接口设计器
                DesignerPluginUtil.openExternalInterface(getView(), this, types, entityId, value, "getTargetBills");
        } catch (Exception e) {
            // Any failure while preparing or opening the designer is logged and swallowed, so the
            // click has no visible effect.
            log.error(String.format("初始外部接口相关信息出错--模型转换出错！ %s %s",
                    e.getMessage(), e.getStackTrace()));
        }
    }


    /**
     * The conversion-mode options depend on the target node, so they are rebuilt after every data
     * bind, and only for business-flow models.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if ("BizFlowModel".equals(modelType)) {
            setConversionModeComboItems();
        }
    }


    /**
     * 不同目标节点配置不同的单据转换模式
     * <p>目标为自动任务和用户任务时，只支持“自动转换”模式</p>
     * <p>其他节点在隐藏无用控件时，支持“自动转换”和“手动下推”模式</p>
     */
    private void setConversionModeComboItems() {
        // For AutoTask and UserTask targets the combo offers only auto. For other targets it
        // offers auto and manualpush, but only when WfConfigurationUtil.isHideUnUseControls is
        // true; otherwise the combo keeps the items it already had.
        ComboEdit conversionMode = (ComboEdit) getControl(BILLCONV_MODE);
        ComboItem comboItem1 = new ComboItem();
        comboItem1.setValue("auto");
        comboItem1.setCaption(new LocaleString(WFMultiLangConstants.getAutoConvert()));
        ComboItem comboItem2 = new ComboItem();
        comboItem2.setValue("manualpush");
        comboItem2.setCaption(new LocaleString(WFMultiLangConstants.getManualPush()));

        GraphItem target = getGraphCell().getTarget();
        if (target != null) {
            GraphCell targetCell = getGraphCell(target.getResourceId());
            if (targetCell != null) {
                String stencilId = targetCell.getStencil().getId();
                // Returns early so the two-item list below is never applied to these targets.
                if ("AutoTask".equals(stencilId) || "UserTask".equals(stencilId)) {
                    List<ComboItem> items = new ArrayList<>(1);
                    items.add(comboItem1);
                    conversionMode.setComboItems(items);
                    return;
                }
            }
        }

        if (WfConfigurationUtil.isHideUnUseControls()) {
            List<ComboItem> items = new ArrayList<>(2);
            items.add(comboItem1);
            items.add(comboItem2);
            conversionMode.setComboItems(items);
        }

    }

    /**
     * Fills the panel from the cell properties. Business-flow models get the relation, filter and
     * aggregation panels; the condition rule text and its enabled state apply to every model type.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        try {
            // beginInit and initComplete bracket the setup, and initComplete runs in finally so
            // the init state is closed even when a step throws.
            beginInit();
            super.afterCreateNewData(e);

            JSONObject properties = getCellProperties();
            if ("BizFlowModel".equals(modelType)) {

                // 校正连接线属性
                correctSequenceFlowProperties(properties);

                // These panels are first shown and may then be hidden again by
                // initBillRelationType and enableBillRelationAdv, so the order of these calls
                // decides the final visibility.
                getView().setVisible(Boolean.TRUE, BILLRELARELATIONPANEL);
                getView().setVisible(Boolean.TRUE, TARGETBILLSFILTERPANEL);
                getView().setVisible(Boolean.TRUE, DATAAGGREGATIONCTRPANEL);

                // The property must be present: a missing value unboxes to a NullPointerException,
                // which the catch below turns into an init error message.
                boolean enableAggregation =   (Boolean) DesignerModelUtil.getProperty(properties, "enableAggregation");
                String aggregationPlugin   = (String)DesignerModelUtil.getProperty(properties, "aggregationPlugin");
                if(WfUtils.isNotEmpty(aggregationPlugin)){
                    // The plugin is stored as a JSON string, and only its value field is placed in
                    // the model.
                    JSONObject aggregationPluginData = (JSONObject)JSONObject.parse(aggregationPlugin);
                    getModel().setValue(AGGREGATIONPLUGIN,aggregationPluginData.get("value"));
                }
                String aggregationType =  (String)DesignerModelUtil.getProperty(properties, "aggregationType");
                // The plugin picker is visible only when the aggregation type is pluginAggregate.
                getView().setVisible(PLUGINAGGREGATE.equals(aggregationType),AGGREGATIONPLUGIN);
                getView().setVisible(enableAggregation,AGGREGATIONPLUGINFLEX);

                boolean enableTargetBillsFilter = (Boolean) DesignerModelUtil.getProperty(properties, ENABLETARGETBILLSFILTER);
                JSONObject targetBillsFilterCondition = (JSONObject) DesignerModelUtil.getProperty(properties, TARGETBILLSFILTERCONDITION);
                if (targetBillsFilterCondition != null) {
                    getModel().setValue(TARGETBILLSFILTERCONFIG, targetBillsFilterCondition.getString(FILTERCONDITIONSHOWTEXT));
                }
                getView().setVisible(enableTargetBillsFilter, TARGETBILLSFILTERFLEX);

                // Runs last in the business-flow branch so that its visibility decisions override
                // the blanket showing done above.
                initBillRelationType(properties);
            }

            JSONObject conditionRule = (JSONObject) DesignerModelUtil.getProperty(properties, CONDITIONALRULE);
            getModel().setValue(CONDITIONALRULE, ConditionalRuleUtil.getShowText(conditionRule));

            Boolean isDefaultFlow = (Boolean) getModel().getValue(DEFAULTFLOW);
            // A default flow cannot carry a condition rule, so the field is disabled whenever
            // defaultflow is TRUE; null counts as not default.
            getView().setEnable(!Boolean.TRUE.equals(isDefaultFlow), CONDITIONALRULE);
        } catch (Exception ex) {
            showInitErrorMessage(ex);
        } finally {
            initComplete(WorkflowSequenceFlowConfigurePlugin.class);
        }
    }

    /**
     * For targets where BpmnJsonConverterUtil disallows advanced bill relations on incoming flows,
     * this forces the relation type to sameWithPreNode and turns off aggregation and target bill
     * filtering. It edits the passed properties object directly and writes nothing through
     * setProperty.
     */
    private void correctSequenceFlowProperties(JSONObject properties) {
        GraphItem target = getGraphCell().getTarget();
        if (target == null) {
            return;
        }
        GraphCell targetCell = getGraphCell(target.getResourceId());
        if (targetCell == null) {
            return;
        }
        String stencilId = targetCell.getStencil().getId();

        if (BpmnJsonConverterUtil.incomingFlowDisableBillRelationAdv(stencilId)) {
            JSONObject billRelationInfo = (JSONObject) DesignerModelUtil.getProperty(properties, BILLRELATIONSHIPMODEL);
            if (billRelationInfo != null) {
                billRelationInfo.put("relationType", "sameWithPreNode");
            }
            properties.put("enableAggregation", false);
            properties.put("enableTargetBillsFilter", false);
            if (properties.containsKey(TARGETBILLSFILTERCONDITION)) {
                // The filter condition is nulled only when its key already exists, so no new key
                // is added to the properties.
                properties.put(TARGETBILLSFILTERCONDITION, null);
            }
        }
    }

    /**
     * 初始化目标单选择逻辑
     *
     * @param properties 连接线属性
     */
    private void initBillRelationType(JSONObject properties) {
        // Chooses the relation type shown in the panel and the sub-panels that go with it. The
        // advanced branch covers targets accepted by enableBillRelationAdv; the other branch
        // covers call activities and flows without a usable target.
        JSONObject billRelationInfo = (JSONObject) DesignerModelUtil.getProperty(properties, BILLRELATIONSHIPMODEL);
        // The combo options are filled in before any relation type value is written to the model
        // below.
        initRelationTypeCombo();

        // This call also hides panels as a side effect, depending on the target stencil.
        if (enableBillRelationAdv()) {

            if (billRelationInfo != null) {

                String relationType = billRelationInfo.getString("relationType");

                getModel().setValue(RELATIONTYPE, relationType);
                if ("findByPlugin".equals(relationType)) {
                    String plugin = billRelationInfo.getString(PLUGIN);
                    if(WfUtils.isNotEmpty(plugin)){
                        JSONObject data = (JSONObject)JSONObject.parse(plugin);
                        getModel().setValue(PLUGIN,data.getString("value"));
                    }
                    getView().setVisible(Boolean.TRUE, FLEXPLUGIN);
                    getView().setVisible(Boolean.FALSE, BILLCONV_PANEL);
                    getView().setVisible(Boolean.FALSE, EXPRESSIONPLAN);
                } else if ("queryBotpTargetBills".equals(relationType)) {
                    // targetbillrage is stored as a comma-separated id string, for example
                    // "101,205", and split into an array for the multi-select field;
                    // propertyChanged joins it back the same way.
                    String rage = billRelationInfo.getString(TARGETBILLRAGE);
                    if (WfUtils.isNotEmpty(rage)) {
                        getModel().setValue(TARGETBILLRAGE, rage.split("\\,"));
                    }
                    getView().setVisible(Boolean.FALSE, FLEXPLUGIN);
                    getView().setVisible(Boolean.FALSE, BILLCONV_PANEL);
                    getView().setVisible(Boolean.FALSE, EXPRESSIONPLAN);
                } else if ("botpTargetBills".equals(relationType)) {
                    getView().setVisible(Boolean.FALSE, FLEXPLUGIN);
                    getView().setVisible(Boolean.TRUE, BILLCONV_PANEL);
                    getView().setVisible(Boolean.FALSE, EXPRESSIONPLAN);

                    // initBillConverter sets the conversion fields and again decides whether the
                    // aggregation and filter panels are visible, based on the stored conversion
                    // mode.
                    initBillConverter(billRelationInfo);
                } else if ("findByExpression".equals(relationType)) {
                    getView().setVisible(Boolean.FALSE, FLEXPLUGIN);
                    getView().setVisible(Boolean.TRUE, EXPRESSIONPLAN);
                    getView().setVisible(Boolean.FALSE, BILLCONV_PANEL);
                } else {
                    // 其他关系类型时设置为sameWithPreNode，即目标单与源单相同
                    getModel().setValue(RELATIONTYPE, "sameWithPreNode");
                    getView().setVisible(Boolean.FALSE, FLEXPLUGIN);
                    getView().setVisible(Boolean.FALSE, BILLCONV_PANEL);
                    getView().setVisible(Boolean.FALSE, EXPRESSIONPLAN);
                    getView().setVisible(Boolean.FALSE, DATAAGGREGATIONCTRPANEL);
                    getView().setVisible(Boolean.FALSE, TARGETBILLSFILTERPANEL);
                }
            } else {
                getModel().setValue(RELATIONTYPE, "sameWithPreNode");
                getView().setVisible(Boolean.FALSE, DATAAGGREGATIONCTRPANEL);
                getView().setVisible(Boolean.FALSE, FLEXPLUGIN);
                getView().setVisible(Boolean.FALSE, BILLCONV_PANEL);
            }
        } else {

            // In this branch the three detail panels start hidden, and only the expression or
            // plugin panel is shown again for its matching relation type.
            getView().setVisible(Boolean.FALSE, FLEXPLUGIN);
            getView().setVisible(Boolean.FALSE, EXPRESSIONPLAN);
            getView().setVisible(Boolean.FALSE, BILLCONV_PANEL);
            if (billRelationInfo != null) {
                String relationType = billRelationInfo.getString("relationType");
                getModel().setValue(RELATIONTYPE, relationType);

                if ("findByExpression".equals(relationType)) {
                    getModel().setValue(EXPRESSION, billRelationInfo.getString(EXPRESSION));
                    getView().setVisible(Boolean.TRUE, EXPRESSIONPLAN);
                } else if ("findByPlugin".equals(relationType)) {
                    String plugin = billRelationInfo.getString(PLUGIN);
                    if(WfUtils.isNotEmpty(plugin)){
                        JSONObject data = (JSONObject)JSONObject.parse(plugin);
                        getModel().setValue(PLUGIN,data.getString("value"));
                    }
                    getView().setVisible(Boolean.TRUE, FLEXPLUGIN);
                }
                // The aggregation and filter panels stay visible for every stored relation type
                // other than sameWithPreNode.
                getView().setVisible( !"sameWithPreNode".equals(relationType),DATAAGGREGATIONCTRPANEL);
                getView().setVisible( !"sameWithPreNode".equals(relationType), TARGETBILLSFILTERPANEL);
            } else {
                getModel().setValue(RELATIONTYPE, "sameWithPreNode");
            }
        }
    }

    /**
     * 判断是否启用通单转换高级模式
     */
    private boolean enableBillRelationAdv() {
        // Returns whether the advanced relation options apply, hiding panels as a side effect. A
        // missing target, a missing target cell or a CallActivity returns false and hides
        // otherplan.
        GraphItem target = getGraphCell().getTarget();
        if (target == null) {
            getView().setVisible(Boolean.FALSE, OTHERPLAN);
            return false;
        }
        GraphCell targetCell = getGraphCell(target.getResourceId());
        if (targetCell == null) {
            getView().setVisible(Boolean.FALSE, OTHERPLAN);
            return false;
        }
        String stencilId = targetCell.getStencil().getId();
        switch (stencilId) {
            case "CallActivity":
                getView().setVisible(Boolean.FALSE, OTHERPLAN);
                return false;

            case "BillTask":
            case "AutoTask":
            case "UserTask":
                return true;

            // Any other stencil still returns true but hides the relation and filter panels. For
            // example, an EndEvent target ends up with neither panel shown.
            default:
                getView().setVisible(Boolean.FALSE, BILLRELARELATIONPANEL);
                getView().setVisible(Boolean.FALSE, TARGETBILLSFILTERPANEL);
                return true;
        }
    }

    /**
     * 显示通单转换相关设置
     *
     * @param billConvInfo 单据关系配置
     */
    private void initBillConverter(JSONObject billConvInfo) {
        // Shows the conversion panel and copies the stored conversion settings into the model. The
        // method combo is filled before its value is set, and the mode decides whether the
        // dependent fields are visible.
        if (billConvInfo == null) {
            return;
        }

        // 显示通单转换相关设置
        getView().setVisible(true, BILLCONV_PANEL);

        String convType = billConvInfo.getString("conversionType");

        ComboEdit billConvMethod = (ComboEdit) getView().getControl(BILLCONV_METHOD);
        // The method options are rebuilt each time from the source and target entities, so they
        // follow changes to the graph.
        List<ComboItem> modleItems = initConversionMethod();
        billConvMethod.setComboItems(modleItems);

        // 初始化【更多操作】
        getModel().setValue(AFTEROPERATION, billConvInfo.get(AFTEROPERATION));

        String conversionMode = (String) billConvInfo.get("conversionMode");
        // 单据生成模式为自动时，才显示【单据转换方式】和【更多操作】选项
        boolean isView = "auto".equals(conversionMode);
        getView().setVisible(isView, BILLCONV_METHOD);
        getView().setVisible(isView, AFTEROPERATION);
        getView().setVisible(isView, DATAAGGREGATIONCTRPANEL);
        getView().setVisible(isView, TARGETBILLSFILTERPANEL);

        // 初始化绘图参数
        getModel().setValue(PARAMETER,billConvInfo.get(DRAWPARAMETER));
        // 根据转换模式设置绘图参数的隐藏可见
        setVisiableParameter(conversionMode);
        getModel().setValue(BILLCONV_MODE, conversionMode);
        getModel().setValue(BILLCONV_TYPE, convType);
        getModel().setValue(BILLCONV_METHOD, billConvInfo.get("conversionMethod"));
        getModel().setValue(BILLCONV_TIME, billConvInfo.get("conversionTime"));

        Object taskCloseRule = DesignerModelUtil.getProperty(billConvInfo, "taskCloseRule");
        // The task close rule is shown only when it is stored as a JSON object, and any other
        // stored type leaves the field unchanged.
        if (taskCloseRule instanceof JSONObject) {
            getModel().setValue(TASKCLOSERULE, ConditionalRuleUtil.getShowText((JSONObject) taskCloseRule));
        }
        getView().setVisible(isView, GENERATETARGETFLEX);
        // Read from the top-level cell properties, not from billRelationshipModel. The key must
        // exist, because a missing value unboxes to a NullPointerException.
        boolean enableGenerateTarget = (Boolean) DesignerModelUtil.getProperty(getCellProperties(), ENABLEGENERATETARGET);
        getModel().setValue(ENABLEGENERATETARGET, enableGenerateTarget);
    }

    //根据转换模式设置绘图参数的隐藏可见
    private void setVisiableParameter(String conversionMode) {
        // The drawing-parameter field is visible only in manualdraw mode.
        if("manualdraw".equals(conversionMode))
            getView().setVisible(Boolean.TRUE, PARAMETER);
        else
            getView().setVisible(Boolean.FALSE, PARAMETER);
    }

    /**
     * 初始化转换方式选项
     */
    private List<ComboItem> initConversionMethod() {
        // Builds the conversion-method options. automatch always comes first, followed by the
        // convert rules between the source and target entities from BillConvertHelper.loadRules,
        // keyed by rule id and captioned by rule name, in the map's iteration order.
        List<ComboItem> modleItems = new ArrayList<>();
        String sourceEntityNumber = "";
        String targetEntityNumber = "";

        GraphCell sequenceFlowCell = getGraphCell();
        GraphItem targetItem = sequenceFlowCell.getTarget();
        if (targetItem == null || getGraphCell(targetItem.getResourceId()) == null) {
            // 目标节点未配置时，不显示转换方式
            // sourceEntityNumber, targetEntityNumber都为空，只显示“自动匹配”选项
        } else {
            GraphCell targetCell = getGraphCell(targetItem.getResourceId());
            // A BillTask target stores both its source and target entity numbers. Other targets
            // get the source by walking upstream and the target from getTargetEntityNumber.
            if ("BillTask".equals(targetCell.getStencil().getId())) {
                sourceEntityNumber = (String) targetCell.getProperties().get("sourceEntityNumber");
                targetEntityNumber = (String) targetCell.getProperties().get("entityNumber");
            } else {
                sourceEntityNumber = getSourceEntityNumber(sequenceFlowCell);
                targetEntityNumber = getTargetEntityNumber(targetCell);
            }
        }

        // 第一个选项 - 自动匹配
        modleItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("自动匹配",
                "WorkflowSequenceFlowConfigurePlugin_3", "bos-wf-formplugin")), "automatch"));

        // If either entity number is empty, only automatch is offered.
        if (WfUtils.isEmpty(sourceEntityNumber) || WfUtils.isEmpty(targetEntityNumber)) {
            return modleItems;
        }

        Map<String, LocaleString> rules = BillConvertHelper.loadRules(sourceEntityNumber, targetEntityNumber);

        for (Map.Entry<String, LocaleString> entry : rules.entrySet()) {
            modleItems.add(new ComboItem(entry.getValue(), entry.getKey()));
        }

        return modleItems;
    }

    /**
     * 沿连接线向上查找唯一来源节点，获得其源实体编号
     *
     * @param sequenceFlowCell 连接线
     */
    private String getSourceEntityNumber(GraphCell sequenceFlowCell) {
        // 如果不是连接线，则返回空
        if (sequenceFlowCell == null || !"SequenceFlow".equals(sequenceFlowCell.getStencil().getId())) {
            return "";
        }

        // Builds a reverse index: for each resource id, the ids of the child cells whose outgoing
        // list contains it. The walk below uses it to step from a cell to its predecessors.
        List<GraphCell> children = getGraphModel().getRootCell().getChildShapes();
        Map<String, List<String>> ingoingRecordMap = new HashMap<>(children.size());

        children.forEach(cell -> {
            List<GraphItem> outgoing = cell.getOutgoing();
            if (WfUtils.isNotEmptyForCollection(outgoing)) {

                outgoing.forEach(item -> {

                    String key = item.getResourceId();
                    // An existing list is reused and appended to, so putIfAbsent only stores lists
                    // that were newly created.
                    List<String> ingoing = ingoingRecordMap.get(key) == null ? new ArrayList<>() : ingoingRecordMap.get(key);

                    ingoing.add(cell.getResourceId());
                    ingoingRecordMap.putIfAbsent(key, ingoing);
                });
            }
        });

        if (WfUtils.isEmptyForMap(ingoingRecordMap)) {
            return "";
        }

        // Walks upstream from the flow, one predecessor at a time. A cell whose stencil is in the
        // lists below ends the walk with its entity number, and any other cell is passed through.
        // For example, if flow F has the single predecessor G of an unlisted stencil, the loop
        // moves to G, and if G's single predecessor is a UserTask, that task's entityNumber is
        // returned.
        String lastResourceId = sequenceFlowCell.getResourceId();
        while (WfUtils.isNotEmpty(lastResourceId)) {
            List<String> ingoingResourceIds = ingoingRecordMap.get(lastResourceId);

            // No predecessor, or several (a merge point), makes the source ambiguous, so an empty
            // string is returned.
            if (WfUtils.isEmptyForCollection(ingoingResourceIds) || ingoingResourceIds.size() > 1) {
                return "";
            }
            String sourceResourceId = ingoingResourceIds.get(0);

            GraphCell sourceCell = getGraphCell(sourceResourceId);

            if (sourceCell == null) {
                return "";
            } else {
                String stencilId = sourceCell.getStencil().getId();
                Map<String, Object> properties = sourceCell.getProperties();

                // These stencils keep the entity number directly. AutoTask and BroadcastTask keep
                // an entity id that MetadataDao converts to a number.
                if ("UserTask".equals(stencilId) || "BillTask".equals(stencilId)
                        || "NotifyTask".equals(stencilId) || "WaitTask".equals(stencilId)
                        || "InclusiveGateway".equals(stencilId) || "CallActivity".equals(stencilId)
                        || "RPATask".equals(stencilId)) {
                    return (String) BpmnModelUtil.getProperty(properties, "entityNumber");
                } else if ("AutoTask".equals(stencilId)) {
                    String entityId = (String) BpmnModelUtil.getProperty(properties, "service.entityId");
                    return MetadataDao.getNumberById(entityId);
                } else if ("BroadcastTask".equals(stencilId)) {
                    String entityId = (String) BpmnModelUtil.getProperty(properties, "entityId");
                    return MetadataDao.getNumberById(entityId);
                }
            }

            // An unlisted stencil contributes no entity, so the search continues from that cell.
            lastResourceId = sourceResourceId;
        }

        return "";
    }

    /**
     * 获得用户任务、自动任务的目标实体编号
     *
     * @param targetCell 目标节点
     */
    private String getTargetEntityNumber(GraphCell targetCell) {
        // Only UserTask and AutoTask targets produce a number. Any other stencil, or a null cell,
        // yields an empty string and leaves the method combo with only automatch.
        if (targetCell != null) {
            String stencilId = targetCell.getStencil().getId();
            Map<String, Object> properties = targetCell.getProperties();
            if ("UserTask".equals(stencilId)) {

                return (String) BpmnModelUtil.getProperty(properties, "entityNumber");
            } else if ("AutoTask".equals(stencilId)) {
                String entityId = (String) BpmnModelUtil.getProperty(properties, "service.entityId");
                return MetadataDao.getNumberById(entityId);
            }
        }

        return "";
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // Stores each sub-form's result under the action id it was opened with. A null return is
        // ignored in most branches.
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();

        if ("condition".equals(actionId)) {// 更新连接线的条件规则属性
            updateConditionalRule(returnData);
        } else if (TASKCLOSERULE.equals(actionId)) {// 更新连接线的任务关闭规则属性
            updateTaskCloseRule(returnData);
        } else if ("openExpression".equals(actionId)){
            // The expression editor returns a map whose expression entry becomes the model value,
            // and a null map changes nothing.
            Map<String, Object> m = (Map<String, Object>)returnData;
            if(m != null){
                getModel().setValue(EXPRESSION,m.get(EXPRESSION));
            }
        } else if ("externalInterface".equals(actionId)) {
            updatePlugin(returnData);
        } else if (DRAWPARAMETER.equals(actionId)) {
            updateDrawParameter(returnData);

        } else if (TARGETBILLSFILTERCONFIG.equals(actionId)) {
            // A null return changes nothing and keeps the existing filter.
            if (returnData == null) {
                return;
            }
            // An empty string clears both the stored condition and the displayed text.
            if ("".equals(returnData)) {
                setProperty(TARGETBILLSFILTERCONDITION, null);
                getModel().setValue(TARGETBILLSFILTERCONFIG, null);
            } else if (returnData instanceof JSONObject) {
                setProperty(TARGETBILLSFILTERCONDITION, returnData);
                getModel().setValue(TARGETBILLSFILTERCONFIG, ((JSONObject) returnData).get(FILTERCONDITIONSHOWTEXT));
            }
        } else if(AGGREGATIONPLUGIN.equals(actionId)){//聚合插件标识
            if (returnData == null) {
                return;
            }
            // The raw JSON string is stored as the property before it is parsed, and only the
            // value field is placed in the model.
            setProperty("aggregationPlugin", returnData);
            JSONObject data = (JSONObject)JSONObject.parse((String)returnData);
            if(data == null){//插件数据已删除
            }else {
                Object val = data.get("value");
                // A String value is shown as is, and any other non-null value is converted by
                // ExternalInterfaceUtil.castObjectToJSON.
                if (val instanceof String) {
                    getModel().setValue(AGGREGATIONPLUGIN, val);
                } else if (val != null) {
                    getModel().setValue(AGGREGATIONPLUGIN, ExternalInterfaceUtil.castObjectToJSON
                            (val));
                }
            }

        }
    }

    /**
     * An empty string is turned into null, so clearing the form removes the stored parameter. A
     * null return leaves everything unchanged.
     */
    private void updateDrawParameter(Object returnData) {
        if (returnData != null) {
            if("".equals(returnData))
                returnData = null;
            setProperties(DRAWPARAMETER, returnData);
            getModel().setValue(PARAMETER,returnData);

        }
    }

    /**
     * Stores the plugin JSON string as returned, then shows its value field. A String value is
     * shown directly, and any other non-null value is converted first.
     */
    private void updatePlugin(Object returnData) {
        if(returnData != null){
            setProperty(PLUGIN, returnData);
            JSONObject data = (JSONObject)JSONObject.parse((String)returnData);
            if (data == null) {
                return;
            }
            Object val = data.get("value");
            if (val instanceof String) {
                getModel().setValue(PLUGIN, val);
            } else if (val != null) {
                getModel().setValue(PLUGIN, ExternalInterfaceUtil.castObjectToJSON
                        (val));
            }
        }

    }

    /**
     * 更新设计器连接线的任务关闭规则
     *
     * @param returnData 规则页面返回的数据
     */
    private void updateTaskCloseRule(Object returnData) {
        // An empty map clears the rule, and a non-empty map is stored whole with its showtext
        // localized for display. Any other return type, null included, is ignored.
        if (returnData instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) returnData;
            if (data.isEmpty()) {
                getModel().setValue(TASKCLOSERULE, null);
                setProperty(TASKCLOSERULE, null);
                return;
            }

            Object value = data.get(SHOWTEXT);
            String showText = DesignerPluginUtil.getLocaleValue(value);
            getModel().setValue(TASKCLOSERULE, showText);
            setProperty(TASKCLOSERULE, data);
        }
    }

    /**
     * 根据返回的Map数据更新设计器连接线的条件规则
     *
     * @param returnData 规则页面返回的数据
     */
    private void updateConditionalRule(Object returnData) {
        // Follows the same pattern as updateTaskCloseRule.
        if (returnData instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) returnData;
            if (data.isEmpty()) {
                getModel().setValue(CONDITIONALRULE, null);
                setProperty(CONDITIONALRULE, null);
                return;
            }

            Object value = data.get(SHOWTEXT);
            String showText = DesignerPluginUtil.getLocaleValue(value);
            getModel().setValue(CONDITIONALRULE, showText);
            setProperty(CONDITIONALRULE, data);

            // When the flow has no name yet, the rule's display text becomes the name, for example
            // a rule shown as "amount > 1000".
            if (WfUtils.isEmptyString(getModel().getValue("name"))) {
                setProperty("name", showText);
                getModel().setValue("name", showText);
            }
        }
    }

    @Override
    protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {

        // Routes property edits. Fields whose values come from sub-forms (the rules, plugins and
        // filter) are only cleared here when blanked, since their non-empty values are written by
        // closedCallBack.
        switch (propName) {
            case DEFAULTFLOW:
                defaultFlowChanged(propName, newValue, oldValue, rowIndex);
                break;
            case BILLCONV_MODE:
                changeConversionMode(propName, newValue);
                break;
            case CONDITIONALRULE:
                conditionalRuleChanged(newValue);
                break;
            case TARGETBILLRAGE:
                // Joins the selected base-data primary keys with commas and drops the trailing
                // comma. For example, rows with keys 101 and 205 give "101,205"; an empty or
                // non-collection value stores an empty string.
                if (newValue instanceof DynamicObjectCollection) {
                    DynamicObjectCollection tmp = (DynamicObjectCollection) newValue;
                    StringBuilder sb = new StringBuilder();
                    for (DynamicObject obj : tmp) {
                        obj = (DynamicObject) obj.get("fbasedataid");
                        sb.append(obj.getPkValue()).append(',');
                    }
                    if (sb.length() > 0) {
                        setProperty(TARGETBILLRAGE, sb.substring(0, sb.length() - 1));
                    } else
                        setProperty(TARGETBILLRAGE, "");
                } else
                    setProperty(TARGETBILLRAGE, "");
                break;
            case RELATIONTYPE:
                updateRelationTypeChange(propName, newValue);
                break;
            case TASKCLOSERULE:
                // Only a blank value is stored, which clears the rule; non-blank text comes from
                // the rule page.
                if (newValue == null || "".equals(newValue.toString().trim()))
                    setProperty(TASKCLOSERULE, null);
                break;
                //聚合单据，是否启用
            case ENABLEAGGREGATION:
                // The aggregation plugin section follows the checkbox, and the value is then
                // stored by the base class.
                getView().setVisible((Boolean)newValue,AGGREGATIONPLUGINFLEX);
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                break;
            case PLUGIN:
            case AGGREGATIONPLUGIN:
                // Non-empty plugin values are stored as full JSON by closedCallBack, so only
                // clearing is forwarded here.
                if (WfUtils.isEmptyString(newValue)) {
                    super.propertyChanged(propName, newValue, oldValue, rowIndex);
                }
                break;
            case TARGETBILLSFILTERCONFIG:
                // Clearing the text also removes the stored filter condition object.
                if (WfUtils.isEmptyString(newValue)) {
                    super.propertyChanged(propName, newValue, oldValue, rowIndex);
                    setProperty(TARGETBILLSFILTERCONDITION, null);
                }
                break;
            case AGGREGATIONTYPE:
                getView().setVisible(PLUGINAGGREGATE.equals(newValue),AGGREGATIONPLUGIN);
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                break;
            case PARAMETER:
                updateDrawParameter(newValue);
                break;
            case ENABLETARGETBILLSFILTER:
                getView().setVisible((Boolean) newValue, TARGETBILLSFILTERFLEX);
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                break;
            default:
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                break;
        }
    }

    /**
     * Switches the panels to match the chosen relation type and sets the enable property: TRUE for
     * findByPlugin and queryBotpTargetBills, FALSE for the others. The new relation type is stored
     * last.
     */
    private void updateRelationTypeChange(String propName, Object newValue) {

        // These first settings are overridden for botpTargetBills by the conversion-mode checks
        // below.
        getView().setVisible(!"sameWithPreNode".equals(newValue),DATAAGGREGATIONCTRPANEL);
        getView().setVisible(!"botpTargetBills".equals(newValue),TARGETBILLSFILTERPANEL);

        if ("botpTargetBills".equals(newValue)) {
            getView().setVisible(Boolean.TRUE, BILLCONV_PANEL);
            getView().setVisible(Boolean.FALSE, FLEXPLUGIN);
            getView().setVisible(Boolean.FALSE, EXPRESSIONPLAN);

            // Under BOTP conversion, the aggregation, filter, method and extra-operation fields
            // appear only in auto mode.
            boolean isauto = "auto".equals(getModel().getValue(BILLCONV_MODE) );
            getView().setVisible(isauto, DATAAGGREGATIONCTRPANEL);
            getView().setVisible(isauto, TARGETBILLSFILTERPANEL);
            getView().setVisible(isauto, BILLCONV_METHOD);
            getView().setVisible(isauto, AFTEROPERATION);

            // A method value of "0" is replaced by automatch.
            if ("0".equals(getModel().getValue(BILLCONV_METHOD))) {
                getModel().setValue(BILLCONV_METHOD, "automatch");
            }

            JSONObject properties = getCellProperties();
            // The relation type is not stored yet, so this reads the relation settings as they
            // were before the change. When they exist, initBillConverter resets the fields and
            // visibility from them; when they are null, the auto-mode visibility above stays.
            JSONObject billRelationInfo = (JSONObject) DesignerModelUtil.getProperty(properties, BILLRELATIONSHIPMODEL);
            initBillConverter(billRelationInfo);
            //根据转换模式设置绘图参数的隐藏可见
            getView().setVisible("manualdraw".equals(getModel().getValue(BILLCONV_MODE)),PARAMETER);
            setProperty(ENABLE, Boolean.FALSE);

        } else if ("findByPlugin".equals(newValue)) {
            getView().setVisible(Boolean.FALSE, BILLCONV_PANEL);
            getView().setVisible(Boolean.FALSE, EXPRESSIONPLAN);
            getView().setVisible(Boolean.TRUE, FLEXPLUGIN);
            getView().setVisible(Boolean.FALSE, GENERATETARGETFLEX);
            setProperty(ENABLE, Boolean.TRUE);

        } else if ("queryBotpTargetBills".equals(newValue)) {
            setProperty(ENABLE, Boolean.TRUE);
            getView().setVisible(Boolean.FALSE, BILLCONV_PANEL);
            getView().setVisible(Boolean.FALSE, FLEXPLUGIN);
            getView().setVisible(Boolean.FALSE, EXPRESSIONPLAN);
            getView().setVisible(Boolean.FALSE, GENERATETARGETFLEX);
        } else if ("findByExpression".equals(newValue)) {
            setProperty(ENABLE, Boolean.FALSE);
            getView().setVisible(Boolean.FALSE, BILLCONV_PANEL);
            getView().setVisible(Boolean.FALSE, FLEXPLUGIN);
            getView().setVisible(Boolean.TRUE, EXPRESSIONPLAN);
            getView().setVisible(Boolean.FALSE, GENERATETARGETFLEX);
        } else {
            setProperty(ENABLE, Boolean.FALSE);
            getView().setVisible(Boolean.FALSE, BILLCONV_PANEL);
            getView().setVisible(Boolean.FALSE, EXPRESSIONPLAN);
            getView().setVisible(Boolean.FALSE, FLEXPLUGIN);
            getView().setVisible(Boolean.FALSE, TARGETBILLSFILTERPANEL);
            getView().setVisible(Boolean.FALSE, GENERATETARGETFLEX);
        }
        // Stored only after the view has been updated.
        setProperty(propName, newValue);
    }


    /**
     * 编辑设计器连接线的单据转换模式时，入参是自动转换模式的话，就显示【单据转换方式】和【更多操作】选项，否则隐藏
     *
     * @param propName 属性名
     * @param newValue 新的转换模式
     */
    private void changeConversionMode(String propName, Object newValue) {

        // 单据生成模式为自动时，才显示【单据转换方式】和【更多操作】选项
        boolean isView = "auto".equals(newValue);
        // Requires a non-null newValue, since toString is called on it further down. Only auto
        // shows the method, the extra operations, the aggregation, filter and generate-target
        // panels.
        getView().setVisible(isView, BILLCONV_METHOD);
        getView().setVisible(isView, AFTEROPERATION);
        //通过BOTP转换服务生成目标单且选择了自动时才显示筛选目标数据配置
        getView().setVisible(isView, DATAAGGREGATIONCTRPANEL);
        getView().setVisible(isView, TARGETBILLSFILTERPANEL);
        getView().setVisible(isView, GENERATETARGETFLEX);

        if ("0".equals(getModel().getValue(BILLCONV_METHOD))) {
            getModel().setValue(BILLCONV_METHOD, "automatch");
        }
        //根据转换模式设置绘图参数的隐藏可见
        setVisiableParameter(newValue.toString());

        // The new mode is stored after the view is adjusted.
        setProperty(propName, newValue);
    }

    /**
     * 处理绑定事件里面，设计器连接线的条件规则值为null的情况
     *
     * @param newValue 新的条件规则值
     */
    private void conditionalRuleChanged(Object newValue) {
        // 属性变更
        if (newValue == null || "".equals(newValue.toString().trim())) {
            // Only a blank value clears the stored rule; a non-blank value is written by
            // updateConditionalRule.
            setProperty(CONDITIONALRULE, null);
        }
    }

    /**
     * Checking defaultflow clears and disables the condition rule, removes its property, and names
     * an unnamed flow with the localized "other" label. Unchecking only re-enables the field. In
     * both cases the flag itself is stored by the base class.
     */
    private void defaultFlowChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
        // 默认路径勾选时，设置条件规则为空，且不允许手动添加
        if ((Boolean) newValue) {
            getModel().setValue(CONDITIONALRULE, null);
            getView().setEnable(Boolean.FALSE, CONDITIONALRULE);
            deleteProperty(CONDITIONALRULE);

            // 设置连接线的默认名称为“其他”
            if (WfUtils.isEmptyString(getModel().getValue("name"))) {
                setProperty("name", ResManager.loadKDString("其他",
                        "WorkflowSequenceFlowConfigurePlugin_2", "bos-wf-formplugin"));
                getModel().setValue("name", ResManager.loadKDString("其他",
                        "WorkflowSequenceFlowConfigurePlugin_2", "bos-wf-formplugin"));
            }
        } else {
            getView().setEnable(Boolean.TRUE, CONDITIONALRULE);
        }

        super.propertyChanged(propName, newValue, oldValue, rowIndex);
    }

    @Override
    protected void updateCellNameForPage(String name, Object value) {
        // Only changes to name, conversion mode, conversion method or relation type redraw the
        // label. Changes to any other property do not reach the base method.
        if (BILLCONV_MODE.equals(name) || "name".equals(name) || BILLCONV_METHOD.equals(name) || RELATIONTYPE.equals(name)) {
            if (!"name".equals(name)) {
                // For the non-name keys the value passed in is the changed property, so the
                // current flow name is fetched instead.
                value = getModel().getValue("name");
            }
            // 更新连接线名称的显示
            String showValue = getFormatShowValue((String) value);
            super.updateCellNameForPage("name", showValue);
        }
    }

    /**
     * 合并显示节点选择、单据转换模式等UI属性
     *
     * @param value 连接线名称
     */
    private String getFormatShowValue(String value) {
        // Adds the conversion mode to the label only when the stored relation type is
        // botpTargetBills. An empty name shows the mode label alone, and any other mode or
        // relation type returns the name unchanged.
        JSONObject properties = getCellProperties();
        JSONObject billConvInfo = (JSONObject) DesignerModelUtil.getProperty(properties, BILLRELATIONSHIPMODEL);
        if (billConvInfo != null && "botpTargetBills".equals(billConvInfo.getString("relationType"))) {
            String conversionMode = (String) getModel().getValue(BILLCONV_MODE);
            if ("manualpush".equals(conversionMode)) {
                // 连接线名称属性值存在的情况下，拼接单据转换模式；不然，名称显示为单据转换模式选项
                if (WfUtils.isNotEmpty(value)) {
                    // For example, the name "Approve" in manualpush mode becomes "Approve", the
                    // escaped separator, then the manual push label.
                    value = String.format(FORMATSHOWVALUE, value, WFMultiLangConstants.getManualPush());
                } else {
                    value = WFMultiLangConstants.getManualPush();
                }
            }else if ("manualdraw".equals(conversionMode)) {
                // 连接线名称属性值存在的情况下，拼接单据转换模式；不然，名称显示为单据转换模式选项
                if (WfUtils.isNotEmpty(value)) {
                    value = String.format(FORMATSHOWVALUE, value, WFMultiLangConstants.getManualDraw());
                } else {
                    value = WFMultiLangConstants.getManualDraw();
                }
            }else if ("auto".equals(conversionMode)) {
                if (WfUtils.isNotEmpty(value)) {
                    value = String.format(FORMATSHOWVALUE, value, WFMultiLangConstants.getAutoConvert());
                } else {
                    value = WFMultiLangConstants.getAutoConvert();
                }
            }
        }
        return value;
    }


    /**
     * 初始化目标单获取方式选项
     */
    private void initRelationTypeCombo() {
        // Fills the relation-type combo from the target stencil. With no target, or no target
        // cell, it only logs a warning and the combo is left as it was.
        GraphItem target = getGraphCell().getTarget();
        if (target == null) {
            logger.warn("target is empty");
            return;
        }

        GraphCell targetCell = getGraphCell(target.getResourceId());
        if (targetCell == null) {
            logger.warn("targetCell is empty");
            return;
        }

        List<ComboItem> items = new ArrayList<>(2);
        ComboItem comboItem1 = new ComboItem();
        comboItem1.setValue("sameWithPreNode");
        comboItem1.setCaption(new LocaleString(ResManager.loadKDString("目标单与源单相同","WorkflowSequenceFlowConfigurePlugin_6","bos-wf-formplugin")));
        items.add(comboItem1);

        String stencilId = targetCell.getStencil().getId();
        // Call activities are not offered BOTP generation, so for them the list holds four options
        // instead of five.
        if (!"CallActivity".equalsIgnoreCase(stencilId)) {
            ComboItem comboItem2 = new ComboItem();
            comboItem2.setValue("botpTargetBills");
            comboItem2.setCaption(new LocaleString(ResManager.loadKDString("通过BOTP转换服务生成目标单","WorkflowSequenceFlowConfigurePlugin_7","bos-wf-formplugin")));
            items.add(comboItem2);
        }

        ComboItem comboItem3 = new ComboItem();
        comboItem3.setValue("queryBotpTargetBills");
        comboItem3.setCaption(new LocaleString(ResManager.loadKDString("通过自定义单据关系获取目标单","WorkflowSequenceFlowConfigurePlugin_8","bos-wf-formplugin")));
        items.add(comboItem3);

        ComboItem comboItem4 = new ComboItem();
        comboItem4.setValue("findByExpression");
        comboItem4.setCaption(new LocaleString(ResManager.loadKDString("通过表达式获取目标单","WorkflowSequenceFlowConfigurePlugin_9","bos-wf-formplugin")));
        items.add(comboItem4);

        ComboItem comboItem5 = new ComboItem();
        comboItem5.setValue("findByPlugin");
        comboItem5.setCaption(new LocaleString(ResManager.loadKDString("通过插件获取目标单","WorkflowSequenceFlowConfigurePlugin_10","bos-wf-formplugin")));
        items.add(comboItem5);

        ComboEdit combEditDown = (ComboEdit) getControl(RELATIONTYPE);
        combEditDown.setComboItems(items);

    }

}
