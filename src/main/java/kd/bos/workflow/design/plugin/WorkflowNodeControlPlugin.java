/*
 * Fills and reacts to the node-control tab of the workflow designer's property panel. When a node
 * loads, afterCreateNewData reads the node's JSON cell properties once and sets field values and
 * panel visibility for the skip condition, time limit, parallel fork/join, circulation, direct
 * to-do, signature and submit-remark sections. Clicks on the editable fields open modal pages with
 * an action id, and closedCallBack uses that id to route the returned data into the form model
 * and, through setProperty, into the node's properties. propertyChanged toggles dependent panels,
 * clears values that no longer apply, and passes most edits on to the parent plugin. The
 * time-control grid row being edited is kept in the page cache from openTimeControlOperationPage
 * until setTimeControlOperation reads it, so that callback depends on the page having been opened
 * first.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.lang.Lang;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.design.util.ConditionalRuleUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.design.util.ExpireOperationUtil;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.extitf.ExternalInterfaceUtil;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.rule.expression.property.ExpressionProperty;
import kd.bos.workflow.engine.rule.util.ExpressionPropUtils;

import org.apache.commons.lang.BooleanUtils;

/**
 * 节点控制页签
 *
 */
public class WorkflowNodeControlPlugin extends AbstractWorkflowConfigurePlugin {
    /**
     * Two kinds of keys are mixed below: camelCase keys read from the node's JSON properties, and
     * lower-case keys naming form fields. For example, ALLOW_SIGNATURE is read from
     * SignatureModel, while ALLOW_SIGNATURE_LOW is the switch on the form.
     */
    private static final String PROPERTY_ENTITY_NUMBER = "entityNumber";
    private static final String PROPERTY_EXPIRE_MODEL = "expireModel";
    private static final String PROPERTY_SKIP_CONDITION = "skipCondition";
    private static final String SKIPCONDITION = "skipcondition";
    private static final String EXPIREMODEL_PANEL = "expiremodel_panel";
    private static final String TIMECONTROLS_ID = "timecontrols_id";
    private static final String SV_TIMECONTROLS_OPERATION = "sv_timecontrols_operation";
    private static final String TIMECONTROLS_OPERATION = "timecontrols_operation";
    private static final String TIMECONTROLS = "timecontrols";
    /**
     * Page-cache key holding the focused timecontrols row index as a string.
     * openTimeControlOperationPage writes it, and setTimeControlOperation parses and then removes
     * it.
     */
    private static final String TIMECONTROLS_INDEX = "timecontrolsIndex";
    private static final String EXPIRETIME_EXPRESSION = "expiretime_expression";
    private static final String EXPIRETIME_PLUGIN = "expiretime_plugin";
    private static final String EXPIRETIME_FIXEDVALUE = "expiretime";
    private static final String TIMEUNIT = "timeunit";
    private static final String EXPIRETYPE = "expiretype";
    private static final String TIMECONTROLS_DURATION = "timecontrols_duration";
    private static final String TIMECONTROLS_CONTROLTYPE = "timecontrols_controltype";
    private static final String TIMECONTROLS_TIMETYPE = "timecontrols_timetype";
    private static final String EXPIREBTN = "expirebtn";
    /**
     * Key inside expireModel. Its value is either a fixed duration such as "3d", an expression
     * wrapped as ${...}, or the raw value of an external interface.
     */
    private static final String EXPIRETIME = "expireTime";
    private static final String EXPRESSIONTYPE = "expressionType";
    private static final String FORK = "fork";
    private static final String LEAVEWITHALLNOTJOIN = "leavewithallnotjoin";
    protected static final String JOIN = "join";
    private static final String OUTSET_PANEL = "outset_panel";
    private static final String INSET_PANEL = "inset_panel";
    private static final String LEAVEWHENALLMEET = "leavewhenallmeet";
    private static final String PASSTYPEPANEL = "passtypepanel";
    private static final String OUTSET = "outset";
    private static final String CIRCULATEWHENMATCH = "circulatewhenmatch";
    private static final String FP_CIRCULATESETTING = "fp_circulatesetting";
    private static final String CIRCULATE = "circulate";
    private static final String SHOWTEXT = "showtext";
    private static final String ALLOWSENDTODO = "allowsendtodo";
    private static final String ADVCONAP2 = "advconap2";
    private static final String SIGNATURE_FLEX = "signatureflex";
    private static final String FORCE_SIGNATURE_FLEX = "fp_forcesignature";
    public static final String ALLOW_SIGNATURE = "allowSignature";

    private static final String ALLOW_SIGNATURE_LOW = "allowsignature";
    public static final String FORCE_SIGNATURE = "forceSignature";
    private static final String FORCE_SIGNATURE_LOW = "forcesignature";
    private static final String SIGNATURE_MODEL = "SignatureModel";

    @Override
    public void initialize() {
        super.initialize();
        // These same three fields are also registered as click listeners, and their values come
        // from dialog callbacks rather than from typing.
        addExclusiveProperty(SKIPCONDITION,EXPIRETIME_EXPRESSION,EXPIRETIME_PLUGIN);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Each key listed here has its own case in click(); any other clicked control falls
        // through to super.click.
        this.addClickListeners(
            SKIPCONDITION, SV_TIMECONTROLS_OPERATION, CIRCULATE, EXPIRETIME_EXPRESSION, EXPIRETIME_PLUGIN);
    }

