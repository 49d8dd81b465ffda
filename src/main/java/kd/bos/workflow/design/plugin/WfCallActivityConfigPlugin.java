/*
 * Edits the settings of a sub-process (call activity) node in a workflow designer: it copies the
 * node's stored properties into the form when the form is created, opens selection dialogs when
 * fields are clicked, and writes their results back in closedCallBack. The node properties read
 * with getCellProperties and written with setProperty are the shared state that keeps form fields
 * and node data in step. The page cache holds the focused input-parameter row between opening and
 * closing the expression dialog, and also the ids of tab pages already loaded. Each dialog is
 * opened with an action id equal to a field key, and closedCallBack uses that same key to route
 * the returned data.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.design.util.BizFlowPluginUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;

/**
 * 子流程节点
 */
public class WfCallActivityConfigPlugin extends AbstractWorkflowConfigurePlugin implements TabSelectListener {

    /**
     * Tab keys; tabSelected matches TAB_MSG, TAB_PLUGIN and TAB_CONTROL, and afterCreateNewData
     * makes TAB_CONTROL visible.
     */
    public static final String TAB_BASE = "tabpageap";
    
    public static final String TAB_MSG = "msgtab";
    
    public static final String TAB_CONTROL = "controltag";

    public static final String TAB_PLUGIN = "plugintab";

    /**
     * The camel-case keys (entityName, callProcessId and so on) are names inside the node's
     * properties, while the lower-case keys further down name form fields; handlers copy values
     * between the two.
     */
    public static final String ENTITYNAMEBIG = "entityName";
    
    public static final String ENTITYNUMBER = "entityNumber";
    
    public static final String ENTITYID = "entityId";
    
    public static final String ADDRESSKEYNAMEBIG = "addressKeyName";
    
    public static final String CALLPROCESSNAMEBIG = "callProcessName";
    
    public static final String CALLPROCESSNUMBERBIG = "callProcessNumber";
    
    public static final String CALLPROCESSIDBIG = "callProcessId";
    
    public static final String NUMBER = "number";
    
    public static final String CALLPROCESSNAME = "callprocessname";
    
    public static final String ENTITYNAME = "entityname";
    
    public static final String CALLEDWAY = "calledway";
    
    public static final String ADDRESSKEYNAME = "addresskeyname";
    
    public static final String ADDRESSKEY = "addresskey";
    
    public final static String PLUGINS_PANEL = "task_plugins_panel";
    
    public static final String MESSAGE_PANEL = "task_msg_panel";
    
    public static final String CONTROL_PANEL = "task_control_panel";

    public static final String SHOWTEXT = "showtext";
    
    public static final String INPARAMETERS_PARAMVALUE = "inparameters_paramvalue";
    
    public static final String INPARAMETERS = "inparameters";
    
    public static final String INPARAMETERS_ID = "inparameters_id";
    
    /**
     * Page-cache key holding the focused grid row, written by openExpressionProps and read then
     * removed by setInParametersValue.
     */
    public static final String INPARAMETERS_INDEX = "inparameters_selected_rowIndex";

    public static final String ADDRESSPROPSPANEL = "addresspropspanel";
    
    /**
     * Page-cache keys for the ids of forms embedded in tabs; a stored id means that tab's form is
     * already loaded.
     */
    public static final String KEY_PLUGINS_PAGEID = "plugins_pageId";
    
    public static final String KEY_MESSAGE_PAGEID = "message_pageId";

    public static final String KEY_CONTROL_PAGEID = "control_pageId";

    public static final String KEY_TASKINFOFORBILLSUMMARY = "taskinfoforbillsummary";

    public static final String ENABLEMULTIINSTANCE = "enablemultiinstance";

    public static final String STARTDIMENSIONFLEX = "startdimensionflex";

    public static final String STARTDIMENSIONCONFIG = "startdimensionconfig";

