/*
 * Runs the workflow designer's property panel for manual task nodes. When new data is created, it
 * fills entity info, PC and mobile form keys and the displayed operation or decision from the
 * node's cell properties, then opens a default tab. Tab selection opens each child form into its
 * panel once and keeps that page id in the page cache. Clicking participant_operation first caches
 * the shown value, then opens the selection page. That page's "operation" close callback writes
 * decisionOptions and the cached operation key, and closes the plugin page if the value changed.
 * beforeClosed removes the cache keys this panel uses.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.api.NodeTemplate;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.design.plugin.model.StencilProperty;
import kd.bos.workflow.design.plugin.model.StencilUIConfig;
import kd.bos.workflow.design.plugin.nodetemplatelibrary.util.NodeTemplateLibraryUtil;
import kd.bos.workflow.design.util.BizFlowPluginUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.BillPagePluginUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;

import org.apache.commons.lang.BooleanUtils;

/**
 * description: 人工节点属性配置面板事件处理
 */

public class WorkflowUsertaskPropConfPlugin extends AbstractWorkflowConfigurePlugin implements TabSelectListener {

    /**
     * Key of the operation code inside each operation map, while "name" holds the display text.
     */
    protected static final String NUMBER = "number";

    private final String ENTITY_NUMBER = "entityNumber";

    private final String ENTITY_NAME = "entityName";

    private final String ENTITY_ID = "entityId";

    private final String FORMKEY = "formkey";

    private final String MOBILFORMKEY = "mobilformkey";

    /**
     * Used both as the clickable control key and as the model field that shows the chosen
     * operation names.
     */
    protected final String PARTICIPANT_OPERATION = "participant_operation";

    protected final String OPERATIONKEY = "operationKey";

    private final String DECISION_OPTIONS = "decisionOptions";

    protected final String OPERATION = "operation";

    private final String TAB_PLUGIN = "tab_plugin";

    private final String TAB_MESSAGE = "tab_msg";

    private final String TAB_NODE_CONTROL = "tab_nodecontrol";

    private final String TAB_BASIC_INFO = "tabpageap";

    private final String TAB_EXTENDEDATTRIBUTES="tab_extendedattributes";

    private final String PLUGINS_PANEL = "task_plugins_panel";

    private final String MESSAGE_PANEL = "task_msg_panel";

    private final String NODE_CONTROL_PANEL = "task_nodecontrol_panel";

    private final String BASIC_INFO_PANEL = "task_basicinfo_panel";

    private final String EXPEND_PANEL = "task_expend_panel";

    /**
     * Page cache keys that hold the id of the child page opened in each tab panel; a missing key
     * means that tab's page has not been opened yet.
     */
    private final String KEY_PLUGINS_PAGEID = "plugins_pageId";

    private final String KEY_MESSAGE_PAGEID = "message_pageId";

    private final String KEY_NODE_CONTROL_PAGEID = "node_control_pageId";

    private final String KEY_BASIC_INFO_PAGEID = "basic_info_pageId";

    private final String KEY_EXPEND_INFO_PAGEID = "expend_info_pageid";

    /**
     * Page cache key for the operation text captured just before the selection page opens,
     * compared again after it returns.
     */
    private final String OPERATION_DECISION_VALUE = "operation_decision_value";

