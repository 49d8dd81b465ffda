/*
 * Static helpers that workflow designer form plugins use to build and open platform forms and to
 * produce display text. Most of the methods that open a form start from getFormShowParameter,
 * which creates a modal FormShowParameter whose close callback returns to the calling plugin under
 * an action id. The caller then adds custom params, calls IFormView.showForm and returns the page
 * id, so the plugin can match the later close callback to this form. External interface pickers
 * also receive trigger-specific tip texts from insertTipsMessage. Other helpers locate plugins on
 * a view, build combo items for plugin execution timing, format locale values and operation and
 * parameter lists, cache user names and fetch task transfer logs.
 */
package kd.bos.workflow.design.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.config.WorkflowNetworkConfigProperties;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.workflow.design.plugin.AbstractWorkflowConfigurePlugin;
import kd.bos.workflow.design.plugin.ISupportDesignerModelChange;
import kd.bos.workflow.engine.TaskService;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.impl.flowchart.TaskHandleRecordsHelper;
import kd.bos.workflow.engine.impl.persistence.entity.history.HistoricTaskInstanceEntity;
import kd.bos.workflow.engine.impl.persistence.entity.task.TaskHandleLogEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.rule.util.ExpressionPropUtils;
import kd.bos.workflow.service.WorkflowService;

public class DesignerPluginUtil {

    /**
     * Private, so the class is used only through its static methods.
     */
    private DesignerPluginUtil() {
    }

    /**
     * Shared logger for parse failures in getOperationShowValue and for debug notes from
     * getUserName and getTransferRecordsData.
     */
    private static final Log log = LogFactory.getLog(DesignerPluginUtil.class);