    public static final String MULTIINSTPANEL = "multiinstpanel";
    /**
     * Keys inside the node's properties for the multi-instance flag and the start-dimension JSON,
     * whose dimensionShowText entry is the text shown in the form.
     */
    public static final String KEY_ENABLEMULTIINSTANCE = "enableMultiInstance";

    public static final String KEY_MULTIINSTANCESTARTDIMENSION = "multiInstanceStartDimension";
    public static final String KEY_DIMENSIONSHOWTEXT = "dimensionShowText";

    @Override
    public void initialize() {
        super.initialize();
        addExclusiveProperty(ADDRESSKEYNAME);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // ENABLEMULTIINSTANCE has no case in click and falls through to super.click; its effect on
        // the start-dimension panel is applied in propertyChanged.
        addClickListeners(ADDRESSKEYNAME, CALLPROCESSNAME, ENTITYNAME, INPARAMETERS_PARAMVALUE, ENABLEMULTIINSTANCE, STARTDIMENSIONCONFIG);
        Tab tab = this.getControl("tabap");
        // Without this registration tabSelected is never called and the tab forms are never
        // loaded.
        tab.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // With no stencil type nothing is loaded into the form and the init bracket below is not
        // entered.
        if (stencilType == null) {
            return;
        }
        IFormView parentView = getView().getParentView();
        // When the parent form is wf_nodeconfigview, the flexpanelap panel is hidden.
        if(parentView != null && parentView.getFormShowParameter() != null
                && "wf_nodeconfigview".equals(parentView.getFormShowParameter().getFormId())) {
            getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap"});
        }
        try{
            // The beginInit / initComplete pair is closed in finally so init mode ends even when
            // loading throws; any exception is shown through showInitErrorMessage and does not
            // propagate.
            this.beginInit();
            super.afterCreateNewData(e);
            JSONObject properties = this.getCellProperties();
            Object entityName = properties.get(ENTITYNAMEBIG);
            // Applies the business-flow visibility and loading before the entity name is written
            // to the form.
            this.initBizFlowProperties(properties);
            this.getModel().setValue(ENTITYNAME, entityName);
            // 为缺少id的入参补全id
            this.repairTimerControlId(properties);

            // Runs after super.afterCreateNewData so the calledway value it reads is already in
            // the model.
            this.visibleCalledWay();
            this.getModel().setValue(ADDRESSKEYNAME, properties.get(ADDRESSKEYNAMEBIG));
            // Missing values become "" so the format never prints "null"; name "Approve" with
            // number "P01" gives "Approve(P01)", a name without a number gives "Approve()", and no
            // name leaves the field untouched.
            Object callProcessName = properties.get(CALLPROCESSNAMEBIG) == null ? "" : properties.get(CALLPROCESSNAMEBIG);
            Object callProcessNumber = properties.get(CALLPROCESSNUMBERBIG) == null ? "" : properties.get(CALLPROCESSNUMBERBIG);
            if (WfUtils.isNotEmptyString(callProcessName)) {
                this.getModel().setValue(CALLPROCESSNAME
                        , String.format("%s(%s)", callProcessName, callProcessNumber));
            }
            this.initMultiInstProperties(properties);
            this.getView().setVisible(true, new String[] {TAB_CONTROL});
            // Passes the loaded properties to the business-flow start-item update together with
            // the model type and designer view.
            BizFlowPluginUtil.addOrUpdateStartItemEntity(this.getModelType(), this.getIdeFormView(), properties);
        } catch (Exception ex) {
            this.showInitErrorMessage(ex);
        }finally {
            initComplete(WfCallActivityConfigPlugin.class);
        }

    }