    /**
     * 初始化参与者排他字段
     */
    public void initialize() {
        super.initialize();
        // These nine names are also skipped in initPropertyValue, so both lists must be kept in
        // step.
        addExclusiveProperty("participant_entryentity", "entryentity_condition", "radiogroup_participant",
                "participant_logicsignal", "participant_condition", "participant_picture", "participant_showvalue",
                "participant_showvaluepre", "displayinfo");
    }


    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Routes clicks on the operation field to click, which opens the selection page.
        addClickListeners(new String[] {PARTICIPANT_OPERATION});
        Tab tab = (Tab) this.getControl("tabap");
        // Without this listener tabSelected is never reached and no child page is loaded on tab
        // change.
        tab.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // With no stencil type nothing is initialised, and beginInit/initComplete are not called
        // either.
        if (stencilType == null) {
            return;
        }
        // 从节点配置视图进入时，隐藏 flexpanelap 面板
        IFormView parentView = this.getView().getParentView();
        if (parentView != null && parentView.getFormShowParameter() != null) {
            if ("wf_nodeconfigview".equals(parentView.getFormShowParameter().getFormId())) {
                this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap"});
            }
        }
        // The savevector control stays visible only when the request language string is exactly
        // zh_CN.
        if (!"zh_CN".equals(RequestContext.get().getLang().toString())) {
            this.getView().setVisible(Boolean.FALSE, new String[] {"savevector"});
        }