    /**
     * 初始化节点控制页签的控件状态
     *
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // The properties are read once and shared by every init step. initSkipCondition may
        // rewrite this object through setProperty before the later steps run.
        JSONObject properties = this.getCellProperties();
        //是否允许跳过，跳过条件
        this.initSkipCondition(properties);
        //时限管制
        this.initExpireControl(properties);
        //外出口并行设置
        this.initOutSetPanel(properties);
        //传阅设置
        this.initCirculateSetting(properties);
        //任务直接发送待办
        initAllowSendTodo(properties);
        // 让节点只能设置当前节点的提交是否可签章
        initSignature(properties);
        /*根据场景的不同，以及节点类型来进行一些调整*/
        initSubmitRemark(properties);
    }

    private void initSubmitRemark(JSONObject properties) {
        // The condition holds for every stencil except SSCImageUpload, SSCImageUploadNew and
        // BillTask. For example, SSCApprove takes this branch and keeps the submitremarkenabled
        // switch visible, while the three listed types also lose that switch below.
        if (!"SSCImageUpload".equals(stencilType) && !"SSCImageUploadNew".equals(stencilType)
                && !"BillTask".equals(stencilType)) {
            //只有图片中心，影像上传节点不受控制
            Object modelObj = DesignerModelUtil.getProperty(properties, "submitRemarkModel");
            boolean enabled = false;
            if (modelObj instanceof JSONObject) {
                JSONObject remarkJson = (JSONObject)modelObj;
                enabled = remarkJson.getBooleanValue("submitremarkenabled");
            }
            this.getView().setVisible(false, new String[] {"submitremarkrequired", "submitremark_flex"});
            return;
        }
        //富单据等场景，不显示
        this.getView().setVisible(false, new String[] {"submitremarkenabled", "submitremarkrequired", "submitremark_flex"});
    }

    private void initAllowSendTodo(JSONObject properties) {
        // Only a BillTask inside a BizFlowModel is forced. The JSON property and the form field
        // are both set to false and the advconap2 container is hidden, so this tab cannot turn the
        // option back on. Other nodes keep their stored value.
        if ("BizFlowModel".equals(modelType) && "BillTask".equals(stencilType)) {
            setProperty(properties, ALLOWSENDTODO, false);
            this.getView().setVisible(false, new String[] {ADVCONAP2});
            getModel().setValue(ALLOWSENDTODO, false);
        }
    }

    private void initSignature(JSONObject properties) {
        // 审批任务不显示提交可签章属性
        if (Objects.equals("SSCApprove", stencilType)) {
            this.getView().setVisible(Boolean.FALSE, new String[] {SIGNATURE_FLEX});
            return;
        }
        // If the node has no SignatureModel, the method returns here. Both switches stay at their
        // form defaults and the force-signature flex keeps its current visibility.
        JSONObject signatureModel = (JSONObject)DesignerModelUtil.getProperty(properties, SIGNATURE_MODEL);
        if (WfUtils.isNullObject(signatureModel)) {
            return;
        }
        Boolean allowSignature = signatureModel.getBoolean(ALLOW_SIGNATURE);
        // BooleanUtils.toBoolean maps null to false, so a SignatureModel without allowSignature
        // hides the force-signature flex just as an explicit false does.
        if (!BooleanUtils.toBoolean(allowSignature)) {
            this.getView().setVisible(Boolean.FALSE, new String[] {FORCE_SIGNATURE_FLEX});
            return;
        }
        this.getModel().setValue(ALLOW_SIGNATURE_LOW, Boolean.TRUE);
        Boolean forceSignature = signatureModel.getBoolean(FORCE_SIGNATURE);
        // forceSignature is applied only after allowSignature was found true. This matches the
        // rule kept by switchSignaturePanelState that force never stays on without allow.
        if (BooleanUtils.toBoolean(forceSignature)) {
            this.getModel().setValue(FORCE_SIGNATURE_LOW, Boolean.TRUE);
        }
    }

    private void initOutSetPanel(JSONObject properties) {
        Object enableOutSet = DesignerModelUtil.getProperty(properties, FORK);

        // WorkflowModel hides the leavewithallnotjoin option. Every other model type hides
        // leavewhenallmeet together with the insetcontainer.
        if ("WorkflowModel".equals(modelType)) {
            this.getView().setVisible(false, new String[] {LEAVEWITHALLNOTJOIN});
        } else {
            this.getView().setVisible(false, new String[] {LEAVEWHENALLMEET});
            this.getView().setVisible(false, new String[] {"insetcontainer"});
        }

        // fork is read as a Boolean, and a missing value counts as off. The pass-type panel shows
        // only when fork is on, outset is leavewhenallmeet and the model is WorkflowModel.
        // propertyChanged repeats this rule for the FORK and OUTSET cases.
        if (enableOutSet != null && (Boolean)enableOutSet) {
            this.getView().setVisible(Boolean.TRUE, new String[] {OUTSET_PANEL});
            Object outset = DesignerModelUtil.getProperty(properties, OUTSET);
            if ("leavewhenallmeet".equals(outset) && "WorkflowModel".equals(modelType)) {
                this.getView().setVisible(Boolean.TRUE, new String[] {PASSTYPEPANEL});
            } else {
                this.getView().setVisible(Boolean.FALSE, new String[] {PASSTYPEPANEL});
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] {OUTSET_PANEL});
        }

        // join follows the same null-means-off rule and only toggles the inset panel.
        Object enableInSet = DesignerModelUtil.getProperty(properties, JOIN);
        if (enableInSet != null && (Boolean)enableInSet) {
            this.getView().setVisible(Boolean.TRUE, new String[] {INSET_PANEL});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] {INSET_PANEL});
        }

    }

    private void initSkipCondition(JSONObject properties) {
        JSONObject skipCondition = (JSONObject)DesignerModelUtil.getProperty(properties, PROPERTY_SKIP_CONDITION);

        // A non-empty rule JSON is turned into display text. An empty JSON object counts the same
        // as a missing one.
        if (skipCondition != null && !(skipCondition.isEmpty())) {
            this.getModel().setValue(SKIPCONDITION, ConditionalRuleUtil.getShowText(skipCondition));
        } else {
            // 用于将控制单独拆成一个节点的属性，key是control.skipCondition，改成和其他节点一样的结构
            skipCondition = (JSONObject)DesignerModelUtil.getProperty(properties, "control.skipCondition");
            // Moving the value deletes control.skipCondition from the item and writes it under
            // skipCondition, so later reads find it at one key. The text field is not filled on
            // this pass.
            if (skipCondition != null) {
                this.deleteProperties(this.itemId, "control.skipCondition");
                this.setProperty(properties, PROPERTY_SKIP_CONDITION, skipCondition);
            }
        }
        // The mandatory check runs whichever branch was taken above, so a mandatory node never
        // allows editing the skip condition here.
        if (isMandatory(properties)) {
            this.getView().setEnable(Boolean.FALSE, new String[] {SKIPCONDITION});
        }
    }

    protected boolean isMandatory(JSONObject props) {
        // The path resolves to "controlIntensity.mandatory". Only an actual Boolean.TRUE counts,
        // so a null, a string "true" or any other type all give false.
        return Boolean.TRUE.equals(
            DesignerModelUtil.getProperty(props, String.format("%s.%s", "controlIntensity", "mandatory")));
    }

    private void initExpireControl(JSONObject properties) {
        JSONObject expireJson = (JSONObject)DesignerModelUtil.getProperty(properties, PROPERTY_EXPIRE_MODEL);
        // Without an expireModel the method returns early. The panel, the mode fields and the grid
        // keep their form defaults.
        if (expireJson == null) {
            return;
        }
        boolean expireBtn = expireJson.getBooleanValue("expirebtn");
        this.getView().setVisible(expireBtn, new String[] {EXPIREMODEL_PANEL});//控制页面是否显示时限管制panel
        String expireType = expireJson.getString("expireType");
        String expireTime = expireJson.getString(EXPIRETIME);// 固定时间或外部接口或表达式
        // The fixed form is one or more digits followed by one unit letter. For example, "15h"
        // gives index 2, unit "h" and value "15". The mode switch runs first because it clears the
        // expression and plugin fields before the fixed value is written.
        if (WfUtils.isNotEmpty(expireTime) && expireTime.matches("[0-9]+[dhm]")) {
            this.switchTimeControlMode("fixedValue");
            int index = expireTime.length() - 1;
            String unit = expireTime.substring(index);
            String value = expireTime.substring(0, index);
            this.getModel().setValue(TIMEUNIT, unit);// 固定时间才有时限管制的单位
            this.getModel().setValue(EXPIRETYPE, "fixedValue");
            this.getModel().setValue(EXPIRETIME_FIXEDVALUE, value);
        }

        else {

            // Anything that does not match the fixed pattern is shown according to expireType. A
            // null or unknown type hides and clears nothing and only re-shows the time unit.
            this.switchTimeControlMode(expireType);// 显示时限类型及类型相关的文本内容
            if ("expression".equals(expireType)) {
                this.getModel().setValue(EXPIRETIME_EXPRESSION, expireTime);//表达式
                String expressionType = expireJson.getString(EXPRESSIONTYPE);// 表达式类型
                // 日期表达式不允许修改时间单位
                if (WfUtils.isNotEmpty(expireTime)
                    && ExpressionPropUtils.isExpressionDateType(expressionType)) {
                    this.getView().setVisible(Boolean.FALSE, new String[] {TIMEUNIT});
                }

            } else if ("plugin".equals(expireType)) {
                this.getModel().setValue(EXPIRETIME_PLUGIN, ExternalInterfaceUtil.getFormattedShowValue(expireTime));//外部接口
            } else if ("".equals(expireType)) {
                // An empty expireType was already switched to expression mode above; here the
                // expression field is also cleared.
                this.getModel().setValue(EXPIRETIME_EXPRESSION, null); //当expireType没有值的时候，则返回''
            }
        }
        // The JSON array index i is used directly as the grid row index. Rows whose controltype is
        // onDuration get their duration and time-type cells disabled, matching what
        // timeControlTypeChanged does on edit.
        Object timeControls = expireJson.get("timeControls");
        if (timeControls instanceof JSONArray) {
            JSONArray ja = (JSONArray)timeControls;
            for (int i = 0; i < ja.size(); i++) {
                JSONObject o = (JSONObject)ja.get(i);
                String controltype = (String)o.get("controltype");

                if (WfUtils.isNotEmpty(controltype) && controltype.equals("onDuration")) {
                    this.getView().setEnable(false, i, new String[] {TIMECONTROLS_DURATION});
                    this.getView().setEnable(false, i, new String[] {TIMECONTROLS_TIMETYPE});
                }
            }
        }

    }

    private void initCirculateSetting(JSONObject properties) {
        // The flag can be null when circulateModel is absent. It is passed straight to both the
        // field value and the panel visibility.
        Boolean circulateWhenMatch = (Boolean)DesignerModelUtil.getProperty(properties, "circulateModel.circulateWhenMatch");
        this.getModel().setValue(CIRCULATEWHENMATCH, circulateWhenMatch);
        this.getView().setVisible(circulateWhenMatch, new String[] {FP_CIRCULATESETTING});
        Object circulateObject = DesignerModelUtil.getProperty(properties, "circulateModel.circulate");
        if (!WfUtils.isEmptyString(circulateObject)) {
            JSONObject circulate = (JSONObject)circulateObject;
            // showtext is a JSON object keyed by language. The current Lang code picks the label
            // shown in the circulate field.
            this.getModel().setValue(CIRCULATE, ((JSONObject)circulate.get(SHOWTEXT)).get(Lang.get().toString()));
        }
    }

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control)evt.getSource();
        JSONObject properties = this.getCellProperties();
        String key = ctrl.getKey();
        switch (key) {
            case SKIPCONDITION:
                // The IDE page's isDefaultScheme and schemeId are copied into this view's show
                // parameters before the rule page opens. openCirculateSettingPage passes the same
                // two values.
                this.getView().getFormShowParameter().setCustomParam("isDefaultScheme", this.getIdeViewPageCacheData("isDefaultScheme"));
                this.getView().getFormShowParameter().setCustomParam("schemeId", this.getIdeViewPageCacheData("schemeId"));
                // The chosen rule comes back through closedCallBack under the SKIPCONDITION action
                // id and is stored by setCloseSkipCondition.
                DesignerPluginUtil.openConditionalRule(getView(), this, getCellProperties(), getModelJsonString(),
                    itemId, ConditionalRuleType.skip, PROPERTY_SKIP_CONDITION, SKIPCONDITION);
                break;
            case SV_TIMECONTROLS_OPERATION:
                openTimeControlOperationPage();
                break;
            case CIRCULATE:
                openCirculateSettingPage();
                break;
            case EXPIRETIME_PLUGIN:
                showPageForExpiretime(properties, this.getModelJsonString());
                break;
            case EXPIRETIME_EXPRESSION:
                showPageForExpression(properties, this.getModelJsonString());
                break;
            default:
                super.click(evt);
                break;
        }
    }

    private void showPageForExpression(JSONObject properties, String modelJson) {
        String entityNumber = properties.getString("entityNumber");
        String errorInfo = WFMultiLangConstants.getNodeBillNotNull();

        // For BillTask the expression is built on the linked source bill instead of the node's own
        // entity, and a matching error text is used.
        if ("BillTask".equals(stencilType)) {
            entityNumber = properties.getString("sourceEntityNumber");// 用关联的业务单据
            errorInfo = WFMultiLangConstants.getBillTaskSourceBillNotNull();
        }

        // Without an entity number the user only gets a tip and no dialog opens.
        if (WfUtils.isEmpty(entityNumber)) {
            this.getView().showTipNotification(errorInfo);
            return;
        }
        Map<String, Object> content = new HashMap<>();
        content.put("bpmnModel", modelJson);
        content.put("entityNumber", entityNumber);
        content.put("ruleType", ConditionalRuleType.skip);
        content.put("fromSubjectModelAndApp", "fromSubjectModelAndApp");

        FormShowParameter parameter = new FormShowParameter();
        // The "expression" action id routes the result to setExpiretime.
        parameter.setCloseCallBack(new CloseCallBack(this, "expression"));
        parameter.setFormId("wf_valueexpression");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParams(content);
        // 主表，子表的数字，日期属性
        parameter.setCustomParam("filter", String.format("%1$s,%2$s", "number", "date"));
        PluginUtil.addShowDateFormatFunc(parameter);
        // 回显
        JSONObject expireModel = (JSONObject)properties.get(PROPERTY_EXPIRE_MODEL);
        Object expireTime = expireModel.get(EXPIRETIME);
        if (expireTime != null) {
            String expireTimeStr = expireTime.toString();
            // This reverses the ${...} wrapping done by setExpiretime, so "${bill.date}" is
            // prefilled as "bill.date". Every $, { and } in the string is removed, not only the
            // outer ones.
            String value = expireTimeStr.replace("$", "").replace("{", "").replace("}", "");
            parameter.setCustomParam("expression", value);
        }

        this.showForm(parameter);

    }

    private void showPageForExpiretime(JSONObject properties, String modelJson) {
        try {
            // The interface types offered are the class and script kinds. The current expireTime
            // is passed so the dialog opens on the existing choice.
            String types = ExternalInterfaceUtil.getTypes(new String[] {"class", "script"});

            JSONObject expireJson = (JSONObject)DesignerModelUtil.getProperty(properties, PROPERTY_EXPIRE_MODEL);
            String value = (String)DesignerModelUtil.getProperty(expireJson, EXPIRETIME);// 初始化外部接口值
            DesignerPluginUtil.openExternalInterface(this.getView(), this, types, properties.getString("entityId"),
                value, EXPIRETIME);
        } catch (Exception e) {
            log.error(String.format("初始外部接口相关信息出错--模型转换出错！ %s %s", e.getMessage(),
                WfUtils.getExceptionStacktrace(e)));
        }

    }

    /**
     * 打开时控操作对话页面
     */
    public void openTimeControlOperationPage() {
        JSONObject properties = this.getCellProperties();
        AbstractGrid grid = this.getView().getControl(TIMECONTROLS);
        // The dialog edits the row that has focus in the timecontrols grid.
        int rowIndex = grid.getEntryState().getFocusRow();
        Object o = this.getModel().getValue(TIMECONTROLS_OPERATION, rowIndex);
        String controlType = (String)this.getModel().getValue(TIMECONTROLS_CONTROLTYPE, rowIndex);
        // A control type must be chosen first, because getExpireOperation and the dialog both
        // depend on it. The tip shows for 3000 ms.
        if (WfUtils.isEmpty(controlType)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请选择控制类型。", "WorkflowNodeControlPlugin_1", "bos-wf-formplugin", new Object[0]), 3000);
            return;
        }
        // The row index is cached because the close callback gets only the return data.
        // setTimeControlOperation uses it to write back into the same row.
        this.getPageCache().put(TIMECONTROLS_INDEX, rowIndex + "");

        Object decisionOptions = DesignerModelUtil.getProperty(properties, "decisionOptions");
        Object entityNumber = DesignerModelUtil.getProperty(properties, PROPERTY_ENTITY_NUMBER);
        Map<String, Object> params = new HashMap<>();
        // The entity comes from the node's service.entityId. If that is empty, it falls back to
        // the process's entraBillId.
        String entityId = (String)BpmnModelUtil.getProperty(properties, "service.entityId");
        if (WfUtils.isEmpty(entityId)) {
            JSONObject processProps = this.getProcessProperties();
            entityId = (String)processProps.get("entraBillId");
        }
        params.put("entityId", entityId);
        params.put("modelJson", this.getModelJsonString());
        if ("BillTask".equals(stencilType)) {
            // 单据任务节点，时控对话框中单据默认取流程发起方式关联单据
            entityNumber = DesignerModelUtil.getProperty(properties, "sourceEntityNumber");
            // 单据任务节点上隐藏操作代理字段
            params.put("hideAutoAudit", Boolean.TRUE);
        }
        params.put("model_type", this.getModelType());
        params.put(PROPERTY_ENTITY_NUMBER, entityNumber);
        params.put("decisionOptions", decisionOptions);
        params.put("controlType", controlType);
        // 拿到的参数还要再解析
        params.put("params", ExpireOperationUtil.getExpireOperation(o, stencilType, controlType));
        params.put("itemId", itemId);
        // The action id SV_TIMECONTROLS_OPERATION routes the result to setTimeControlOperation.
        this.showForm(SV_TIMECONTROLS_OPERATION, "wf_expireoperation_edit", params);
    }

    private void openCirculateSettingPage() {
        JSONObject properties = this.getCellProperties();
        Object entityNumber = DesignerModelUtil.getProperty(properties, PROPERTY_ENTITY_NUMBER);
        Map<String, Object> params = new HashMap<>();
        params.put("modelJson", this.getModelJsonString());
        // The whole cell properties object is passed along with the ids. needSourceElement is
        // always true for this page.
        params.put("properties", properties);
        params.put("itemId", itemId);
        params.put(PROPERTY_ENTITY_NUMBER, entityNumber);
        params.put("stencilType", stencilType);
        params.put("isDefaultScheme", this.getIdeViewPageCacheData("isDefaultScheme"));
        params.put("schemeId", this.getIdeViewPageCacheData("schemeId"));
        params.put("needSourceElement", Boolean.TRUE);
        this.showForm(CIRCULATE, "wf_circulatesetting", params);
    }

    @Override
    protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
        // The cases for skip condition, circulate, expirebtn, the two expire-time fields and
        // circulatewhenmatch do not call super. Their values reach the node only through
        // setProperty in this class or through dialog callbacks.
        switch (propName) {
            case SKIPCONDITION:
                skipConditionChanged(newValue);
                break;
            case CIRCULATE:
                circulateChanged(newValue);
                break;
            case EXPIREBTN:
                switchExpirePanelState(newValue);
                break;
            case EXPIRETIME_EXPRESSION:
            case EXPIRETIME_PLUGIN:
                expireTimeChanged(newValue);
                break;
            case TIMECONTROLS_CONTROLTYPE:
                timeControlTypeChanged(propName, newValue, oldValue, rowIndex);
                break;
            // 外出口并行
            case FORK:
                // newValue is cast to Boolean and used directly as the outset panel visibility.
                this.getView().setVisible((Boolean)newValue, new String[] {OUTSET_PANEL});
                // 切换时需要判断：工作流中是leavewhenallmeet时显示passtype，其它不显示
                if ((Boolean)newValue) {
                    String value = (String)this.getModel().getValue(OUTSET);
                    if ("leavewhenallmeet".equals(value) && "WorkflowModel".equals(modelType)) {
                        this.getView().setVisible(Boolean.TRUE, new String[] {PASSTYPEPANEL});
                    } else {
                        this.getView().setVisible(Boolean.FALSE, new String[] {PASSTYPEPANEL});
                    }
                }

                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                break;
            // 内入口并行
            case JOIN:
                this.getView().setVisible((Boolean)newValue, new String[] {INSET_PANEL});

                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                break;
            // 外出口并行的选择项
            case OUTSET:
                String val = (String)this.getModel().getValue(OUTSET);
                if ("leavewhenallmeet".equals(val) && "WorkflowModel".equals(modelType)) {
                    this.getView().setVisible(Boolean.TRUE, new String[] {PASSTYPEPANEL});
                } else {
                    this.getView().setVisible(Boolean.FALSE, new String[] {PASSTYPEPANEL});
                }
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                break;
            case CIRCULATEWHENMATCH:
                switchCirculatePanelState(newValue);
                break;
            case EXPIRETYPE:
                // Switching the type clears the other two expire-time fields before the new type
                // is passed to super.
                switchTimeControlMode(newValue);
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                break;
            case SV_TIMECONTROLS_OPERATION:
                // super runs first. If the operation label was cleared, the hidden operation JSON
                // of the same row is also nulled and passed to super, so no stored operation is
                // left without its label.
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                // 时控操作映射为空时,clear掉原有值
                if (WfUtils.isEmpty((String)newValue)) {
                    this.getModel().setValue(TIMECONTROLS_OPERATION, null, rowIndex);
                    super.propertyChanged(TIMECONTROLS_OPERATION, null, oldValue, rowIndex);
                }
                break;
            case ALLOW_SIGNATURE_LOW:
                switchSignaturePanelState(propName, newValue, oldValue, rowIndex);
                break;
            case "submitremarkenabled":
                //显示提交备注
                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                // Whatever value the switch takes, the required flag and its flex stay hidden, as
                // they do after initSubmitRemark.
                this.getView().setVisible(false, new String[] {"submitremarkrequired", "submitremark_flex"});
                break;
            default:

                super.propertyChanged(propName, newValue, oldValue, rowIndex);
                break;
        }
    }

    private void circulateChanged(Object newValue) {
        // Only blank or whitespace-only text is acted on, and it clears the stored circulate
        // setting. A real value is stored by setCloseBackForCirculate when the dialog closes.
        if (newValue == null || "".equals(newValue.toString().trim())) {
            setProperty("circulate", null);
        }
    }

    private void expireTimeChanged(Object newValue) {
        // Only clearing the field matters here. The expression and interface values are stored by
        // the dialog callbacks. Both expireTime and expressionType are removed, and the unit a
        // date expression may have hidden is shown again.
        if (WfUtils.isEmptyString(newValue)) {
            setProperty(EXPIRETIME, newValue);
            setProperty(EXPRESSIONTYPE, newValue);
            this.getView().setVisible(Boolean.TRUE, new String[] {TIMEUNIT});// 清空表达式或外部接口时要显示时间单位
        }
    }

    private void switchTimeControlMode(Object newValue) {
        // Each mode shows its own field, hides the other two and clears their model values, so at
        // most one of the fixed, expression and plugin fields holds a value.
        if ("plugin".equals(newValue)) {
            this.getView().setVisible(Boolean.FALSE, new String[] {EXPIRETIME_EXPRESSION, EXPIRETIME_FIXEDVALUE});
            this.getView().setVisible(Boolean.TRUE, new String[] {EXPIRETIME_PLUGIN});
            // 值清空
            this.getModel().setValue(EXPIRETIME_FIXEDVALUE, null);
            this.getModel().setValue(EXPIRETIME_EXPRESSION, null);
        } else if ("expression".equals(newValue) || "".equals(newValue)) {
            this.getView().setVisible(Boolean.FALSE, new String[] {EXPIRETIME_PLUGIN, EXPIRETIME_FIXEDVALUE});
            this.getView().setVisible(Boolean.TRUE, new String[] {EXPIRETIME_EXPRESSION});
            // 值清空
            this.getModel().setValue(EXPIRETIME_FIXEDVALUE, null);
            this.getModel().setValue(EXPIRETIME_PLUGIN, null);
        } else if ("fixedValue".equals(newValue)) {
            this.getView().setVisible(Boolean.FALSE, new String[] {EXPIRETIME_PLUGIN, EXPIRETIME_EXPRESSION});
            this.getView().setVisible(Boolean.TRUE, new String[] {EXPIRETIME_FIXEDVALUE});
            // 值清空
            this.getModel().setValue(EXPIRETIME_EXPRESSION, null);
            this.getModel().setValue(EXPIRETIME_PLUGIN, null);
        }
        // This runs for every input, including null. Callers that need the unit hidden for a date
        // expression hide it after calling this method, as initExpireControl does.
        this.getView().setVisible(Boolean.TRUE, new String[] {TIMEUNIT});

    }

    private void skipConditionChanged(Object newValue) {
        // Same rule as circulateChanged: only a blank value is acted on, and it removes the stored
        // skip condition.
        if (newValue == null || "".equals(newValue.toString().trim())) {
            setProperty("skipcondition", null);
        }
    }

    private void switchExpirePanelState(Object newValue) {
        // The switch value is used both as the panel visibility and as the stored expirebtn
        // property.
        this.getView().setVisible((Boolean)newValue, new String[] {EXPIREMODEL_PANEL});
        setProperty(EXPIREBTN, newValue);
    }

    private void timeControlTypeChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
        Object expireControlType = this.getModel().getValue(TIMECONTROLS_CONTROLTYPE, rowIndex);
        // The value is read back from the model row rather than taken from newValue. onDuration
        // clears the duration and locks both the duration and time-type cells, and any other type
        // unlocks them.
        if (!(WfUtils.isEmptyString(expireControlType)) && "onDuration".equals(expireControlType)) {
            this.getModel().setValue(TIMECONTROLS_DURATION, null, rowIndex);
            // 节点上选择到时时，时间间隔与单元设置为不可编辑，且置空
            this.getView().setEnable(false, rowIndex, new String[] {TIMECONTROLS_DURATION});
            this.getView().setEnable(false, rowIndex, new String[] {TIMECONTROLS_TIMETYPE});
        } else {
            this.getView().setEnable(true, rowIndex, new String[] {TIMECONTROLS_DURATION});
            this.getView().setEnable(true, rowIndex, new String[] {TIMECONTROLS_TIMETYPE});
        }
        // 发送类型发生变化时需要同时清空之前配置的时控操作
        Object val = this.getModel().getValue(SV_TIMECONTROLS_OPERATION, rowIndex);
        // Only an operation whose display name contains the localized "send" text is cleared. Both
        // its label and its hidden JSON are set to an empty string; other operations are kept.
        if (WfUtils.isNotEmptyString(val) && val.toString()
            .contains(ResManager.loadKDString("发送", "WorkflowNodeControlPlugin_2", "bos-wf-formplugin", new Object[0]))) {
            this.getModel().setValue(SV_TIMECONTROLS_OPERATION, "", rowIndex);
            this.getModel().setValue(TIMECONTROLS_OPERATION, "", rowIndex);
        }
        super.propertyChanged(propName, newValue, oldValue, rowIndex);
    }

    private void switchCirculatePanelState(Object newValue) {
        this.getView().setVisible((Boolean)newValue, new String[] {FP_CIRCULATESETTING});
        setProperty(CIRCULATEWHENMATCH, newValue);
    }

    /*签章开关值改变时，提交强制签名值也要跟着改变*/
    private void switchSignaturePanelState(String propName, Object newValue, Object oldValue, int rowIndex) {
        // Only Boolean.TRUE counts as allowed, so null hides the force-signature flex.
        boolean isAllowSignature = Objects.equals(Boolean.TRUE, newValue);
        this.getView().setVisible(isAllowSignature, new String[] {FORCE_SIGNATURE_FLEX});
        Object forceSignature = this.getModel().getValue(FORCE_SIGNATURE_LOW);
        boolean isForceSignature = Objects.equals(Boolean.TRUE, forceSignature);

        // 强制签名必须以提交可签章为基础
        if (!isAllowSignature && isForceSignature) {
            setProperty(FORCE_SIGNATURE, Boolean.FALSE);
            this.getModel().setValue(FORCE_SIGNATURE_LOW, Boolean.FALSE);
        }
        super.propertyChanged(propName, newValue, oldValue, rowIndex);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        Object returnData = evt.getReturnData();
        // When a dialog returns no data, nothing is changed, whatever the action id.
        if (returnData == null) {
            return;
        }

        String actionId = evt.getActionId();
        switch (actionId) {
            case SKIPCONDITION:
                setCloseSkipCondition((Map<String, Object>)returnData);
                break;
            case SV_TIMECONTROLS_OPERATION:
                setTimeControlOperation(returnData);
                break;
            case CIRCULATE:
                setCloseBackForCirculate(returnData);
                break;
            // This action id carries the external interface chosen for the expire time, returned
            // as a string.
            case "externalInterface":
                setCloseDataForexpireTimePlugin(returnData);
                break;
            case "expression":
                setExpiretime((Map)returnData);
                break;
            default:
                super.closedCallBack(evt);
                break;
        }
    }

    /**
     * 设置时限管制的值
     *
     */
    private void setExpiretime(Map<String, Object> m) {

        // Both the expression and its prop description must be present, otherwise nothing is
        // stored. For example, expression "bill.amount" is saved as "${bill.amount}".
        if (m != null && !(WfUtils.isNullObject(m.get("expression"))) && WfUtils.isNotEmptyString(m.get("prop"))) {
            String expression = "${" + m.get("expression") + "}";
            this.getModel().setValue(EXPIRETIME_EXPRESSION, expression);
            setProperty(EXPIRETIME, expression);
            // 记录表达式的类型
            ExpressionProperty prop =
                SerializationUtils.fromJsonString(String.valueOf(m.get("prop")), ExpressionProperty.class);
            // The control type is saved as expressionType, so initExpireControl can reapply the
            // unit visibility when the node is loaded again.
            String expressionType = prop.getControlType();
            setProperty(EXPRESSIONTYPE, expressionType);
            // 日期表达式不允许修改时间单位
            if (ExpressionPropUtils.isExpressionDateType(expressionType)) {
                this.getView().setVisible(Boolean.FALSE, new String[] {TIMEUNIT});
            }
            // 字符、数字表达式，允许修改时间单位
            else {
                this.getView().setVisible(Boolean.TRUE, new String[] {TIMEUNIT});
            }
        }
    }

    /**
     * 设置外部接口选择后的值，用于closedCallBack
     *
     */
    private void setCloseDataForexpireTimePlugin(Object returnData) {
        if (returnData != null) {
            // The raw returned string is what gets stored. The field shows only its formatted
            // display form.
            this.getModel().setValue(EXPIRETIME_PLUGIN, ExternalInterfaceUtil.getFormattedShowValue((String)returnData));
            setProperty(EXPIRETIME, returnData);
        }

    }

    /**
     * 设置时控操作对话框选择后的值，用于closedCallBack
     *
     */
    private void setTimeControlOperation(Object returnData) {
        if (returnData instanceof Map) {
            Map<String, Object> m = (Map)returnData;
            // The row comes from the index cached when the dialog opened. It is removed right away
            // so the value is used only once.
            int focus = Integer.parseInt(this.getPageCache().get(TIMECONTROLS_INDEX));
            this.getPageCache().remove(TIMECONTROLS_INDEX);
            // 值需要序列化，并初始化显示操作时需要name
            this.getModel().setValue(TIMECONTROLS_OPERATION, SerializationUtils.toJsonString(m), focus);
            this.getModel().setValue(SV_TIMECONTROLS_OPERATION, m.get("name"), focus);

        }

    }

    /**
     * 设置关闭选择传阅设置对话框后的数据
     *
     */
    private void setCloseBackForCirculate(Object returnData) {
        if (returnData instanceof Map) {
            Map<String, Object> circulateData = (Map)returnData;
            // The visible field shows the label for the current locale, while the whole returned
            // map is stored as the circulate property.
            this.getModel().setValue(CIRCULATE, DesignerPluginUtil.getLocaleValue(circulateData.get(SHOWTEXT)));
            setProperty(CIRCULATE, circulateData);
        }
    }

    /**
     * 记录属性时取出实际值
     *
     */
    @Override
    protected Object getEntryFieldShowValue(String property, Object value) {
        // For an operation entry, only the map's name is recorded as the display value.
        if ("operation".equals(property) && value instanceof Map) {
            Map<String, Object> m = (Map)value;
            return m.get("name");
        }
        return super.getEntryFieldShowValue(property, value);
    }

    /**
     * 页面回显时转换序列化值为实际值
     *
     */
    @Override
    protected Object getGridCellVal(String name, DynamicObject dynObj) {
        // A non-empty JSON string in the hidden operation field is parsed back into a Map for
        // display. Null or empty values go to super.
        if (TIMECONTROLS_OPERATION.equals(name) && dynObj.get(name) != null
            && WfUtils.isNotEmpty(dynObj.get(name).toString())) {
            Map<String, Object> m = SerializationUtils.fromJsonString(dynObj.get(name).toString(), Map.class);
            return m;
        }
        return super.getGridCellVal(name, dynObj);
    }

    /**
     * 设置跳过条件
     *
     */
    private void setCloseSkipCondition(Map<String, Object> evtData) {
        // An empty map clears both the field and the stored skip condition. Any other map is
        // stored whole, with its localized showtext as the display.
        if (evtData.isEmpty()) {
            this.getModel().setValue(SKIPCONDITION, null);
            setProperty(SKIPCONDITION, null);
            return;
        }

        this.getModel().setValue(SKIPCONDITION, DesignerPluginUtil.getLocaleValue(evtData.get(SHOWTEXT)));
        setProperty(SKIPCONDITION, evtData);
    }
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // A new row in the timecontrols grid gets an element id from BpmnDiffUtil before the
        // parent handles the event. Only the first of the added row entities is set.
        if (TIMECONTROLS.equals(e.getEntryProp().getName())) {
            RowDataEntity data = e.getRowDataEntities()[0];
            data.getDataEntity().set(TIMECONTROLS_ID, BpmnDiffUtil.getListElementId("timeControls"));
        }
        super.afterAddRow(e);
    }
}