    private void initMultiInstProperties(JSONObject properties) {
        // A missing or non-Boolean flag counts as false, so the start-dimension panel stays
        // hidden.
        boolean enableMultiInstance = Boolean.TRUE.equals(properties.get(KEY_ENABLEMULTIINSTANCE));
        // An empty or missing dimension object leaves the config field unset; a value that is not
        // a JSONObject throws and is reported by the catch in afterCreateNewData.
        JSONObject startDimension = (JSONObject) properties.get(KEY_MULTIINSTANCESTARTDIMENSION);
        if (null != startDimension && !startDimension.isEmpty()) {
            getModel().setValue(STARTDIMENSIONCONFIG, startDimension.getString(KEY_DIMENSIONSHOWTEXT));
        }
        this.getView().setVisible(enableMultiInstance, new String[]{STARTDIMENSIONFLEX});
    }

    private void initBizFlowProperties(JSONObject properties) {
        // Only in BizFlowModel are the entity selector and the bill-summary task field shown.
        boolean isBizFlowModel = "BizFlowModel".equals(modelType);
        getView().setVisible(isBizFlowModel, new String[]{ENTITYNAME});
        getView().setVisible(isBizFlowModel, new String[]{KEY_TASKINFOFORBILLSUMMARY});
        if(isBizFlowModel) {
            String entityNumber = (String)DesignerModelUtil.getProperty(properties, ENTITYNUMBER);
            if (WfUtils.isNotEmpty(entityNumber)) {
                // The two-argument overload is called only when the node already has an entity
                // number.
                this.initBizFlowProperties(entityNumber, properties);
            }
        }
        
    }