        // initComplete sits in finally, so it runs even when a step throws; failures are shown as
        // an error message rather than rethrown.
        try {
            beginInit();
            super.afterCreateNewData(e);
            // 属性初始化
            JSONObject properties = this.getCellProperties();
            // Runs before the form key step, which reads entityId that this step may copy in from
            // process-level properties.
            this.initEntityInfo(properties);
            this.initFormKeyAndMobileFormKey(properties);

            // 初始化单据操作
            this.initOperationOrDecisionInfo(properties);
            // 兼容处理
            this.processingCompatibility(properties);

            FormShowParameter parameter = this.getView().getFormShowParameter();
            //方案处理
            if ("wf_processconfig_scheme".equals(parameter.getCustomParam("designer_formId"))
                    || "wf_nodeconfigview".equals(parameter.getCustomParam("designer_formId"))) {
                this.initControlInScheme(parameter);
            }
            // Picked after all properties are set, because selecting the tab loads its child page
            // at once.
            initDefaultTab();
            BizFlowPluginUtil.addOrUpdateStartItemEntity(getModelType(), this.getIdeFormView(), properties);

            //加载扩展属性项根据是否有数据决定tab是否显示
            List<NodeTemplate> nodeTemplateExpendDatas=NodeTemplateLibraryUtil.getExtendNodeTemplateBystencilType(stencilType);
            //没有数据那么隐藏tab
            if(nodeTemplateExpendDatas==null||nodeTemplateExpendDatas.isEmpty()){
                this.getView().setVisible(Boolean.FALSE, new String[]{TAB_EXTENDEDATTRIBUTES});
            }
        } catch (Exception ex) {
            showInitErrorMessage(ex);
        } finally {
            initComplete(WorkflowUsertaskPropConfPlugin.class);
        }
    }

    protected void initDefaultTab() {
        StencilUIConfig uiConfig = DesignerModelUtil.getStencilUIConfig(stencilType);
        String tabKey = null;
        // BillTask always opens the participant tab; other types use the stencil UI config option
        // defaultTab, and when neither applies no tab is activated.
        if ("BillTask".equalsIgnoreCase(stencilType)) {
            Tab tab = (Tab) this.getControl("tabap");
            tab.activeTab("tab_participant");
            // tabSelected is called directly so the chosen tab's child page is loaded the same way
            // as on a user selection.
            this.tabSelected(new TabSelectEvent(tab, "tab_participant"));
        } else if (uiConfig != null && WfUtils.isNotEmpty(tabKey = ((String) uiConfig.
                getOption("defaultTab")))) {
            Tab tab = (Tab) this.getControl("tabap");
            tab.activeTab(tabKey);
            this.tabSelected(new TabSelectEvent(tab, tabKey));
        }
    }

    @Override
    protected void initPropertyValue(StencilProperty property, Control control, JSONObject properties, String propName,
                                     List<Object> updateProperties, Map<String,Object> isvPropsConfig) {
        // Matching uses the lower-cased name, so "Participant_Condition" also hits the skip cases
        // below.
        String key = property.getPropertyName().toLowerCase(Locale.getDefault());
        switch (key){
            case "participant_entryentity" :
            case "entryentity_condition" :
            case "radiogroup_participant" :
            case "participant_logicsignal" :
            case "participant_condition" :
            case "participant_picture" :
            case "participant_showvalue" :
            case "participant_showvaluepre" :
            case "displayinfo" :
                // The nine participant names listed in initialize get no value from the base class
                // here; every other name is passed on.
                break;
            default :
                super.initPropertyValue(property, control, properties, propName, updateProperties, isvPropsConfig);
        }
    }

    /**
     * description:根据表单标识和流程主业务实体，设置表单标识和手机表单标识。
     */
    private void initFormKeyAndMobileFormKey(JSONObject properties) {
        // Resolves each key in order: billSetting value, then the legacy top-level value (which is
        // then deleted), then the default selected page. For example, an empty billSetting.formKey
        // with formKey "a_form" uses "a_form" and removes formKey.
        String entityId = properties.getString(ENTITY_ID);
        // 优先取 billSetting 下的标识，为空时取旧属性并将其删除
        String formKey = (String) DesignerModelUtil.getProperty(properties, "billSetting.formKey");
        if (WfUtils.isEmpty(formKey)) {
            formKey = (String) DesignerModelUtil.getProperty(properties, "formKey");
            // The legacy key is deleted only when it was present, even if its value turns out
            // empty.
            if (formKey != null) {
                deleteProperty("formKey");
            }
        }
        String mobilFormKey = (String) DesignerModelUtil.getProperty(properties, "billSetting.mobilFormKey");
        if (WfUtils.isEmpty(mobilFormKey)) {
            mobilFormKey = (String) DesignerModelUtil.getProperty(properties, "mobilFormKey");
            if (mobilFormKey != null) {
                deleteProperty("mobilFormKey");
            }
        }

        // 当流程表单标识或者移动流程表单标识为空时，取单据页面的默认选中值
        Map<String, Object> billPages = null;
        // PC pages are fetched only when needed, and the result is reused below so the mobile
        // lookup does not fetch them again.
        if (WfUtils.isEmpty(formKey)) {
            billPages = BillPagePluginUtil.getBillPagesForPC(null, entityId);
            formKey = (String) billPages.get("selectedvalue");
        }
        if (WfUtils.isEmpty(mobilFormKey)) {
            String entityName = properties.getString(ENTITY_NAME);
            String entityNumber = properties.getString(ENTITY_NUMBER);
            if (billPages == null) {
                billPages = BillPagePluginUtil.getBillPagesForPC(null, entityId);
            }
            // The mobile lookup receives the resolved PC form key and the PC page items; billPages
            // is replaced by the mobile result.
            billPages = BillPagePluginUtil.getBillPagesForMob(stencilType, formKey, null, entityId, entityNumber,
                    entityName, (List) billPages.get("dataitems"));
            mobilFormKey = (String) billPages.get("selectedvalue");
        }
        // Both keys are written even when a lookup left one null.
        this.setProperties(properties, new Object[] {FORMKEY, formKey, MOBILFORMKEY, mobilFormKey});
    }

    protected void initControlInScheme(FormShowParameter parameter) {
        try {
            String modelJson = this.getModelJsonString();
            // Only for UserTask nodes: the operation field is disabled when this node is the main
            // process's first user task and enabled otherwise; with no user task it is left
            // untouched.
            if("UserTask".equals(stencilType)){
                BpmnModel bpmnModel = DesignerModelUtil.getBpmnModel(modelJson);
                UserTask firstUser = BpmnModelUtil.getFirstUserTask(bpmnModel.getMainProcess());
                if(firstUser != null){
                    getView().setEnable(Boolean.valueOf(!itemId.equals(firstUser.getId())), new String[] {PARTICIPANT_OPERATION});
                }
            }
        } catch (Exception e) {
            // A model parse failure is logged and shown as a notification and does not stop the
            // rest of initialisation.
            log.error(WfUtils.getExceptionStacktrace(e));
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("控件状态初始化模型转换错误，详细信息：%s。",
                    "WorkflowUsertaskPropConfPlugin_2", "bos-wf-formplugin", new Object[0]),e.getMessage()));
        }
    }

    private void initOperationOrDecisionInfo(JSONObject properties) {
        String operationOrDecisionName = getOperationOrDecision(properties);
        // Shows the names found by getOperationOrDecision; a null result writes null into the
        // field.
        this.getModel().setValue(this.PARTICIPANT_OPERATION, operationOrDecisionName);
    }

    /**
     * Returns null and caches nothing when the node has no entityId. Otherwise it uses the
     * operation property, falling back to decisionOptions, and caches the operation codes under
     * operationKey.
     */
    protected String getOperationOrDecision(JSONObject properties) {
        String operationName = null;
        Object entityId = DesignerModelUtil.getProperty(properties, ENTITY_ID);
        Object value = DesignerModelUtil.getProperty(properties, OPERATION);
        Object decisionOptions = DesignerModelUtil.getProperty(properties, DECISION_OPTIONS);
        if (null != entityId) {
            value = null == value ? decisionOptions : value;
            String operationKey = null;
            try {
                // A value stored as a plain string fails this cast with ClassCastException, which
                // leads to the conversion in the catch block.
                List<Map<String, Object>> valueList = (List<Map<String, Object>>) value;
                operationName = BillPagePluginUtil.getOperationInfosFromReturnValues(valueList, "name");
                operationKey = BillPagePluginUtil.getOperationInfosFromReturnValues(valueList, NUMBER);
            } catch (Exception e) {
                // 属性中只保存了操作编码时，转换为单据操作列表
                operationName = WfUtils.getOperationName((String) DesignerModelUtil.getProperty(properties,
                        ENTITY_NUMBER), (String) value);
                operationKey = value.toString();

                JSONArray array = new JSONArray();
                JSONObject decision = new JSONObject();
                decision.put(NUMBER, operationKey);
                decision.put("name", operationName);
                array.add(decision);
                setProperty(DECISION_OPTIONS, array);
                deleteProperty(OPERATION);
            }

            // 缓存单据操作编码
            this.getPageCache().put(OPERATIONKEY, operationKey);
        }

        return operationName;
    }

    protected void processingCompatibility(JSONObject properties) {
    	//人工节点删除旧的 control 属性
    	Object control = DesignerModelUtil.getProperty(properties, "control");
    	if (control != null) {
    		// Only UserTask nodes drop the legacy control property; other stencil types keep it.
    		if (stencilType.equals("UserTask")) {
    			deleteProperty("control");
    		}
    	}
    }

    protected void initEntityInfo(JSONObject properties) {
        // 如果有主业务实体标识且不以$字符开头，则直接返回。
        Object entityId = DesignerModelUtil.getProperty(properties, ENTITY_ID);
        // An existing id is kept unless it starts with "$"; such ids, and missing ones, are
        // replaced from process properties.
        if (entityId != null && !entityId.toString().startsWith("$")) {
            return;
        }
        // 如果从模板创建的节点，需要从流程级属性里同步
        JSONObject processProps = this.getProcessProperties();
        entityId = processProps.get("entraBillId");
        // When the process has no entraBillId either, the node properties are left as they are.
        if (entityId == null) {
            log.debug("NodeTemplate,There is't entityId");
            return;
        }
        String entityName = processProps.getString("entraBillName");
        String entityNumber = processProps.getString("entraBill");
        // All three entity values are copied together, so name and number always match the copied
        // id.
        this.setProperties(properties,
                new Object[] {ENTITY_ID, entityId, ENTITY_NAME, entityName, ENTITY_NUMBER, entityNumber});
    }

    protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
        // Operation field changes go through the blank check below; all other properties go
        // straight to the base class.
        if (PARTICIPANT_OPERATION.equals(propName)) {
            operationOrDecisionChanged(propName, newValue, oldValue, rowIndex);
        } else {
            super.propertyChanged(propName, newValue, oldValue, rowIndex);
        }
    }

    protected void operationOrDecisionChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
        // A null, empty or whitespace-only value clears decisionOptions and the cached operation
        // key, and the base class is not called.
        if (newValue == null || "".equals(newValue.toString().trim())) {
            this.setProperty(DECISION_OPTIONS, null);
            if (PARTICIPANT_OPERATION.equals(propName)) {
                // The key is cleared only for the operation field, which matters when a subclass
                // calls this method with another property name.
                this.getPageCache().put(OPERATIONKEY, "");
            }
            return;
        }
        super.propertyChanged(propName, newValue, oldValue, rowIndex);
    }

    @Override
    public void click(EventObject evt) {

        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();
        switch (key) {
            case PARTICIPANT_OPERATION:
                // 缓存前暂不关闭插件界面，比较单据操作有变化后再关闭
                this.cacheOperOrDecisionValue();
                this.showOperationOrDecisionPage();
                break;
            default:
                super.click(evt);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        String key = evt.getTabKey();
        // Without cell properties no child page is loaded for any tab.
        if (this.getCellProperties() == null) {
            this.showInitErrorMessage(null);
            return;
        }
        switch (key) {
            case TAB_PLUGIN:
                this.loadTaskPluginsPage();
                break;
            case TAB_MESSAGE:
                this.loadMessagePage();
                break;
            case TAB_NODE_CONTROL:
                this.loadNodeControlPage();
                break;
            case TAB_BASIC_INFO:
                loadBasicInfoPage();
                break;
            case TAB_EXTENDEDATTRIBUTES:
                loadExpendAttributesPage();
                break;
            default:
                break;
        }
    }

    /**
     * description:加载扩展属性页面
     *
     * @return: void
     */
    private void loadExpendAttributesPage() {
        // The page opens once per panel session; later selections reuse it, so its modelJson is
        // the model as it was at first open.
        String pageId = this.getPageCache().get(this.KEY_EXPEND_INFO_PAGEID);
        if (pageId == null) {
            Map<String, Object> dynParams = new HashMap<>(1);
            dynParams.put("modelJson", this.getModelJsonString());//模型数据
            pageId = this.showFormInTabContainer(getExpendInfoFormId(), EXPEND_PANEL, dynParams);
            this.getPageCache().put(KEY_EXPEND_INFO_PAGEID, pageId);
        }
    }

    /**
     * description: 获取扩展属性页面标识
     *
     * @return: java.lang.String
     */
    protected String getExpendInfoFormId() {
        return "wf_expendinfo_configure";
    }

    /**
     * 显示选择面板
     */
    protected void showOperationOrDecisionPage() {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // The cached operation key marks the current choice, and "operation" is the same string
        // closedCallBack checks as the action id.
        super.showOperationPage(this.getCellProperties(), parameter, Boolean.TRUE,
                this.getPageCache().get(OPERATIONKEY), OPERATION);
    }

    /**
     * description:加载基本信息界面
     *
     * @return: void
     */
    protected void loadBasicInfoPage() {
        String pageId = this.getPageCache().get(KEY_BASIC_INFO_PAGEID);
        if (pageId == null) {
            pageId = this.showFormInTabContainer(getBasicInfoFormId(), BASIC_INFO_PANEL);
            this.getPageCache().put(KEY_BASIC_INFO_PAGEID, pageId);
        } else {
            // An already open page is reused unless the refresh flag is set.
            handleIfRefresh(pageId);
        }
    }

    private void handleIfRefresh(String pageId){
        String isRefresh = this.getPageCache().get("basicInfoRefresh");
        // A missing or false basicInfoRefresh flag keeps the open page.
        if (!BooleanUtils.toBoolean(isRefresh)) {
            return;
        }
        // The old page is closed and the flag removed before a fresh page is shown and its id
        // re-cached.
        this.getView().getView(pageId).close();
        this.getPageCache().remove("basicInfoRefresh");
        pageId = this.showFormInTabContainer(getBasicInfoFormId(), BASIC_INFO_PANEL);
        this.getPageCache().put(KEY_BASIC_INFO_PAGEID, pageId);
    }

    /**
     * description: 获取基本信息页面标识
     *
     * @return: java.lang.String
     */
    protected String getBasicInfoFormId() {
        return "wf_basicinfo_configure";
    }

    /**
     * description:加载节点控制界面
     *
     * @return: void
     */
    protected void loadNodeControlPage() {
        String pageId = this.getPageCache().get(KEY_NODE_CONTROL_PAGEID);
        if (pageId == null) {
            // Opened only once; the cached id stops repeat opens on later tab selections.
            pageId = this.showFormInTabContainer(getNodeControlFormId(), NODE_CONTROL_PANEL);
            this.getPageCache().put(KEY_NODE_CONTROL_PAGEID, pageId);
        }
    }

    /**
     * description: 获取节点控制页面标识
     *
     * @return: java.lang.String
     */
    protected String getNodeControlFormId() {
        return "wf_nodecontrol_configure";
    }

    /**
     * description:加载任务插件界面
     *
     * @return: void
     */
    protected void loadTaskPluginsPage() {
        String pageId = this.getPageCache().get(KEY_PLUGINS_PAGEID);
        if (pageId == null) {
            // Its cached id is removed by closePluginViewIfNecessary, so the next plugin tab
            // selection opens a fresh page.
            pageId = this.showFormInTabContainer("wf_task_plugins", PLUGINS_PANEL);
            this.getPageCache().put(KEY_PLUGINS_PAGEID, pageId);
        }
    }

    /**
     * description:加载消息通知界面
     *
     * @return: void
     */
    protected void loadMessagePage() {
        String pageId = this.getPageCache().get(KEY_MESSAGE_PAGEID);
        if (pageId == null) {
            // Opened only once; the cached id stops repeat opens on later tab selections.
            pageId = this.showFormInTabContainer("wf_msgnotify_configure", MESSAGE_PANEL);
            this.getPageCache().put(KEY_MESSAGE_PAGEID, pageId);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        // A null return is ignored for every action id, so the base class does not see cancelled
        // closes either.
        if (returnData == null) {
            return;
        }
        if (OPERATION.equals(actionId)) {
            this.setCloseDataForOperation(returnData);
        } else {
            super.closedCallBack(evt);
        }
    }

    private void setCloseDataForOperation(Object returnData) {
        // Non-list return data is ignored. Codes are joined with commas while counting; the item
        // whose code pushes the length past 300 and all items after it are dropped. For example,
        // 295 characters followed by "submit" gives 301, so "submit" is dropped.
        if (returnData instanceof List) {
            int maxSize = 300;
            boolean overlength = false;
            List<Map<String, Object>> operations = (List<Map<String, Object>>) returnData;
            List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(operations.size());
            if (!operations.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (Map<String, Object> tmp : operations) {
                    sb.append(tmp.get(NUMBER));
                    if (sb.length() > maxSize) {
                        overlength = true;
                        break;
                    }
                    // Each kept map is changed in place to get a new list element id.
                    tmp.put("id", BpmnDiffUtil.getListElementId(DECISION_OPTIONS));
                    data.add(tmp);
                    sb.append(",");
                }
            }

            // The displayed names, decisionOptions and cached codes are all built from the same
            // trimmed list; an empty list clears them.
            this.getModel().setValue(PARTICIPANT_OPERATION,
                    BillPagePluginUtil.getOperationInfosFromReturnValues(data, "name"));
            this.setProperty(DECISION_OPTIONS, data);
            this.getPageCache().put(OPERATIONKEY,
                    BillPagePluginUtil.getOperationInfosFromReturnValues(data, NUMBER));
            // Must run after the model value is set, since it compares that value with the one
            // cached on click.
            this.closePluginViewIfNecessary();

            // 业务流程集成
            String entityNumber = (String) this.getCellProperties().get(ENTITY_NUMBER);
            BizFlowPluginUtil.updateStartItemOperation(this.getModelType(), entityNumber,
                    this.getIdeFormView(), data);
            // The tip tells the user that some operations were left out because of the length
            // limit.
            if (overlength) {
                this.getView().showTipNotification(WFMultiLangConstants.getOperationOverlengthTip());
            }
        }

    }

    protected void cacheOperOrDecisionValue() {
        String value = (String) this.getModel().getValue(PARTICIPANT_OPERATION);
        // Stores the shown text under OPERATION_DECISION_VALUE for closePluginViewIfNecessary.
        this.getPageCache().put(OPERATION_DECISION_VALUE, value);
    }

    /**
     * description:单据操作有变化时，关闭已打开的插件页面
     */
    protected void closePluginViewIfNecessary() {
        String value = this.getPageCache().get(OPERATION_DECISION_VALUE);
        // Returns only when a non-empty cached value equals the current one; if nothing was
        // cached, the plugin page is always closed.
        if (WfUtils.isNotEmpty(value) && value.equals(this.getModel().getValue(PARTICIPANT_OPERATION))) {
            return;
        }
        String pageId = this.getPageCache().get(KEY_PLUGINS_PAGEID);
        IFormView pluginView = null;
        if (WfUtils.isNotEmpty(pageId) && (pluginView = this.getView().getView(pageId)) != null) {
            // The cached id is removed first so the next plugin tab selection opens a new page for
            // the new operations.
            this.getPageCache().remove(KEY_PLUGINS_PAGEID);
            pluginView.close();
            this.getView().sendFormAction(pluginView);
        }
    }

    public void customEvent(CustomEventArgs e) {
        // On "updateOperation", the event arguments and "submit" are passed to the entity
        // operation lookup. If an operation comes back, the choice becomes a single submit entry.
        if ("updateOperation".equals(e.getEventName())) {
            String value = "";
            String SUBMIT = "submit";
            List<Map<String, Object>> data = null;
            try {
                Map<String, Object> operation =
                        EntityMetadataCache.getDataEntityOperate(e.getEventArgs(), SUBMIT);
                if (operation != null && !operation.isEmpty()) {
                    value = ResManager.loadKDString("提交", "WorkflowUsertaskPropConfPlugin_3", "bos-wf-formplugin",
                            new Object[0]);
                    data = new ArrayList<>();
                    Map<String, Object> map = new HashMap<>();
                    map.put("name", value);
                    map.put(NUMBER, SUBMIT);
                    map.put("id", BpmnDiffUtil.getListElementId(DECISION_OPTIONS));
                    data.add(map);
                }
            } catch (Exception ex) {
                log.error(ex.getMessage());
            }
            this.getModel().setValue(PARTICIPANT_OPERATION, value);
            this.setProperty(DECISION_OPTIONS, data);
            this.getPageCache().put(OPERATIONKEY,
                    BillPagePluginUtil.getOperationInfosFromReturnValues(data, NUMBER));
            ((IFormView) e.getSource()).sendFormAction(this.getView());
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Removes the page cache keys of this panel so a reopened panel starts without stale page
        // ids or operation values.
        super.beforeClosed(e);
        // 缓存数据清理下
        // 清理掉单据操作
        this.getPageCache().remove(DECISION_OPTIONS);
        this.getPageCache().remove(OPERATIONKEY);
        this.getPageCache().remove(KEY_PLUGINS_PAGEID);
        this.getPageCache().remove(KEY_MESSAGE_PAGEID);
        this.getPageCache().remove(KEY_NODE_CONTROL_PAGEID);
        this.getPageCache().remove(KEY_BASIC_INFO_PAGEID);
        this.getPageCache().remove(OPERATION_DECISION_VALUE);
        this.getPageCache().remove(KEY_EXPEND_INFO_PAGEID);
    }
}