    /**
     * 获取属性配置配置页面的主插件。
     */
    public static AbstractWorkflowConfigurePlugin getConfigureViewPlugin(IFormView configureView) {
        // Returns the first plugin in the proxy's list order that extends
        // AbstractWorkflowConfigurePlugin, or null when no plugin matches.
        FormViewPluginProxy proxy = configureView.getService(FormViewPluginProxy.class);
        List<IFormPlugin> plugins = proxy.getPlugIns();

        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractWorkflowConfigurePlugin) {
                return (AbstractWorkflowConfigurePlugin)plugin;
            }
        }
        return null;
    }

    /**
     * 打开条件配置页面
     *
     * @param view     表单视图
     * @param plugin   父级控件插件
     * @param actionId 触发打开表单的插件方法(如信息框的关闭回调，需要知道是哪个回调)
     * @return pageId 表单唯一id
     */
    public static String openConditionalRule(IFormView view, IFormPlugin plugin, JSONObject properties, String modelJson,
                                             String itemId, ConditionalRuleType type, String property, String actionId) {
        // The stored rule is read as a JSONObject and serialised again, so a missing property is
        // passed on as a null conditionValue.
        JSONObject conditionRule = (JSONObject)DesignerModelUtil.getProperty(properties, property);
        String conditionValue = conditionRule != null ? conditionRule.toJSONString() : null;
        return openConditionalRule(type, view, plugin, conditionValue, modelJson, itemId, property, actionId);
    }

    /**
     * 打开条件配置页面
     *
     * @param type           条件类型
     * @param view           表单视图
     * @param plugin         父级控件插件
     * @param conditionValue 规则值
     * @return pageId 表单唯一id
     */
    public static String openConditionalRule(ConditionalRuleType type, IFormView view, IFormPlugin plugin,
                                             String conditionValue, String modelJson, String itemId, String property, String actionId) {
        // Construction is delegated to getConditionalRuleParameter, which is public and can also
        // be called without showing; here the result is shown at once and its page id returned.
        FormShowParameter parameter =
            getConditionalRuleParameter(type, view, plugin, conditionValue, modelJson, itemId, property, actionId);
        view.showForm(parameter);
        return parameter.getPageId();
    }

    public static FormShowParameter getConditionalRuleParameter(ConditionalRuleType type, IFormView view,
                                                                IFormPlugin plugin, String conditionValue, String modelJson, String itemId, String property,
                                                                String actionId) {
        // The rule type is passed as its enum name string, both in the context map and to look up
        // the caption through ConditionalRuleType.getTypeName.
        String typeStr = type.toString();

        Map<String, Object> context = new HashMap<>();
        context.put("type", typeStr);
        context.put("model", modelJson);
        // A processStartUp rule always gets an empty string as its property, whatever the caller
        // passed; every other type gets the property name unchanged.
        context.put("property", ConditionalRuleType.processStartUp == type ? "" : property);

        // The node id is nested one level down under nodeProperties rather than placed directly in
        // context.
        Map<String, Object> nodeProperties = new HashMap<>();
        nodeProperties.put("itemId", itemId);
        context.put("nodeProperties", nodeProperties);

        // The rule form receives two top-level custom params: context, which holds the type, model
        // JSON, property and node properties, and value, which holds the existing rule JSON or
        // null.
        Map<String, Object> params = new HashMap<>();
        params.put("context", context);
        params.put("value", conditionValue);

        String typeName = ConditionalRuleType.getTypeName(typeStr);
        // Modal form wf_conditionrule_update, whose close callback returns to plugin under
        // actionId.
        FormShowParameter parameter = getFormShowParameter(plugin, "wf_conditionrule_update", actionId);
        parameter.setShowTitle(false);
        parameter.setCaption(typeName);
        parameter.setCustomParams(params);
        // isDefaultScheme and schemeId are copied as they are from the current view's show
        // parameters; each is null when the current view did not receive it.
        parameter.setCustomParam("isDefaultScheme", view.getFormShowParameter().getCustomParam("isDefaultScheme"));
        parameter.setCustomParam("schemeId", view.getFormShowParameter().getCustomParam("schemeId"));
        // Only the skipcondition action adds needSourceElement=true; other action ids leave the
        // key unset.
        if ("skipcondition".equals(actionId)) {
            parameter.setCustomParam("needSourceElement", Boolean.TRUE);
        }
        parameter.setHasRight(true);
        parameter.setResizable(true);
        return parameter;
    }

    /**
     * 打开外部接口插件选择页面
     *
     * @param view     表单视图
     * @param plugin   父级控件插件
     * @param types    允许选择的插件的类型
     * @param entityId 当前流程实例的业务实体id
     * @param value    当前选中插件
     * @return pageId 表单唯一id
     */
    public static String openExtItfInContainer(IFormView view, IFormPlugin plugin, String types, String entityId,
                                               String value, String targetKey) {
        // Shortcut with no trigger condition, so insertTipsMessage adds no tip params.
        return openExtItfInContainer(view, plugin, types, entityId, value, targetKey, null);
    }

    public static String openExtItfInContainer(IFormView view, IFormPlugin plugin, String types, String entityId,
                                               String value, String targetKey, String triggerCondition) {
        // The current selection is wrapped in a map under the key value, the same shape the dialog
        // variant sends as data.
        Map<String, Object> data = new HashMap<>();
        data.put("value", value);

        // Starts as a modal parameter with action id externalInterface, then switches to
        // InContainer so that the picker is placed in the container identified by targetKey.
        FormShowParameter parameter = getFormShowParameter(plugin, "wf_external_interface", "externalInterface");
        parameter.setShowTitle(false);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        parameter.setCustomParam("entityId", entityId);
        parameter.setCustomParam("data", data);
        parameter.setCustomParam("types", types);
        // hideParameterConfig and optionalActions are forwarded from the current view's show
        // parameters; only this embedded variant forwards optionalActions.
        parameter.setCustomParam("hideParameterConfig", view.getFormShowParameter().getCustomParam("hideParameterConfig"));
        parameter.setCustomParam("optionalActions", view.getFormShowParameter().getCustomParam("optionalActions"));
        // Called before showForm so that any tip params are part of the shown parameter.
        insertTipsMessage(parameter, triggerCondition);
        view.showForm(parameter);
        return parameter.getPageId();
    }

    /**
     * Maps a trigger condition to three custom params: tipsUrl, taken from
     * WorkflowNetworkConfigProperties, and emptyMessageTips and tipsContent, both localised
     * through ResManager in the bos-wf-formplugin project. For example, "notify" sets tipsUrl to
     * getNotifyUrl() and adds the two notify texts. An unknown condition falls into the default
     * branch and adds nothing.
     */
    private static void insertTipsMessage(FormShowParameter parameter, String triggerCondition) {
        // The early return also keeps null out of the string switch, which would throw
        // NullPointerException on a null selector.
        if (StringUtils.isEmpty(triggerCondition)){
            return;
        }
        switch (triggerCondition) {
            case "expireTime":
                parameter.setCustomParam("tipsUrl", WorkflowNetworkConfigProperties.getExpireTimeUrl());
                parameter.setCustomParam("emptyMessageTips",
                        ResManager.loadKDString("插件必须实现WorkflowPlugin类的getExpireTime方法", "DesignerPluginUtil_11", "bos-wf-formplugin", new Object[0]));
                // No format arguments are passed, so the #{0} placeholder stays in tipsContent;
                // the matching URL is sent separately as tipsUrl.
                parameter.setCustomParam("tipsContent",
                        ResManager.loadKDString("插件必须实现kd.bos.workflow.engine.extitf.WorkflowPlugin类的getExpireTime方法，详细可查看文档：#{0}",
                                "DesignerPluginUtil_18", "bos-wf-formplugin", new Object[0]));

                break;
            case "formatFlowRecord":
                parameter.setCustomParam("tipsUrl", WorkflowNetworkConfigProperties.getFormFlowRecordUrl());
                parameter.setCustomParam("emptyMessageTips",
                        ResManager.loadKDString("插件必须实现WorkflowPlugin类的formatFlowRecord方法", "DesignerPluginUtil_15", "bos-wf-formplugin", new Object[0]));
                parameter.setCustomParam("tipsContent",
                        ResManager.loadKDString("插件必须实现kd.bos.workflow.engine.extitf.WorkflowPlugin类的formatFlowRecord方法，详细可查看文档：#{0}",
                                "DesignerPluginUtil_22", "bos-wf-formplugin", new Object[0]));
                break;
            case "getJointAuditResult":
                parameter.setCustomParam("tipsUrl", WorkflowNetworkConfigProperties.getJointAuditResultUrl());
                parameter.setCustomParam("emptyMessageTips",
                        ResManager.loadKDString("插件必须实现WorkflowPlugin类的getJointAuditResult方法", "DesignerPluginUtil_17", "bos-wf-formplugin", new Object[0]));

                parameter.setCustomParam("tipsContent",
                        ResManager.loadKDString("插件必须实现kd.bos.workflow.engine.extitf.WorkflowPlugin类的getJointAuditResult方法，详细可查看文档：#{0}",
                                "DesignerPluginUtil_24", "bos-wf-formplugin", new Object[0]));
                break;
            case "filterParticipant":
                parameter.setCustomParam("tipsUrl", WorkflowNetworkConfigProperties.getFilterParticipantUrl());
                parameter.setCustomParam("emptyMessageTips",
                        ResManager.loadKDString("插件必须实现WorkflowPlugin类的filterParticipant方法", "DesignerPluginUtil_13", "bos-wf-formplugin", new Object[0]));

                parameter.setCustomParam("tipsContent",
                        ResManager.loadKDString("插件必须实现kd.bos.workflow.engine.extitf.WorkflowPlugin类的filterParticipant方法，详细可查看文档：#{0}",
                                "DesignerPluginUtil_20", "bos-wf-formplugin", new Object[0]));
                break;
            case "notify":
                parameter.setCustomParam("tipsUrl", WorkflowNetworkConfigProperties.getNotifyUrl());
                parameter.setCustomParam("emptyMessageTips",
                        ResManager.loadKDString("插件必须实现WorkflowPlugin类的notify方法", "DesignerPluginUtil_14", "bos-wf-formplugin", new Object[0]));

                parameter.setCustomParam("tipsContent",
                        ResManager.loadKDString("插件必须实现kd.bos.workflow.engine.extitf.WorkflowPlugin类的notify方法，详细可查看文档：#{0}",
                                "DesignerPluginUtil_21", "bos-wf-formplugin", new Object[0]));
                break;
            case "notifyByWithdraw":
                parameter.setCustomParam("tipsUrl", WorkflowNetworkConfigProperties.getNotifyWithdrawUrl());
                parameter.setCustomParam("emptyMessageTips",
                        ResManager.loadKDString("插件必须实现WorkflowPlugin类的notifyByWithdraw方法", "DesignerPluginUtil_25", "bos-wf-formplugin", new Object[0]));

                parameter.setCustomParam("tipsContent",
                        ResManager.loadKDString("插件必须实现kd.bos.workflow.engine.extitf.WorkflowPlugin类的notifyByWithdraw方法，详细可查看文档：#{0}",
                                "DesignerPluginUtil_26", "bos-wf-formplugin", new Object[0]));
                break;
            case "expirePlugin":
                parameter.setCustomParam("tipsUrl", WorkflowNetworkConfigProperties.getExpirePluginUrl());
                parameter.setCustomParam("emptyMessageTips",
                        ResManager.loadKDString("插件必须实现WorkflowPlugin类的expirePluin方法", "DesignerPluginUtil_12", "bos-wf-formplugin", new Object[0]));

                parameter.setCustomParam("tipsContent",
                        ResManager.loadKDString("插件必须实现kd.bos.workflow.engine.extitf.WorkflowPlugin类的expirePluin方法，详细可查看文档：#{0}",
                                "DesignerPluginUtil_19", "bos-wf-formplugin", new Object[0]));
                break;
            case "validate":
                parameter.setCustomParam("tipsUrl", WorkflowNetworkConfigProperties.getValidateUrl());
                parameter.setCustomParam("emptyMessageTips",
                        ResManager.loadKDString("插件必须实现WorkflowPlugin类的validate方法", "DesignerPluginUtil_16", "bos-wf-formplugin", new Object[0]));

                parameter.setCustomParam("tipsContent",
                        ResManager.loadKDString("插件必须实现kd.bos.workflow.engine.extitf.WorkflowPlugin类的validate方法，详细可查看文档：#{0}",
                                "DesignerPluginUtil_23", "bos-wf-formplugin", new Object[0]));
                break;
            case "afterHandleTask":
                parameter.setCustomParam("tipsUrl", WorkflowNetworkConfigProperties.getAfterHandleTaskUrl());
                parameter.setCustomParam("emptyMessageTips",
                        ResManager.loadKDString("插件必须实现WorkflowPlugin类的afterHandleTask方法", "DesignerPluginUtil_27", "bos-wf-formplugin", new Object[0]));

                parameter.setCustomParam("tipsContent",
                        ResManager.loadKDString("插件必须实现kd.bos.workflow.engine.extitf.WorkflowPlugin类的afterHandleTask方法，详细可查看文档：#{0}",
                                "DesignerPluginUtil_28", "bos-wf-formplugin", new Object[0]));
                break;
            // From this case on, the messages refer to the IWorkflowPlugin interface rather than
            // the WorkflowPlugin class.
            case "filterApprovalRecordByAuth":
                parameter.setCustomParam("tipsUrl", WorkflowNetworkConfigProperties.getFilterApprovalRecordUrl());
                parameter.setCustomParam("emptyMessageTips",
                        ResManager.loadKDString("插件必须实现IWorkflowPlugin接口的filterApprovalRecordByAuth方法", "DesignerPluginUtil_29", "bos-wf-formplugin", new Object[0]));

                parameter.setCustomParam("tipsContent",
                        ResManager.loadKDString("插件必须实现kd.bos.workflow.engine.extitf.IWorkflowPlugin接口的filterApprovalRecordByAuth方法，详细可查看文档：#{0}",
                                "DesignerPluginUtil_30", "bos-wf-formplugin", new Object[0]));
                break;
            case "getTargetBills":
                parameter.setCustomParam("tipsUrl", WorkflowNetworkConfigProperties.getGetTargetBillUrl());
                parameter.setCustomParam("emptyMessageTips",
                        ResManager.loadKDString("插件必须实现IWorkflowPlugin接口的getTargetBills方法", "DesignerPluginUtil_31", "bos-wf-formplugin", new Object[0]));

                parameter.setCustomParam("tipsContent",
                        ResManager.loadKDString("插件必须实现kd.bos.workflow.engine.extitf.IWorkflowPlugin接口的getTargetBills方法，详细可查看文档：#{0}",
                                "DesignerPluginUtil_32", "bos-wf-formplugin", new Object[0]));
                break;
            case "aggregateBills":
                parameter.setCustomParam("tipsUrl", WorkflowNetworkConfigProperties.getAggregateBillUrl());
                parameter.setCustomParam("emptyMessageTips",
                        ResManager.loadKDString("插件必须实现IWorkflowPlugin接口的aggregateBills方法", "DesignerPluginUtil_33", "bos-wf-formplugin", new Object[0]));

                parameter.setCustomParam("tipsContent",
                        ResManager.loadKDString("插件必须实现kd.bos.workflow.engine.extitf.IWorkflowPlugin接口的aggregateBills方法，详细可查看文档：#{0}",
                                "DesignerPluginUtil_34", "bos-wf-formplugin", new Object[0]));
                break;
            default:
                break;
        }
    }

    /**
     * 打开外部接口插件选择页面
     *
     * @param view     表单视图
     * @param plugin   父级控件插件
     * @param types    允许选择的插件的类型
     * @param entityId 当前流程实例的业务实体id
     * @param value    当前选中插件
     * @return pageId 表单唯一id
     */
    public static String openExternalInterface(IFormView view, IFormPlugin plugin, String types, String entityId,
                                               String value) {
        // Defaults to the dialog with single-operation off, action id externalInterface and no
        // trigger tips, reached through the overload chain below.
        return openExternalInterface(view, plugin, types, entityId, value, false);
    }

    /**
     * 打开外部接口插件选择页面
     *
     * @param view     表单视图
     * @param plugin   父级控件插件
     * @param types    允许选择的插件的类型
     * @param entityId 当前流程实例的业务实体id
     * @param value    当前选中插件
     * @return pageId 表单唯一id
     */
    public static String openExternalInterface(IFormView view, IFormPlugin plugin, String types, String entityId,
                                               String value, String triggerCondition) {
        // Keeps single-operation off and the default externalInterface action id, and adds only
        // the trigger tips.
        return openExternalInterface(view, plugin, types, entityId, value, false,
                "externalInterface", triggerCondition);
    }

    /**
     * 打开外部接口插件选择页面
     *
     * @param view            表单视图
     * @param plugin          父级控件插件
     * @param types           允许选择的插件的类型
     * @param entityId        当前流程实例的业务实体id
     * @param value           当前选中插件
     * @param singleOperation 是否单独操作
     * @return pageId 表单唯一id
     */
    public static String openExternalInterface(IFormView view, IFormPlugin plugin, String types, String entityId,
                                               String value, boolean singleOperation) {
        // Uses the default externalInterface action id, so the close callback reaches plugin under
        // that key.
        return openExternalInterface(view, plugin, types, entityId, value, singleOperation, "externalInterface");
    }

    /**
     * 打开外部接口插件选择页面
     *
     * @param view            表单视图
     * @param plugin          父级控件插件
     * @param types           允许选择的插件的类型
     * @param entityId        当前流程实例的业务实体id
     * @param value           当前选中插件
     * @param singleOperation 是否单独操作
     * @return pageId 表单唯一id
     */
    public static String openExternalInterface(IFormView view, IFormPlugin plugin, String types, String entityId,
                                               String value, boolean singleOperation, String actionId) {
        // Passes no trigger condition, so insertTipsMessage adds nothing.
        return openExternalInterface(view, plugin, types, entityId, value, singleOperation, actionId, null);
    }

    /**
     * 打开外部接口插件选择页面
     *
     * @param view            表单视图
     * @param plugin          父级控件插件
     * @param types           允许选择的插件的类型
     * @param entityId        当前流程实例的业务实体id
     * @param value           当前选中插件
     * @param singleOperation 是否单独操作
     * @return pageId 表单唯一id
     */
    public static String openExternalInterface(IFormView view, IFormPlugin plugin, String types, String entityId,
                                               String value, boolean singleOperation, String actionId, String triggerCondition) {
        // Every openExternalInterface overload ends here; the selection is wrapped in a map under
        // value and sent as the picker's data param.
        Map<String, Object> data = new HashMap<>();
        data.put("value", value);

        FormShowParameter parameter = getFormShowParameter(plugin, "wf_external_interface", actionId);

        // The modal picker gets a fixed inline size of 460 by 360 and shows its own button panel.
        StyleCss style = new StyleCss();
        style.setWidth("460");
        style.setHeight("360");
        parameter.getOpenStyle().setInlineStyleCss(style);
        parameter.setCustomParam("showButtonPanel", Boolean.TRUE);
        parameter.setCustomParam("entityId", entityId);
        parameter.setCustomParam("data", data);
        parameter.setCustomParam("types", types);
        parameter.setCustomParam("hideParameterConfig", view.getFormShowParameter().getCustomParam("hideParameterConfig"));
        insertTipsMessage(parameter, triggerCondition);
        // operationSingle is only ever set to true; when singleOperation is false the key is
        // absent rather than false.
        if (singleOperation) {
            parameter.setCustomParam("operationSingle", Boolean.TRUE);
        }

        view.showForm(parameter);
        return parameter.getPageId();
    }

    /**
     * 打开表达式配置页
     */
    public static String openExpressionPage(IFormView view, IFormPlugin plugin, String value) {
        // The current view must have been opened with entityId, which EntityMetadataCache resolves
        // to the entity number sent to the expression page; modelJson is forwarded as bpmnModel.
        FormShowParameter formShowParameter = view.getFormShowParameter();
        String entityId = (String)formShowParameter.getCustomParam("entityId");
        String entityNumber = EntityMetadataCache.getDataEntityTypeById(entityId).getName();
        String modelJson = (String)formShowParameter.getCustomParam("modelJson");

        FormShowParameter parameter = getFormShowParameter(plugin, "wf_valueexpression", "valueExpression");
        parameter.setCustomParam("bpmnModel", modelJson);
        parameter.setCustomParam("entityNumber", entityNumber);
        // The expression page always opens with the skip rule type, whatever value is being
        // edited.
        parameter.setCustomParam("ruleType", ConditionalRuleType.skip);
        // An empty value opens the editor with neither an expression nor a tip; a value that is
        // not an expression opens it with a tip in place of a prefilled expression.
        if (WfUtils.isNotEmpty(value)) {
            if (ExpressionPropUtils.isExpressionValue(value)) {
                // 去掉表达式外层的 ${ } 符号
                value = value.replaceAll("\\$|\\{|\\}", "");
                parameter.setCustomParam("expression", value);
            } else {
                parameter.setCustomParam("tip", WFMultiLangConstants.getValueIsNotExpressionTip());
            }
        }

        view.showForm(parameter);
        return parameter.getPageId();
    }

    /**
     * Common starting point: a modal form with formId and a close callback to plugin tagged with
     * actionId, so one plugin can tell apart the closes of different dialogs. Callers may change
     * the show type afterwards, as openExtItfInContainer does.
     */
    private static FormShowParameter getFormShowParameter(IFormPlugin plugin, String formId, String actionId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }

    public static ComboItem getDefaultPluginComboItem() {
        // A single option with key end, labelled with the node-leaving text.
        return new ComboItem(new LocaleString(WFMultiLangConstants.getTextWhenNodeLeaves()), "end");
    }

    /**
     * Six run-time options; getRunPluginForBillTaskComboItems offers only the first three, in the
     * same order, and leaves out the coordination ones.
     */
    public static List<ComboItem> getRunPluginComboItems() {
        List<ComboItem> combos = new ArrayList<ComboItem>();
        combos.add(new ComboItem(new LocaleString(WFMultiLangConstants.getTextWhenNodeRun()), "approverModify"));
        combos.add(new ComboItem(new LocaleString(WFMultiLangConstants.getTextAfterCreateTask()), "afterCreate"));
        combos.add(new ComboItem(new LocaleString(WFMultiLangConstants.getTextAfterTransferTask()), "afterTransfer"));
        combos.add(new ComboItem(new LocaleString(WFMultiLangConstants.getTextAfterCoordinateReq()), "afterCoordReq"));
        combos
            .add(new ComboItem(new LocaleString(WFMultiLangConstants.getTextAfterCoordinateReply()), "afterCoordReply"));
        combos.add(
            new ComboItem(new LocaleString(WFMultiLangConstants.getTextAfterCoordinateCancel()), "afterCoordCancel"));
        return combos;
    }

    public static List<ComboItem> getRunPluginForBillTaskComboItems() {
        List<ComboItem> combos = new ArrayList<ComboItem>();
        combos.add(new ComboItem(new LocaleString(WFMultiLangConstants.getTextWhenNodeRun()), "approverModify"));
        combos.add(new ComboItem(new LocaleString(WFMultiLangConstants.getTextAfterCreateTask()), "afterCreate"));
        combos.add(new ComboItem(new LocaleString(WFMultiLangConstants.getTextAfterTransferTask()), "afterTransfer"));
        return combos;
    }

    /**
     * 节点执行时机
     */
    public static List<ComboItem> getEntryPluginExecutionTime(Object modelType, String stencilType) {
        // normal is always first. reject and jump are added only for a WorkflowModel, and
        // calculate_participant only when BpmnModelUtil.instanceofUserTaskExcludeSSCApprove
        // accepts stencilType. A WorkflowModel with an accepted stencil type therefore yields four
        // items: normal, reject, jump, calculate_participant.
        List<ComboItem> items = new ArrayList<>();
        items.add(new ComboItem(new LocaleString(ResManager.loadKDString("正常进入时",
                "DesignerPluginUtil_1", "bos-wf-formplugin", new Object[0])), "normal"));
        // modelType is an Object, so the comparison succeeds only for a String equal to
        // WorkflowModel.
        if ("WorkflowModel".equals(modelType)) {
            items.add(new ComboItem(new LocaleString(ResManager.loadKDString("驳回进入时",
                    "DesignerPluginUtil_2", "bos-wf-formplugin", new Object[0])), "reject"));
            items.add(new ComboItem(new LocaleString(ResManager.loadKDString("跳转进入时",
                    "DesignerPluginUtil_3", "bos-wf-formplugin", new Object[0])), "jump"));
        }
        if (BpmnModelUtil.instanceofUserTaskExcludeSSCApprove(stencilType)) {
            items.add(new ComboItem(new LocaleString(ResManager.loadKDString("计算任务参与人时",
                    "DesignerPluginUtil_10", "bos-wf-formplugin", new Object[0])), "calculate_participant"));
        }
        return items;
    }

    public static List<ComboItem> getRunPluginExecutionTime() {
        // Only one option, approverModify, labelled as the moment the participants change.
        List<ComboItem> items = new ArrayList<>();
        items.add(new ComboItem(new LocaleString(ResManager.loadKDString("参与人改变时",
            "DesignerPluginUtil_4", "bos-wf-formplugin", new Object[0])), "approverModify"));
        return items;
    }

    /**
     * Turns a stored label into text. A null input gives an empty string, an ILocaleString gives
     * its value for the current locale, a Map is read with the current request's language code as
     * the key, and anything else is converted with String.valueOf.
     */
    public static String getLocaleValue(Object value) {
        if (value == null) {
            return "";
        }
        String localeValue = null;
        if (value instanceof ILocaleString) {
            // String.valueOf turns a null locale value or a missing map entry into the text null,
            // unlike the empty string returned for a null input.
            localeValue = String.valueOf(((ILocaleString)value).getLocaleValue());
        }
        else if (value instanceof java.util.Map) {
            // 多语言值以语言代码为键
            localeValue = String.valueOf(((Map)value).get(RequestContext.get().getLang().toString()));
        } else {
            localeValue = String.valueOf(value);
        }
        return localeValue;
    }

    /**
     * Parses a JSON array of objects and joins their name fields with commas; for example
     * [{"name":"Save"},{"name":"Submit"}] gives Save,Submit, and an entry without name adds the
     * text null.
     */
    public static String getOperationShowValue(String operation) {
        try {
            List<Map<String, String>> operations = SerializationUtils.fromJsonStringToList(operation, Map.class);
            int size = operations.size();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < size; i++) {
                Map<String, String> oper = operations.get(i);
                sb.append(oper.get("name"));
                // The separator is skipped after the last element, so no trailing comma appears.
                if (i < size - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        } catch (Exception e) {
          // Any failure while parsing or joining is logged with its stack trace and ends in the
          // empty string below instead of propagating.
          log.error(WfUtils.getExceptionStacktrace(e));
        }
        return "";
    }

    /**
     * Joins each element's number field with commas, so [{number:a},{number:b}] gives a,b, while a
     * null or empty array gives an empty string. Each element is cast to JSONObject.
     */
    public static String getNodeParamsShowText(JSONArray params) {
        if ((params == null) || (params.isEmpty())) {
            return "";
        }
        int size = params.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            JSONObject param = (JSONObject)params.get(i);
            sb.append(param.getString("number"));
            if (i < size - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public static Map<String, Object> getPageMetadata(String formId) {
        // Loads the client-side form metadata JSON for formId from the metadata service and parses
        // it into a plain map.
        MetadataService metaService = ServiceFactory.getService(MetadataService.class);
        String metadata = metaService.loadClientFormMeta(formId);
        return SerializationUtils.fromJsonString(metadata, Map.class);
    }

    public static ISupportDesignerModelChange getSupportModelChangePlugin(IFormView view) {
        // Returns the first plugin on the view that implements ISupportDesignerModelChange, or
        // null when the proxy has no plugin list or no plugin matches.
        FormViewPluginProxy pluginProxy = view.getService(FormViewPluginProxy.class);
        List<IFormPlugin> plugins = pluginProxy.getPlugIns();
        if (plugins != null) {
            for (IFormPlugin plugin : plugins) {
                if ((plugin instanceof ISupportDesignerModelChange)) {
                    return (ISupportDesignerModelChange)plugin;
                }
            }
        }
        return null;
    }

    /**
     * 获取容器控件
     */
    public static Map<String, Object> getContainerControl(Map<String, Object> obj, String id) {
        // Depth-first, pre-order search through nested items lists: each item is checked before
        // its children, and its children before later siblings. A match needs both the id and the
        // type flexpanel, so a control with the same id but another type is passed over and its
        // children are searched. A node without items ends its branch with null, and id must be
        // non-null because equals is called on it.
        List<Map<String, Object>> items = (List)obj.get("items");
        if (items == null) {
            return null;
        }
        for (Map<String, Object> item : items) {
            if ((id.equals(item.get("id"))) && ("flexpanel".equals(item.get("type")))) {
                return item;
            }
            // The loop variable is reused to hold the subtree's result; a non-null result is
            // returned at once, which stops the search at the first match.
            item = getContainerControl(item, id);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * 打开用户自定义表单页面
     */
    public static void showCustomizedForm(IFormView view, Map<String, String> params) {
        // A non-empty url takes precedence: it is opened as a URL and every other parameter is
        // ignored.
        String url = params.get("url");
        if (WfUtils.isNotEmpty(url)) {
            view.openUrl(url);
            return;
        }
        String formId = params.get("formId");
        // Without url, formId is required; if it is missing, a tip is shown and nothing opens.
        if (WfUtils.isEmpty(formId)) {
            view.showTipNotification(ResManager.loadKDString("链接formId不能为空。",
                "DesignerPluginUtil_5", "bos-wf-formplugin", new Object[0]));
            return;
        }
        String width = params.get("width");
        String height = params.get("height");
        String taskId = params.get("taskId");
        String userId = params.get("userId");

        // taskId is parsed with Long.parseLong, so a missing or non-numeric taskId throws
        // NumberFormatException before the lookup in wf_hitaskinst.
        WorkflowService service =
            kd.bos.workflow.service.impl.ServiceFactory.getService(WorkflowService.class);
        HistoricTaskInstanceEntity task = (HistoricTaskInstanceEntity)service.getRepositoryService()
            .findEntityById(Long.valueOf(Long.parseLong(taskId)), "wf_hitaskinst");
        // An unknown task id is reported as an error notification and the form is not shown.
        if (task == null) {
            view.showErrorNotification(ResManager.loadKDString("未找到节点对应的任务。",
                "DesignerPluginUtil_6", "bos-wf-formplugin", new Object[0]));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // The custom form receives the raw taskId and userId strings, plus the task's business
        // key, its entity number and, under activityId, its task definition key.
        parameter.setCustomParam("taskId", taskId);
        parameter.setCustomParam("userId", userId);
        parameter.setCustomParam("businessKey", task.getBusinessKey());
        parameter.setCustomParam("entityNumber", task.getEntityNumber());
        parameter.setCustomParam("activityId", task.getTaskDefinitionKey());

        // A new OpenStyle replaces the default one, and width and height are set only when given.
        // The form opens modal with no close callback.
        OpenStyle style = new OpenStyle();
        StyleCss cssStyle = new StyleCss();
        if (WfUtils.isNotEmpty(height)) {
            cssStyle.setHeight(height);
        }
        if (WfUtils.isNotEmpty(width)) {
            cssStyle.setWidth(width);
        }
        style.setInlineStyleCss(cssStyle);

        style.setShowType(ShowType.Modal);

        parameter.setOpenStyle(style);
        view.showForm(parameter);
    }

    public static String openFormInContainer(IFormView view, String formId, String targetKey) {
        // Opens with no extra custom params.
        return openFormInContainer(view, formId, targetKey, null);
    }

    /**
     * 
     * @param view 打开form页面的节点
     * @param formId 打开页面的formId
     * @param targetKey 打开容器在节点中的key值
     * @param params 额外的参数
     */
    public static String openFormInContainer(IFormView view, String formId, String targetKey, Object[] params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        // params is a flat key-value list whose keys must be Strings; for example {"a", 1, "b", 2}
        // puts a=1 and b=2. A null or one-element array adds nothing.
        if (params != null && params.length > 1) {
            Map<String, Object> customParams = parameter.getCustomParams();
            for (int i = 0; i < params.length; i += 2) {
                customParams.put((String)params[i], params[i + 1]);
            }
        }
        view.showForm(parameter);
        return parameter.getPageId();
    }

    /**
     * Shows the list form bos_list with formId set as its bill form.
     */
    public static String openFormListPage(IFormView view, String formId, Object... params) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setBillFormId(formId);
        return openForm(view, parameter, params);
    }

    public static String openFormPage(IFormView view, String formId, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return openForm(view, parameter, params);
    }

    /**
     * 打开相关页面
     */
    public static String openForm(IFormView view, FormShowParameter showParameter, Object... params) {
        // params is read as key-value pairs, as in openFormInContainer; a caption key with a
        // String value also sets the page caption and is still stored as a custom param.
        if (params != null && params.length > 1) {
            Map<String, Object> customParams = showParameter.getCustomParams();
            for (int i = 0; i < params.length; i += 2) {
                String key = (String)params[i];
                Object value = params[i + 1];
                if (("caption".equals(key)) && ((value instanceof String)))
                    showParameter.setCaption((String)value);
                customParams.put(key, value);
            }
        }
        // Set after the pairs, so fromPageId always holds the opening view's page id even if
        // params supplied one, and the show type is forced to a new main tab.
        showParameter.setCustomParam("fromPageId", view.getPageId());
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        view.showForm(showParameter);
        return showParameter.getPageId();
    }

    /**
     * 检查流程引擎是否可用
     */
    public static boolean checkWorkflowInService(IFormView view) {
        // Checks the engine by asking the workflow service for its repository service; any
        // exception is shown to the user as a message and reported as false.
        try {
            kd.bos.workflow.service.impl.ServiceFactory.getService(WorkflowService.class)
                .getRepositoryService();
            return true;
        } catch (Exception e) {
            view.showMessage(e.getMessage());
            return false;
        }
    }

    /**
     * nameMap is a caller-owned cache and must be mutable: a hit returns at once, and a miss
     * queries WfUtils.findUserName and stores the result. Unknown users are cached as the empty
     * string, so later calls for the same id skip the lookup. Ids that WfUtils.isEmpty treats as
     * empty return an empty string without touching the map.
     */
    public static String getUserName(Long userId, Map<Long, String> nameMap) {
        if (WfUtils.isEmpty(userId)) {
            return "";
        }
        String name = nameMap.get(userId);
        if (name == null) {
            ILocaleString username = WfUtils.findUserName(userId);
            if (WfUtils.isNotEmpty(username)) {
                name = username.getLocaleValue();
            } else {
                log.debug(String.format("user: %s name is null!", new Object[] {userId}));
                name = "";
            }
            nameMap.put(userId, name);
        }
        return name;
    }

    public static List<TaskHandleLogEntity> getTransferRecordsData(String taskId, String userId, boolean coordinate,
        TaskService getTaskService) {
        List<TaskHandleLogEntity> taskHandleLogs = null;
        // taskId must be numeric, and a null userId is read as user 0.
        Long tid = Long.valueOf(taskId);
        Long uid = Long.valueOf(userId != null ? userId : "0");

        // Coordination transfers come from a TaskHandleRecordsHelper for the task; ordinary
        // transfers come from the TaskService passed in.
        if (coordinate) {
            taskHandleLogs = new TaskHandleRecordsHelper(tid).getUserCoordinateTransferRecord(uid);
        } else {
            taskHandleLogs = getTaskService.getUserTaskTransferLogs(tid, uid);
        }
        if ((taskHandleLogs != null) && (!taskHandleLogs.isEmpty())) {
            // Only coordination records are reversed, in place in the returned list; ordinary
            // transfer logs keep the service's order. A null or empty result is logged at debug
            // and returned unchanged, so callers must handle null.
            if (coordinate) {
                Collections.reverse(taskHandleLogs);
            }
        } else {
            log.debug(String.format("task handleLogs is empty! %s  %s", new Object[] {taskId, userId}));
        }
        return taskHandleLogs;
    }
}