    /**
     * 为缺少id的入参生成id
     * 
     * @param properties
     */
    private void repairTimerControlId(JSONObject properties) {
        // Assumes position i in the stored array matches grid row i, since the new id is written
        // to the model and to the node's properties by that index.
        JSONArray inParams = (JSONArray) DesignerModelUtil.getProperty(properties, INPARAMETERS);
        if (inParams != null) {
            for (int i = 0; i < inParams.size(); i++) {
                JSONObject item = inParams.getJSONObject(i);
                // For three parameters where only the second has no id, only row 1 gets a
                // generated id; rows that already have ids keep them.
                if (WfUtils.isEmpty(item.getString("id"))) {
                    String id = BpmnDiffUtil.getListElementId("inParameters");
                    this.getModel().setValue(INPARAMETERS_ID, id, i);
                    this.setGridProperty(INPARAMETERS_ID, id, i);
                }
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        // Routes by the key of the clicked control; keys with no case here go to super.click.
        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();
        switch (key) {
            case CALLPROCESSNAME:
                showCallProcess();
                break;
            case ADDRESSKEYNAME:
                showOperation();
                break;
            case ENTITYNAME:
                DesignerModelUtil.openSelectEntitiesPage(this.getView(), this, ENTITYNAME);
                break;
            case INPARAMETERS_PARAMVALUE:
                this.openExpressionProps();
                break;
            case STARTDIMENSIONCONFIG:
                this.openStartDimensionConfig();
                break;
            default:
                super.click(evt);
        }
    }


    private void openStartDimensionConfig() {
        try {
            JSONObject properties = this.getCellProperties();
            Map<String, Object> params = new HashMap<String, Object>();
            // The entity number is sent under the name entraBill, the same name showOperation
            // uses.
            params.put("entraBill", properties.getString(ENTITYNUMBER));
            params.put(ENTITYID, properties.getString(ENTITYID));
            params.put(KEY_MULTIINSTANCESTARTDIMENSION, properties.get(KEY_MULTIINSTANCESTARTDIMENSION));
            // The STARTDIMENSIONCONFIG action id makes closedCallBack pass the result to
            // setStartDimensionValue.
            FormShowParameter showParameter = getShowParameter(STARTDIMENSIONCONFIG, "wf_subproc_startdimension");
            showParameter.setCustomParams(params);
            getView().showForm(showParameter);
        }catch (Exception e){
            // Failures here are only logged; the user gets no message and no dialog opens.
            log.error(String.format("打开子流程多实例启动维度配置页面出错！ %s %s" , e.getMessage(),WfUtils.getExceptionStacktrace(e)));
        }
    }
    /**
     * 打开表达式编辑页面
     */
    private void openExpressionProps() {

        AbstractGrid grid = this.getView().getControl(INPARAMETERS);
        // The focused row is cached because closedCallBack gets only the return data, not the row
        // it belongs to.
        int rowIndex = grid.getEntryState().getFocusRow();
        this.getPageCache().put(INPARAMETERS_INDEX, String.valueOf(rowIndex));
        JSONObject properties = this.getCellProperties();
        FormShowParameter parameter = getShowParameter(INPARAMETERS_PARAMVALUE, "wf_valueexpression");
        Object defaultVal = this.getModel().getValue(INPARAMETERS_PARAMVALUE, rowIndex);

        parameter.setCustomParam(ENTITYNUMBER, DesignerModelUtil.getProperty(properties, ENTITYNUMBER));
        parameter.setCustomParam("bpmnModel", getModelJsonString());
        parameter.setCustomParam("isVal", Boolean.TRUE);
        parameter.setCustomParam("ruleType", ConditionalRuleType.sequenceFlow);
        String expression = null;
        // An empty cell opens the dialog with neither an expression nor a tip.
        if (WfUtils.isNotEmptyString(defaultVal)) {
            expression = defaultVal.toString();
            // "${a.b}" matches and becomes "a.b"; replaceAll removes every $, { and } character,
            // so "${x{1}}" becomes "x1"; a value such as "abc" instead sends the not-an-expression
            // tip.
            if(expression.startsWith("${") && expression.matches("\\$\\{.+\\}")) {
                expression = expression.replaceAll("\\$|\\{|\\}", "");
                parameter.setCustomParam("expression", expression);
            } else {
                parameter.setCustomParam("tip", WFMultiLangConstants.getValueIsNotExpressionTip());
            }
            
        }
        this.getView().showForm(parameter);
    }

    private void showCallProcess() {
        try {
            JSONObject processProps = this.getProcessProperties();
            Map<String, Object> processProperties = new HashMap<String, Object>();
            // The current process id is passed to the sub-process selector.
            processProperties.put("process_id", processProps.getString("process_id"));
            String entraBillId = processProps.getString("entraBillId");
            // When the process has no entraBillId, the parent form's entityId custom parameter is
            // looked up as an entity number; a form opened with openByNodeTemplate "true" resolves
            // the entitynumber parameter instead.
            if (WfUtils.isEmpty(entraBillId)){
                String entraBillNum = (String) this.getView().getParentView().getFormShowParameter().getCustomParam(ENTITYID);
                entraBillId = this.getEntityBillIdByNumber(entraBillNum);
                //记录从所有节点配置页面打开的副本
                Object openByNodeTemplateCustomParam = this.getView().getFormShowParameter().getCustomParam("openByNodeTemplate");
                if ("true".equals(openByNodeTemplateCustomParam)) {
                    entraBillNum = (String)this.getView().getFormShowParameter().getCustomParam("entitynumber");
                    entraBillId = this.getEntityBillIdByNumber(entraBillNum);
                }
            }
            // If no id was found either way, a tip is shown for 3000 ms and the selector is not
            // opened.
            if (WfUtils.isEmpty(entraBillId)) {
                getView().showTipNotification(ResManager.loadKDString("请配置单据后再选择。",
                        "WfCallActivityConfigPlugin_0", "bos-wf-formplugin", new Object[0]), 3000);
                return;
            }
            processProperties.put("entraBillId", entraBillId);
            processProperties.put("selected", this.getCellProperties().get(CALLPROCESSIDBIG));
            // In BizFlowModel the node's own entityId replaces the value checked above before the
            // selector opens.
            if ("BizFlowModel".equals(modelType)) {
                processProperties.put("entraBillId", this.getCellProperties().get(ENTITYID));

            }

            Map<String, Object> context = new HashMap<String, Object>();
            context.put("processProperties", processProperties);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("context", context);
            params.put("processType", processProps.getString("processType"));
            // The CALLPROCESSNAME action id makes closedCallBack pass the chosen process to
            // setCloseDataForSubProcess.
            FormShowParameter showParameter = getShowParameter(CALLPROCESSNAME, "wf_selectsubprocess");
            showParameter.setCustomParams(params);
            this.getView().showForm(showParameter);
        } catch (Exception e) {
            log.error(String.format("初始化子流程相关信息出错--模型转换出错！ %s %s", e.getMessage(),
                    WfUtils.getExceptionStacktrace(e)));
        }
    }
    
    /**
     * 通过number获取单据id
     */
    private String getEntityBillIdByNumber(String entraBillNum) {
        // Returns "" when the number is empty or no bos_entityobject row has that number;
        // otherwise returns the matched row's dentityid.
        if (WfUtils.isNotEmpty(entraBillNum)) {
            QFilter[] entityFilters = new QFilter[]{new QFilter(NUMBER, "=", entraBillNum)};
            DynamicObject entity = QueryServiceHelper.queryOne("bos_entityobject", "dentityid", entityFilters);
            if (entity != null) {
                return (String) entity.get("dentityid");
            }
        }
        return "";
    }

    private void showOperation() {
        try {
            JSONObject properties = this.getCellProperties();
            Map<String, Object> processProperties = new HashMap<String, Object>();
            processProperties.put("entraBill", properties.getString(ENTITYNUMBER));
            Map<String, Object> context = new HashMap<String, Object>();
            context.put("processProperties", processProperties);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("context", context);
            //操作默认为单选
            params.put("selchexkbox", false);
            // The chosen operation comes back through closedCallBack to setCloseDataForOperation.
            FormShowParameter showParameter = getShowParameter(ADDRESSKEYNAME, "wf_formoperation");

            showParameter.setCustomParams(params);
            this.getView().showForm(showParameter);
        } catch (Exception e) {
            log.error(String.format("初始化操作相关信息出错--模型转换出错！ %s %s", e.getMessage(),
                    WfUtils.getExceptionStacktrace(e)));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        // Null return data ends handling here, before the switch, so super.closedCallBack is not
        // called for it either.
        if (returnData == null) {
            return;
        }
        switch (actionId) {
            case CALLPROCESSNAME:
                setCloseDataForSubProcess(returnData);
                break;
            case ENTITYNAME:
                this.setCloseDataForEntryBill(returnData);
                break;
            case ADDRESSKEYNAME:
                this.setCloseDataForOperation(returnData);
                break;
            case INPARAMETERS_PARAMVALUE:
                this.setInParametersValue(returnData);
                break;
            case STARTDIMENSIONCONFIG:
                setStartDimensionValue(returnData);
                break;
            default:
                super.closedCallBack(evt);
        }
    }

    private void setStartDimensionValue(Object returnData) {
        // An empty string clears both the stored dimension and the shown text; a JSONObject
        // replaces both; any other type changes nothing.
        if (returnData instanceof String && ((String)returnData).equals("")){
            setProperty(KEY_MULTIINSTANCESTARTDIMENSION, null);
            getModel().setValue(STARTDIMENSIONCONFIG, null);
        }else if (returnData instanceof JSONObject){
            setProperty(KEY_MULTIINSTANCESTARTDIMENSION, returnData);
            getModel().setValue(STARTDIMENSIONCONFIG, ((JSONObject)returnData).get(KEY_DIMENSIONSHOWTEXT));
        }
    }

    private void setInParametersValue(Object returnData) {
        // The cached row index is removed at the end whether or not a Map came back, so a stale
        // index is never reused.
        if (returnData instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) returnData;
            int focus = Integer.parseInt(this.getPageCache().get(INPARAMETERS_INDEX));
            String expression = (String) m.get("expression");
            // A returned "a.b" is stored as "${a.b}"; an empty expression is stored unchanged, so
            // the cell is cleared.
            if(WfUtils.isNotEmpty(expression)) {
                expression = String.format("${%s}", expression);
            }
            this.getModel().setValue(INPARAMETERS_PARAMVALUE, expression, focus);
        }
        this.getPageCache().remove(INPARAMETERS_INDEX);
    }

    public void setCloseDataForSubProcess(Object returnData) {
        // Expects a map with id, name and number; the shown text is built the same way as in
        // afterCreateNewData, e.g. "Approve(P01)".
        Map<String, String> evtData = (Map<String, String>) returnData;
        this.getModel().setValue(CALLPROCESSNAME
                , String.format("%s(%s)", evtData.get("name"), evtData.get(NUMBER)));

        this.setProperty(CALLPROCESSIDBIG, evtData.get("id"));
        this.setProperty(CALLPROCESSNAMEBIG, evtData.get("name"));
        this.setProperty(CALLPROCESSNUMBERBIG, evtData.get(NUMBER));
    }

    protected void setCloseDataForEntryBill(Object returnData) {
        if(returnData instanceof Map) {
            // The previous entity number is read before it is overwritten, because the start-item
            // update below needs both the old and the new value.
            String oriEntityNumber = (String)getProperty(ENTITYNUMBER);
            Map<String, Object> data = (Map<String, Object>) returnData;
            this.getModel().setValue(ENTITYNAME
                    , data.get("name"));


            String entityId = (String) data.get("id");
            String entityName = (String) data.get("name");
            String entityNumber = (String) data.get("number");
            // Stores the id, number and name of the chosen entity under their property keys in one
            // call.
            this.setProperties(ENTITYID, entityId
                    , ENTITYNUMBER, entityNumber
                    , ENTITYNAMEBIG, entityName);
            if("BizFlowModel".equals(this.getModelType())) {
                
                // Only in BizFlowModel is the new entity loaded and the start item moved from the
                // old entity number to the new one.
                JSONObject props = this.getCellProperties();
                this.initBizFlowProperties(entityNumber, props);
                String procEntityNumber = BizFlowPluginUtil.getProcessEntityNumber(this.getProcessProperties());
                BizFlowPluginUtil.updateStartItemWhenEntityNumberChanged(this.getIdeFormView()
                        , props
                        , oriEntityNumber
                        , procEntityNumber);
            }
        }
    }


    public void setCloseDataForOperation(Object returnData) {
        if(returnData instanceof Map) {
            Map<String, Object> data = (Map<String, Object>) returnData;
            Object name = data.get("name");
            Object number = data.get("number");
            // The operation name goes to the form field and to addressKeyName, and its number is
            // stored under addressKey.
            this.setProperty(ADDRESSKEYNAMEBIG, name);
            this.setProperty("addressKey", number);
            this.getModel().setValue(ADDRESSKEYNAME, name);
            // The entity number is taken from the node's properties, not from the returned data.
            String entityNumber = (String) this.getCellProperties().get(ENTITYNUMBER);
            BizFlowPluginUtil.updateStartItemOperation(this.getModelType(), entityNumber, this.getIdeFormView(), data);
        }
    }

    @Override
    protected void propertyChanged(final String propName, Object newValue, Object oldValue, int rowIndex) {
        // Runs the base handling first, then the node-specific updates for the changed field.
        super.propertyChanged(propName, newValue, oldValue, rowIndex);
        if (CALLEDWAY.equals(propName)) {
            this.visibleCalledWay();
        } else if (ADDRESSKEYNAME.equals(propName)) {
            // Only clearing the shown name (null or blank) clears the stored name and key; a
            // non-blank value changes nothing here because setCloseDataForOperation stores both.
            if (newValue == null || "".equals(newValue.toString().trim())) {
                this.setProperty(ADDRESSKEYNAMEBIG, null);
                this.setProperty("addressKey", null);
            }
        } else if (CALLPROCESSNAME.equals(propName)) {
            // A blank process name clears all three stored call-process properties at once.
            if (newValue == null || "".equals(newValue.toString().trim())) {
                this.setProperty(CALLPROCESSIDBIG, null);
                this.setProperty(CALLPROCESSNAMEBIG, null);
                this.setProperty(CALLPROCESSNUMBERBIG, null);
            }
        } else if (ENABLEMULTIINSTANCE.equals(propName)){
            this.getView().setVisible((Boolean)newValue, new String[]{STARTDIMENSIONFLEX});
        }else if (STARTDIMENSIONCONFIG.equals(propName)){
            // An emptied dimension text drops the stored dimension config too.
            if (WfUtils.isEmptyString(newValue)){
                this.setProperty(KEY_MULTIINSTANCESTARTDIMENSION, null);
            }
        }
    }

    /**
     * 根据调用方式是否可见调用流程或者调用操作
     */
    public void visibleCalledWay() {
        String value = (String) this.getModel().getValue(CALLEDWAY);
        // bindByProdefId shows flexpanelap5 and hides flexpanelap6; any other value, including
        // null, does the reverse.
        if ("bindByProdefId".equals(value)) {
            this.getView().setVisible(Boolean.TRUE, new String[] {"flexpanelap5"});
            this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap6"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[] {"flexpanelap5"});
            this.getView().setVisible(Boolean.TRUE, new String[] {"flexpanelap6"});
        }
        // The multi-instance panel is shown only for bindByProdefId in a WorkflowModel with
        // call-activity multi-instances enabled in configuration.
        boolean enableMultiInstances = "bindByProdefId".equals(value)
                && "WorkflowModel".equals(getModelType())
                && WfConfigurationUtil.enableCallActivityMultiInstances();
        this.getView().setVisible(enableMultiInstances, new String[]{MULTIINSTPANEL});
    }

    /**
     * 标签切换事件
     */
    @Override
    public void tabSelected(TabSelectEvent evt) {
        // Tab keys with no case here, such as the base tab, load nothing.
        String key = evt.getTabKey();
        switch (key){
            case TAB_MSG:
                this.loadMessagePage();
                break;
            case TAB_PLUGIN:
                this.loadTaskPluginsPage();
                break;
            case TAB_CONTROL:
                this.loadNodeControlPage();
                break;
            default:
                break;
        }
    }
    
    protected void loadMessagePage() {
        // Each tab form is embedded on first selection only; the cached page id stops later
        // selections from loading it again.
        String pageId = this.getPageCache().get(KEY_MESSAGE_PAGEID);
        if (pageId == null) {
            pageId = this.showFormInTabContainer("wf_msgnotify_configure", MESSAGE_PANEL);
            this.getPageCache().put(KEY_MESSAGE_PAGEID, pageId);
        }
    }
    
    protected void loadTaskPluginsPage() {
        String pageId = this.getPageCache().get(KEY_PLUGINS_PAGEID);
        if (pageId == null) {
            pageId = this.showFormInTabContainer("wf_task_plugins", PLUGINS_PANEL);
            this.getPageCache().put(KEY_PLUGINS_PAGEID, pageId);
        }
    }

    protected void loadNodeControlPage() {
        String pageId = this.getPageCache().get(KEY_CONTROL_PAGEID);
        if (pageId == null) {
            pageId = this.showFormInTabContainer("wf_callactivity_control", CONTROL_PANEL);
            this.getPageCache().put(KEY_CONTROL_PAGEID, pageId);
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // Only the first row entity passed with the event gets a generated id, and only for the
        // input-parameter grid.
        if(INPARAMETERS.equals(e.getEntryProp().getName())) {
            RowDataEntity[] data = e.getRowDataEntities();
            data[0].getDataEntity().set(INPARAMETERS_ID
                    , BpmnDiffUtil.getListElementId("inParameters"));
        }
        // The id is set before the base handler runs.
        super.afterAddRow(e);
    }
}
