/*
 * Base for the property pages that edit one cell of a workflow graph open in a designer form.
 * initialize walks up to the designer ancestor view, takes its plugin and shared GraphModel, and
 * reads the model type, stencil type and cell id from the show parameters. afterCreateNewData
 * applies the stencil's hidden and read-only states, fills each control from the cell's stored
 * properties or a resolved default, and writes the resolved values back to the cell in one batch.
 * Later edits go through propertyChanged into the graph model, either as one value or as a whole
 * entry grid rebuilt as a JSON array. Each write re-caches the model JSON in the designer plugin
 * and keeps the designer page cache's "data_changed" flag and "initialized_property" path set up
 * to date, while beginInit and initComplete raise and lower the designer's open-page count.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.bpmn.converter.util.ModelConfigUtil;
import kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.graph.model.GraphStencil;
import kd.bos.workflow.bpmn.graph.model.IValueContext;
import kd.bos.workflow.bpmn.graph.model.JsonValueContext;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.model.StateItem;
import kd.bos.workflow.design.plugin.model.StencilConfig;
import kd.bos.workflow.design.plugin.model.StencilCtrlState;
import kd.bos.workflow.design.plugin.model.StencilProperty;
import kd.bos.workflow.design.proctpl.plugin.ProcTemplatePluginUtil;
import kd.bos.workflow.design.util.BillSummaryUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.BillPagePluginUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateEntity;
import kd.bos.workflow.engine.impl.util.BillSummaryType;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.bos.workflow.engine.msg.util.MessageUtils;

/**
 * 模板设计器中的属性页公共父类
 */
public abstract class AbstractWorkflowConfigurePlugin extends AbstractWorkflowPlugin {

    /**
     * Created per instance with the runtime class, so log lines name the concrete subclass rather
     * than this base.
     */
    protected Log log = LogFactory.getLog(this.getClass());

    /**
     * Plugin of the designer or node-template form that owns the graph; set in initialize and used
     * for caching the model JSON, restyling cells and the page count.
     */
    private AbstractWorkflowConfigPlugin idePlugin;

    /**
     * Nearest ancestor view whose form id equals getDesignerFormId(); stays null when no such
     * ancestor exists, and then the plugin and graph model are never set.
     */
    private IFormView ideFormView;

    /**
     * Graph shared with the designer plugin; every property read and write on this page goes
     * through it, keyed by itemId and stencilType.
     */
    private GraphModel graphModel;
    //模板类型
    protected String modelType;
    //当前节点模型ID
    protected String stencilType;
    //节点模板编号
    protected String stencilTemplate;
    //当前节点ItemId
    protected String itemId;

    /**
     * Property names this page handles, filled by addHandleProperties; an empty set means the page
     * handles every property.
     */
    private Set<String> properties = new HashSet<String>();

    /**
     * Fallback values for properties absent from data saved before they existed; getDefaultValue
     * returns these ahead of any configured default.
     */
    private static final Map<String, Object> OLD_DATA_MISSING_PROP_DEFAULTS = new HashMap<String, Object>();

    protected static final String CONTROL_SHRINK = "shrink";

    protected static final String CONTROL_SAVEVECTOR = "savevector";

    protected static final String FLOATLAYERBILLSUMMARY = "floatLayerBillSummary";

    protected static final String BIZFLOWBILLSUMMARY = "bizFlowBillSummary";

    protected static final String BUSINESSID = "businessid";

    protected static final String TEMPLATENAME = "templatename";

    private static final String SV_OUTENTRY_CONTENT = "sv_outmsg_content";

    private static final String SV_INENTRY_CONTENT = "sv_inmsg_content";

    private static final String SV_OUTENTRY_NOTIFYSUBJECT = "sv_outmsg_notifysubject";

    private static final String SV_INENTRY_NOTIFYSUBJECT = "sv_inmsg_notifysubject";

    protected static final String NODETEMPLATECOPY = "nodeTemplateCopy";

    protected static final String NODETEMPALTENUMBER = "nodeTempalteNumber";

    static {
        // Only onlyValidate is registered, so a stored group that lacks it reads as false.
        OLD_DATA_MISSING_PROP_DEFAULTS.put("onlyValidate", Boolean.FALSE);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Custom params in this parameter identify the cell and model and are copied into fields
        // once the designer view is found.
        FormShowParameter parameter = getView().getFormShowParameter();
        //获取弹出本页面的设计器页面
        ideFormView = getWorkflowDesignerView(getView());
        // Without a designer ancestor the method stops early, so idePlugin and graphModel stay
        // null; getCellProperties then yields an empty object and isModelInitialized reports
        // false.
        if (ideFormView == null) {
            return;
        }
        //获取弹出页面的唯一标识，去主页面请求图形模型
        if (parameter.getCustomParam("designer_formId") != null
                && "wf_nodeconfigview".equalsIgnoreCase((String) parameter.getCustomParam("designer_formId"))) {
            // When opened from the node configuration view the plugin is looked up as a
            // node-template plugin; any other designer form id uses the regular designer plugin.
            idePlugin = DesignerModelUtil.getWorkflowNodeTempaltePlugin(ideFormView);
        } else {
            idePlugin = DesignerModelUtil.getWorkflowDesignerPlugin(ideFormView);
        }
        graphModel = idePlugin.getGraphModel();
        modelType = (String) parameter.getCustomParam("model_type");
        stencilType = (String) parameter.getCustomParam("stencil_type");
        stencilTemplate = (String) parameter.getCustomParam("node_template_number");
        itemId = (String) parameter.getCustomParam("itemId");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(new String[] { CONTROL_SHRINK });
    }

    /**
     * 实体模型加载后调用，需要根据模型初始化各扩展控件的缺省值方法：
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // stencilType comes from the show parameter; without it no stencil configuration can be
        // looked up, so nothing is initialised.
        if (stencilType == null) {
            return;
        }
        JSONObject properties = getCellProperties();
        // Picks configuration by node template number when one was passed, falling back to the
        // stencil type (see getStencilConfig).
        StencilConfig config = getStencilConfig();
        StencilCtrlState ctrlState = DesignerModelUtil.getStencilCtrlState(modelType, stencilType, idePlugin.getType());
        // Control states are applied before values are set, so a hidden or read-only field is
        // already in that state when it is filled.
        initControlsState(ctrlState);
        // An empty or missing property object skips filling, which also means no defaults are
        // written back to the cell.
        if (properties != null && !properties.isEmpty()) {
            setCommonFieldValue(config, properties);
        }
        // 重新获取一下节点属性,这样在设置默认值的不会覆盖节点模板的配置属性
        JSONObject props = getCellProperties();
        initNodeTemplate(props);
        // Logs the first snapshot, before any defaults were written.
        log.debug(String.format("%s节点属性：%s", itemId, properties));
        //父页面为节点配置页时隐藏flexpanelap区域
        IFormView parentView = getView().getParentView();
        if (null != parentView && null != parentView.getFormShowParameter()
                && "wf_nodeconfigview".equals(parentView.getFormShowParameter().getFormId())) {
            getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap" });
        }
    }

    protected StencilConfig getStencilConfig() {
        String nodeTplNumber = (String) getView().getFormShowParameter().getCustomParam("node_template_number");
        // A non-empty node template number wins over the stencil type as the configuration key.
        String nodeType = WfUtils.isNotEmpty(nodeTplNumber) ? nodeTplNumber : stencilType;
        return DesignerModelUtil.getStencilConfig(modelType, nodeType);
    }

    /**
     * 初始化隐藏域和只读域的状态
     * @param state
     */
    protected void initControlsState(StencilCtrlState state) {
        // A null state leaves every control as the form declared it.
        if (state != null) {
            initHiddenControls(state.getHidden());
            initReadOnlyControls(state.getReadonly());
        }
    }

    /**
     * 初始化隐藏域的显示
     * @param items
     */
    protected void initHiddenControls(Set<StateItem> items) {
        // Names are collected first so that each visibility state needs only one setVisible call.
        List<String> hiddenProps = new ArrayList<String>();
        List<String> showProps = new ArrayList<String>();
        IFormView view = getView();
        for (StateItem item : items) {
            // Items naming controls absent from this form are skipped, so one shared state list
            // can serve pages with different layouts.
            if (view.getControl(item.getName()) == null) {
                continue;
            }
            // Only Boolean.TRUE hides; false, null or any other value makes the control visible.
            if (Boolean.TRUE.equals(item.getValue())) {
                hiddenProps.add(item.getName());
            } else {
                showProps.add(item.getName());
            }
        }
        if (!hiddenProps.isEmpty()) {
            view.setVisible(Boolean.FALSE, hiddenProps.toArray(new String[0]));
        }
        if (!showProps.isEmpty()) {
            view.setVisible(Boolean.TRUE, showProps.toArray(new String[0]));
        }
    }

    /**
     * 初始化只读域的显示
     * @param items
     */
    protected void initReadOnlyControls(Set<StateItem> items) {
        List<String> disableProps = new ArrayList<String>();
        List<String> enableProps = new ArrayList<String>();
        IFormView view = getView();
        for (StateItem item : items) {
            if (view.getControl(item.getName()) == null) {
                continue;
            }
            // Same rule as for hiding: only Boolean.TRUE disables, anything else enables.
            if (Boolean.TRUE.equals(item.getValue())) {
                disableProps.add(item.getName());
            } else {
                enableProps.add(item.getName());
            }
        }
        if (!disableProps.isEmpty()) {
            view.setEnable(Boolean.FALSE, disableProps.toArray(new String[0]));
        }
        if (!enableProps.isEmpty()) {
            view.setEnable(Boolean.TRUE, enableProps.toArray(new String[0]));
        }
    }

    /**
     * 加载扩展属性并缓存页面，如果title控件存在则把title设置为当前stencil的名字
     * 通过流程建模对象模型，根据具体节点类型和节点属性获取节点属性Map的属性，和页面中的每个控件一一对应，如果获取不到属性值则去缺省值
     *
     * @param properties
     */
    protected void setCommonFieldValue(StencilConfig config, JSONObject properties) {
        IFormView view = getView();
        //模型中存在title,设置title为当前节点名称
        Label label = (Label) view.getControl("title");
        if (null != label) {
            String name = config.getStencilName();
            //设置页面title
            label.setText(String.format(
                    ResManager.loadKDString("%s设置", "AbstractWorkflowConfigurePlugin_1",
                            "bos-wf-formplugin", new Object[0]),
                    name != null ? name : ""));
        }
        //从模型模板中加载所有的属性,设置页面控件的初始值
        String name = null;
        String group = null;
        String controlName = null;
        Control control = null;
        List<Object> updateProperties = new ArrayList<>();
        // Per-stencil override defaults, consulted in getDefaultValue before the stencil's own
        // default.
        Map<String, Object> isvPropsConfig = ModelConfigUtil.getISVModelPropertiesConfig(config.getId());
        StencilProperty property = null;
        Map<String, StencilProperty> propertiesMap = config.getPropertiesMap();
        // Collects qualified names absent from the stored properties in the management scene; they
        // are written to the designer cache as initialised paths.
        Set<String> initedProps = new HashSet<String>(propertiesMap.size());
        //获取每一个属性定义，然后在向页面赋值
        for (Map.Entry<String, StencilProperty> entry : propertiesMap.entrySet()) {
            String key = entry.getKey();
            // The "macros" entry never maps to a control and is skipped.
            if ("macros".equals(key)) {
                continue;
            }
            property = entry.getValue();
            name = controlName = property.getPropertyName();
            group = property.getGroupId();
            // Properties another plugin handles are skipped, so pages sharing a stencil do not
            // overwrite each other's values.
            if (!isHandledProperty(name)) {
                continue;
            }
            if (WfUtils.isNotEmpty(group)) {
                // The lookup path is qualified with any non-empty group, "base" included, e.g.
                // group "billSetting" and name "formKey" give "billSetting.formKey"; controlName
                // keeps the plain name.
                name = String.format("%s.%s", group, name);//name = group.name
            }
            //在管理节点处，由于数据需要从业务数据库里拿出来，可能出现业务数据库里没有某些属性的情况，此时需要记录下这些值，不让业务数据库保存之
            if ("management".equals(getScene()) && !BpmnModelUtil.hasProperty(properties, name)) {
                if (!"extAttrGroup".equals(name)) {
                    initedProps.add(name);
                }
            }
            // Controls are looked up by the plain property name, so a form control must carry
            // exactly that key to be filled.
            control = view.getControl(controlName);
            //获得控件
            if (control != null) {
                initPropertyValue(property, control, properties, name, updateProperties, isvPropsConfig);
            } else {
                // With no control the value is not shown, but a missing value still gets its
                // default written back to the cell.
                initPropertyDefaultValue(properties, name, controlName, updateProperties, isvPropsConfig, property);
            }
        }

        if (!initedProps.isEmpty()) {
            recordInitedProps(initedProps);
        }

        // updateProperties holds alternating name and value entries, written to the cell in one
        // batch followed by one cache refresh.
        setProperties(updateProperties.toArray(new Object[0]));//设置节点属性
    }

    /**
     * 为控件设置缺省值
     * @param properties
     * @param name
     * @param controlName
     * @param updateProperties
     * @param isvPropsConfig
     * @param property
     */
    protected void initPropertyDefaultValue(JSONObject properties, String name, String controlName,
            List<Object> updateProperties, Map<String, Object> isvPropsConfig, StencilProperty property) {
        //页面中的控件不存在，则获取属性值
        Object value = getInitPropValue(properties, name);
        //设置属性的默认值
        if ((value == null) && property.getDefaultValue() != null) {
            // Only when the stored value is null and the stencil defines a default; the resolved
            // default may differ through ISV overrides or special-value handling.
            updateProperties.add(controlName);
            updateProperties.add(getDefaultValue(properties, property, isvPropsConfig));
        }
    }

    /**
     * 处理控件值。
     *
     * @param property
     * @param control
     * @param properties
     * @param propName
     * @param updateProperties
     * @param isvPropsConfig
     */
    protected void initPropertyValue(StencilProperty property, Control control, JSONObject properties, String propName,
            List<Object> updateProperties, Map<String, Object> isvPropsConfig) {

        Object value = getInitPropValue(properties, propName);
        // A stored value always wins; the default is resolved only when the stored value is null.
        value = (value != null) ? value : getDefaultValue(properties, property, isvPropsConfig);
        // Strips any dotted prefix, e.g. "billSetting.formKey" gives "formKey" and a plain "name"
        // stays "name"; the greedy prefix makes "a.b.c" give "c".
        String propertyName = propName.replaceFirst("(.+\\.)?(\\w+)", "$2");
        // 处理分录控件
        if (control instanceof EntryGrid) {
            // A JSON array fills the grid; any other value, null included, clears the grid's entry
            // data.
            if (value instanceof JSONArray) {
                initEntryGridValue((EntryGrid) control, (JSONArray) value);
            } else {
                getModel().deleteEntryData(control.getKey());
            }
        } else if (control instanceof MulBasedataEdit) {
            if (value instanceof JSONArray) {
                // Arrays set the multi-select as-is; other non-null values are split on commas,
                // e.g. "1,2" becomes ["1","2"]. Null leaves the field unchanged.
                getModel().setValue(control.getKey(), ((JSONArray) value).toArray());
            } else if (value != null) {
                getModel().setValue(control.getKey(), String.valueOf(value).split("\\,"));
            }
        } else {
            // For plain fields, a null value or a key with no data model property does nothing and
            // adds no write-back pair.
            if (value == null) {
                return;
            }

            if (this.getModel().getProperty(control.getKey()) == null) {
                return;
            }

            getModel().setValue(control.getKey(), value);
            //将值返回
            updateProperties.add(propertyName);
            updateProperties.add(value);
        }
    }

    protected Object getInitPropValue(JSONObject properties, String propName) {
        // 获取属性值
        Object value = DesignerModelUtil.getProperty(properties, propName);
        return value;
    }

    protected Object getDefaultValue(JSONObject properties, StencilProperty property,
            Map<String, Object> isvPropsConfig) {
        String group = property.getGroupId();
        // Qualifies the key with the group unless the group is null or "base"; "base" properties
        // sit at the top level.
        String propKey = ((group != null) && !"base".equals(group))
                ? String.format("%s.%s", group, property.getPropertyName())
                : property.getPropertyName();

        String propertyName = property.getPropertyName();
        // Applies only when the property's group object exists in the stored data but lacks this
        // key, which marks data saved before the property existed.
        if (OLD_DATA_MISSING_PROP_DEFAULTS.containsKey(propertyName) && WfUtils.isNotEmpty(group)
                && !group.equals("base") && properties.containsKey(group)
                && !BpmnModelUtil.hasProperty(properties, propKey)) {
            return OLD_DATA_MISSING_PROP_DEFAULTS.get(propertyName);
        }
        Object defaultVal = null;
        // An ISV value, looked up by the qualified key, overrides the stencil's own default.
        if (isvPropsConfig != null) {
            defaultVal = BpmnModelUtil.getProperty(isvPropsConfig, propKey);
        }
        if (defaultVal == null) {
            defaultVal = property.getDefaultValue();
        }
        //处理特殊语法变量
        try {
            // Special syntax in the default is resolved against the process root properties and
            // this cell's properties.
            IValueContext valueContext = new JsonValueContext(getProcessProperties(), properties);
            defaultVal = GraphCodecUtils.handlSpecialValue(valueContext, defaultVal);
        } catch (Exception e) {
            log.error(String.format("get %s defaultValue failed! %s", property.getPropertyName(),
                    WfUtils.getExceptionStacktrace(e)));
        }
        return defaultVal;
    }

    /**
     * 设置页面打开中的状态变量
     *
     */
    protected void beginInit() {
        FormShowParameter parameter = getView().getFormShowParameter();
        String parentFormId = parameter.getParentFormId();
        // Counts the page as opening only when its direct parent is the designer form, so nested
        // dialogs opened from a page are not counted.
        if (getDesignerFormId().equals(parentFormId)) {
            beginOpenPage(parameter.getFormId(), parameter.getPageId(), parentFormId);
        }
    }

    /**
     * 初始化节点模板信息
     * @param props 节点属性
     */
    protected void initNodeTemplate(JSONObject props) {
        // Pages without a template-name control skip template lookup.
        if (getView().getControl(TEMPLATENAME) == null) {
            return;
        }
        if ("BizFlowModel".equals(modelType)) {// 业务流不显示模板字段
            getView().setVisible(Boolean.FALSE, new String[] { TEMPLATENAME });
            return;
        }
        // A template name already in the model is kept, so the lookup runs once per page.
        String value = (String) this.getModel().getValue(TEMPLATENAME);
        // 模板字段已取值则不再处理
        if (WfUtils.isNotEmpty(value)) {
            return;
        }
        QFilter filter = null;
        // A stored template id takes priority over the template number; when neither is set
        // nothing is queried.
        Long templateId = props.getLong("templateId");
        if (WfUtils.isNotEmpty(templateId)) {
            filter = new QFilter("id", "=", templateId);
        } else {
            String templateNumber = props.getString("template");
            if (WfUtils.isNotEmpty(templateNumber)) {
                filter = new QFilter("number", "=", templateNumber);
            }
        }
        if (filter == null) {
            return;
        }
        List<NodeTemplateEntity> templates = getRepositoryService().findEntitiesByFilters(
                "wf_nodetemplate", new QFilter[] { filter }, "name", null);
        // Only the first matching template's name is shown.
        if (!templates.isEmpty()) {
            getModel().setValue(TEMPLATENAME, templates.get(0).getName());
        }
    }

    protected String getDynamicPlugin(String formId) {
        // The custom param maps a sub-form id to its plugin name; it is passed on by
        // showFormInTabContainer.
        Map<String, String> pluginMap = (Map<String, String>) getView().getFormShowParameter()
                .getCustomParam("dynamic_config_plugin");
        if (pluginMap != null) {
            return pluginMap.get(formId);
        }
        return null;
    }

    protected String getDesignerFormId() {
        String formId = (String) getView().getFormShowParameter()
                .getCustomParam("designer_formId");
        // Falls back to the standard designer form id when no designer form id was passed.
        return formId != null ? formId : "ide_workflowdesigner";
    }

    protected String getScene() {
        String formId = getDesignerFormId();
        // These two form ids mark the management scene, where properties come from business data;
        // every other form id is the designer scene.
        if ("wf_processconfig_scheme".equals(formId) || "wf_advancedprop_setting".equals(formId)) {
            return "management";
        }
        return "designer";
    }

    protected boolean propertyIsHide(String property) {
        return DesignerModelUtil.isPropertyNeedHide(modelType, stencilType, property, getScene());
    }

    /**
     * 改变模型的节点类型-后端
     * @param itemId 节点ID,例如StartEvent_1
     * @param view 节点设置表单页
     * @param newType stencilId
     */
    protected void changeNodeType(String itemId, IFormView view, String newType) {
        GraphCell cell = graphModel.getGraphCell(itemId);
        String style = cell.getStyle();
        // Replaces only the first stencil segment of the style, e.g. "ierp.bpmn.UserTask;shape=x"
        // with newType "BillTask" gives "ierp.bpmn.BillTask;shape=x".
        String newStyle = style.replaceFirst("(ierp\\.bpmn\\.)\\w+;", String.format("$1%s;", newType));
        cell.setStyle(newStyle);
        GraphStencil stencil = cell.getStencil();
        // The field, the stencil id and the designer's cell style all change together, so later
        // property writes use the new stencil type.
        this.stencilType = newType;
        stencil.setId(newType);
        idePlugin.changeStyle(itemId, view, newStyle);
        updateModelInCache();
    }

    /**
     * 初始化结束
     *
     */
    protected void initComplete(Class<? extends AbstractWorkflowConfigurePlugin> plugin) {
        // A subclass passes its own class, so only the concrete page ends the open-page count
        // begun in beginInit; a null argument ends it unconditionally.
        if (plugin == null || plugin.equals(this.getClass())) {
            endOpenPage(getView().getFormShowParameter().getFormId(), getView().getFormShowParameter().getPageId());
        }
    }

    /**
     * 点击事件的方法不要覆盖，覆盖的时候需要调用一下super的方法
     * 需要处理设置页面点击事件的控件内容，如果处理了则不用继续往下调用子类继承
     *
     */
    @Override
    public void click(EventObject evt) {
        Control ctl = (Control) evt.getSource();
        String key = ctl.getKey();
        switch (key) {
            // The shrink control collapses the designer's configuration panel; every other click
            // goes to the parent class.
            case CONTROL_SHRINK:
                idePlugin.shrinkConfigurePanel(getView());
                break;
            default:
                super.click(evt);
                break;
        }

    }

    /**
     * 处理属性改变事件,其他页面调用,不直接覆盖使用
     *      @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataEntityProperty property = e.getProperty();
        String propName = property.getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first entry of the change set is used, so a batch change is treated as the
        // change of its first row.
        Object newValue = changeData[0].getNewValue();
        Object oldValue = changeData[0].getOldValue();
        int rowIndex = changeData[0].getRowIndex();//获取属性变更的行

        propertyChanged(propName, newValue, oldValue, rowIndex);
    }

    protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
        //当改变的属性要排除并且不是分录控件，则不处理
        if (isExclusiveProperty(propName) || isEntryShowField(propName) || !isHandledProperty(propName)) {
            // Clearing the rule display field in a row also clears the matching "outmsg_rule"
            // value in that row.
            if ("sv_outmsg_rule".equals(propName) && WfUtils.isEmpty((String) newValue)) {
                getModel().setValue("outmsg_rule", newValue, rowIndex);
                getModel().endInit();
            }
            return;
        }

        if ("expiretime".equals(propName)) {
            log.debug("需要变更的值为" + newValue + "旧值" + oldValue);
        }
        // 当控件为分录时，获取整个分录的值
        if (propName.indexOf('_') > 1) {
            setGridProperty(propName, newValue, rowIndex);
        } else {
            setProperty(propName, newValue);// 根据命名规则设置属性
        }
    }

    /**
     * 给TextEdit控件添加点击事件，控件为空不处理
     *
     * @param edits
     */
    protected void addButtonClickListener(TextEdit... edits) {
        // A null edit ends the loop, so edits after it receive no listener.
        for (TextEdit edit : edits) {
            if (edit == null) {
                return;
            }
            edit.addButtonClickListener(this);
        }
    }

    /**
     * 设置属性页changedata中的属性更改到数据模型
     *
     * @param name 属性名
     * @param value 属性值
     */
    protected void setProperty(String name, Object value) {
        // Writes the value, marks the designer data as changed, then removes the path from the
        // initialised set that setPropertyOnly just added it to, so a value set here does not stay
        // in that set.
        setPropertyOnly(name, value);
        //标记页面数据有变更
        IPageCache idePageCache = ideFormView.getService(IPageCache.class);
        idePageCache.put("data_changed", "true");
        String path = getPropPath(name);
        delInitedProp(path);
    }

    protected void setPropertyOnly(String name, Object value) {
        // Writes the value and refreshes the cached model JSON, then records the path as
        // initialised without marking the data changed.
        this.graphModel.setProperty(itemId, this.stencilType, name, value);
        afterSetProperty(name, value);

        String path = getPropPath(name);
        recordInitedProp(path);
    }

    private String getPropPath(String prop) {
        StencilProperty property = DesignerModelUtil.getConfigProperty(this.modelType, this.stencilType, prop);
        String groupId = null;
        String propertyName = null;
        if (property != null) {
            groupId = property.getGroupId();
            propertyName = property.getPropertyName();
        }
        // An unknown property passes null group and name to getPropertyPath.
        return DesignerModelUtil.getPropertyPath(groupId, propertyName);
    }

    private void recordInitedProp(String path) {
        Set<String> paths = new HashSet<String>();
        paths.add(path);
        recordInitedProps(paths);
    }

    private void recordInitedProps(Set<String> paths) {
        IPageCache idePageCache = ideFormView.getService(IPageCache.class);
        String initedPropertiesStr = idePageCache.get("initialized_property");
        if (WfUtils.isEmpty(initedPropertiesStr)) {
            // The cache holds the set as a JSON string; the first write creates it, later writes
            // merge into the stored set.
            initedPropertiesStr = SerializationUtils.toJsonString(paths);
            idePageCache.put("initialized_property", initedPropertiesStr);
        } else {
            Set<String> initedPropsSet = SerializationUtils.fromJsonString(initedPropertiesStr, Set.class);
            initedPropsSet.addAll(paths);
            initedPropertiesStr = SerializationUtils.toJsonString(initedPropsSet);
            idePageCache.put("initialized_property", initedPropertiesStr);
        }
    }

    private void delInitedProp(String path) {
        IPageCache idePageCache = ideFormView.getService(IPageCache.class);
        String initedPropertiesStr = idePageCache.get("initialized_property");
        // Nothing is removed when the set has not been written yet.
        if (WfUtils.isNotEmpty(initedPropertiesStr)) {
            Set<String> initedPropsSet = SerializationUtils.fromJsonString(initedPropertiesStr, Set.class);
            initedPropsSet.remove(path);
            initedPropertiesStr = SerializationUtils.toJsonString(initedPropsSet);
            idePageCache.put("initialized_property", initedPropertiesStr);
        }
    }

    /**
     * 属性值修改后的回调
     *
     */
    protected void afterSetProperty(String name, Object value) {
        updateModelInCache();
        updateCellNameForPage(name, value);
    }

    /**
     * 更新当前节点页面的名称
     * @param name
     * @param value
     */
    protected void updateCellNameForPage(String name, Object value) {
        if ("name".equals(name)) {
            // Only a change to "name" renames the cell in the designer view.
            idePlugin.updateCellName(itemId, getCurrentView(), (String) value);
        }
    }

    protected void setProperty(JSONObject properties, String name, Object value) {
        // Does nothing before a stencil type is known.
        if (stencilType == null) {
            return;
        }
        this.graphModel.setProperty(itemId, this.stencilType, name, value, properties);
        afterSetProperty(name, value);
        String path = getPropPath(name);
        recordInitedProp(path);
    }

    /**
     * 获取属性值
     * @param name
     * @return
     */
    protected Object getProperty(String name) {
        if (stencilType == null) {
            return null;
        }
        return this.graphModel.getProperty(itemId, this.stencilType, name);
    }

    protected IFormView getCurrentView() {
        return getView();
    }

    /**
     * pairs alternate property name and value, as built by setCommonFieldValue.
     */
    protected void setProperties(Object... pairs) {
        this.graphModel.setProperties(itemId, this.stencilType, pairs);
        updateModelInCache();
    }

    protected void setProperties(JSONObject properties, Object... pairs) {
        this.graphModel.setProperties(itemId, this.stencilType, properties, pairs);
        updateModelInCache();
    }

    protected void updateModelInCache() {
        // Every write through this page refreshes the designer's cached model JSON, keeping the
        // designer's copy current.
        idePlugin.cacheModelJson(this.graphModel.getBpmnModelJson());
    }

    /**
     * 更新当前页面处于新弹出状态的表单个数
     * @param increment
     */
    private void updatePageCount(boolean increment) {
        // Counts this page in the designer's open-page counter; increments come from beginOpenPage
        // and decrements from endOpenPage.
        idePlugin.updatePageCount(increment, getView());
    }

    /**
     * 删除属性
     *
     * @param property
     */
    protected void deleteProperty(String property) {
        this.graphModel.deleteProperty(itemId, this.stencilType, property);
        updateModelInCache();
    }

    protected void deleteProperties(String... properties) {
        this.graphModel.deleteProperties(itemId, this.stencilType, properties);
        updateModelInCache();
    }

    private IFormView getWorkflowDesignerView(IFormView view) {
        IFormView parentView = view;
        // Starts from the parent, so the view itself is never returned even if it is the designer
        // form.
        while ((parentView = parentView.getParentView()) != null) {
            if (getDesignerFormId().equals(parentView.getFormShowParameter().getFormId())) {
                return parentView;
            }
        }
        return null;
    }

    protected IFormView getRootConfigView(IFormView view) {
        IFormView parentView = view;
        do {
            // Unlike getWorkflowDesignerView, checks the starting view itself and matches the view
            // whose parent form is the designer, i.e. the top-level configuration page.
            if (getDesignerFormId().equals(parentView.getFormShowParameter().getParentFormId())) {
                return parentView;
            }
        } while ((parentView = parentView.getParentView()) != null);
        return null;
    }

    protected AbstractWorkflowConfigPlugin getWorkflowDesignerPlugin() {
        return idePlugin;
    }

    /**
     * 设置独立属性方法
     *
     * @param propNames
     */
    protected void addExclusiveProperty(String... propNames) {
        if (propNames == null) {
            return;
        }
        Map<String, String> excludeNameMap = new HashMap<String, String>(propNames.length);
        for (String propName : propNames) {
            // Keys are lowercased, so isExclusiveProperty matches without regard to case; entries
            // live in this page's cache and persist across requests of the page.
            excludeNameMap.put("excludeNames_" + propName.toLowerCase(), propName);
        }
        getPageCache().put(excludeNameMap);
    }

    /**
     * 添加由本插件处理的属性
     *
     * @param propNames
     */
    protected void addHandleProperties(String... propNames) {
        properties.addAll(Arrays.asList(propNames));
    }

    /**
     * 判断是否是处理的属性
     *
     * @param propertyName
     * @return
     */
    protected boolean isHandledProperty(String propertyName) {
        // True for every name while no handled properties were registered.
        return properties.isEmpty() || (!properties.isEmpty() && properties.contains(propertyName));
    }

    protected boolean isExclusiveProperty(String propName) {
        String key = "excludeNames_" + propName.toLowerCase();
        return getPageCache().get(key) != null;
    }

    protected IFormView getIdeFormView() {
        return this.ideFormView;
    }

    /*
     * 获取主页面缓存中的json数据
     * @param key json数据的键
     */
    protected String getIdeViewPageCacheData(String key) {
        IPageCache pageCache = getIdeFormView().getService(IPageCache.class);
        return pageCache.get(key);
    }

    /**
     * Lets the owner repoint this page at another cell without re-running initialize.
     */
    public void updateStencilAndItemId(String stencilType, String itemId) {
        this.stencilType = stencilType;
        this.itemId = itemId;
    }

    /**
     * 开始设置页显示前的处理
     *
     * @param formId 要打开的设置页ID
     * @param pageId 设置页产生的pageID
     * @param parentFormId 触发打开设置页的设置页ID
     */
    protected void beginOpenPage(String formId, String pageId, String parentFormId) {
        // Pages with no cell id are not counted.
        if (this.itemId == null) {
            return;
        }
        log.debug(String.format("[%s节点] %s --open-> %s[%s]  [time:%s]", itemId, parentFormId, formId, pageId,
                System.currentTimeMillis()));
        updatePageCount(true);
    }

    /**
     * 设置页数据加载结束处理
     *
     * @param formId 设置页ID
     * @param pageId 设置页pageID
     */
    private void endOpenPage(String formId, String pageId) {
        if (this.itemId == null) {
            return;
        }
        log.debug(String.format("[%s节点] %s[%s] finished!  [time:%s]", itemId, formId, pageId,
                System.currentTimeMillis()));
        updatePageCount(false);
    }

    protected String getCacheKey(IFormView view, String openFormId) {
        return getCacheKey(view, openFormId, "");
    }

    protected String getCacheKey(IFormView view, String openFormId, String suffix) {
        // With the empty suffix the key ends in an underscore, e.g. "pageA_wf_form_".
        return String.format("%s_%s_%s", view.getPageId(), openFormId, suffix);
    }

    /**
     * 获取当前图形节点的属性值
     * @return
     */
    protected JSONObject getCellProperties() {
        // Before initialisation, or without a designer ancestor, an empty object is returned.
        if (this.graphModel == null) {
            return new JSONObject();
        }
        Map<String, Object> properties = this.graphModel.getCellProperties(itemId);
        return (JSONObject) JSON.toJSON(properties);
    }

    protected boolean isModelInitialized() {
        return graphModel != null;
    }

    /**
     * 获取当前节点图形模型对象
     * @return GraphCell
     */
    protected GraphCell getGraphCell() {
        return this.graphModel.getGraphCell(itemId);
    }

    /**
     * 获取指定ID的图形节点
     *
     * @return GraphCell
     */
    protected GraphCell getGraphCell(String itemId) {
        return this.graphModel.getGraphCell(itemId);
    }

    /**
     * 获取流程的根节点属性
     *
     * @return
     */
    protected JSONObject getProcessProperties() {
        // The process-level properties live on the root cell with id "node_1".
        Map<String, Object> properties = this.graphModel.getCellProperties("node_1");
        return (JSONObject) JSON.toJSON(properties);
    }

    /**
     * 获取完整的流程模型json
     * @return
     */
    protected String getModelJsonString() {
        return this.graphModel.getBpmnModelJson();
    }

    /**
     * 统一的页面错误提示处理
     *
     * @param msg 错误信息
     * @param ex 异常
     */
    protected void showErrorMessage(String msg, Exception ex) {
        // The notification is shown on the designer view; sendFormAction pushes the designer
        // view's pending actions out with this page's response.
        getIdeFormView().showErrorNotification(msg);
        getView().sendFormAction(getIdeFormView());
        if (ex != null) {
            log.error(WfUtils.getExceptionStacktrace(ex));
        }
    }

    protected void showInitErrorMessage(Exception ex) {
        String msg = null;
        String number = null;
        JSONObject properties = getCellProperties();
        // Sequence flows are identified by number or, failing that, by cell id; other nodes add
        // their name to the message.
        if ("SequenceFlow".equals(stencilType)) {
            if (properties != null) {
                number = properties.getString("number");
            }
            msg = String.format(WFMultiLangConstants.getSequenceFlowConfigInitErrorTip(),
                    number != null ? number : itemId);
        } else {
            String name = "";
            if (properties != null) {
                name = properties.getString("name");
                number = properties.getString("number");
            }
            msg = String.format(WFMultiLangConstants.getNodePropConfigInitErrorTip(), name,
                    number != null ? number : itemId);
        }
        showErrorMessage(msg, ex);
    }

    /**
     * 公共方法，显示操作信息编写
     *
     * @param properties 节点属性
     * @param parameter 之前的参数
     * @param showSelChexkbox 是否显示选择框
     * @param selectValues 默认选择的操作
     */
    protected void showOperationPage(JSONObject properties, FormShowParameter parameter, Boolean showSelChexkbox,
            String selectValues, String closeCallBackKey) {

        String formKey = null;
        String entityId = null;
        // The operation list is built from the bill's form key and the entity id stored on the
        // node.
        formKey = (String) DesignerModelUtil.getProperty(properties, "billSetting.formKey");

        entityId = (String) DesignerModelUtil.getProperty(properties, "entityId");

        Map<String, Object> params = BillPagePluginUtil.getParamstersOperation(formKey, entityId, parameter,
                showSelChexkbox, selectValues);

        // Optional operation numbers are passed except when the dialog itself edits optional
        // operations.
        if (!"optionalopers".equals(closeCallBackKey)) {
            params.put("optionalActions", ProcTemplatePluginUtil.getOptionalOperationNumbers(properties));
        }
        FormShowParameter parameters = getShowParameter(closeCallBackKey, "wf_formoperation", "", params);
        parameter.setShowTitle(true);
        showForm(parameters);
    }

    /**
     * 分录增加事件
     * 1、调用afterAddRow，如果子类需要对 增加分录事件做处理，需要先调用父类，在添加处理逻辑。
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        afterOperateRow(e.getEntryProp());
    }

    /**
     * 分录删除
     * 1、调用afterDeleteRow，如果子类需要对 删除分录数据做处理，需要先调用父类，在添加处理逻辑。
     */
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        afterOperateRow(e.getEntryProp());
    }

    /**
     * 分录上移
     * 1、调用afterOperateRow，如果子类需要对 上移分录数据做处理，需要先调用父类，在添加处理逻辑。
     */
    @Override
    public void afterMoveEntryUp(AfterMoveEntryEventArgs e) {
        afterOperateRow(e.getEntryProp());
    }

    /**
     * 分录下移
     * 1、调用afterOperateRow，如果子类需要对 下移分录数据做处理，需要先调用父类，在添加处理逻辑。
     */
    @Override
    public void afterMoveEntryDown(AfterMoveEntryEventArgs e) {
        afterOperateRow(e.getEntryProp());
    }

    /**
     * 分录新增、删除、移动回调
     * @param entryProp
     */
    protected void afterOperateRow(EntryProp entryProp) {
        String propName = entryProp.getName();
        // Excluded grids are not written back after row changes.
        if (isExclusiveProperty(propName)) {
            return;
        }
        // A row add, delete or move rewrites the whole grid value into the cell.
        setGridPropertyValue(propName);
    }

    /**
     * 给分录的模型字段单独设置值，切换页面取单据头所有字段值的时候也会触发
     * @param gridKey
     */
    protected void setGridPropertyValue(String gridKey) {
        // Grids another plugin handles are skipped, so two pages never both write one grid.
        if (!isHandledProperty(gridKey)) {
            log.debug(String.format("该属性[%s]不由此插件[%s]处理", gridKey, this.getClass().getName()));
            return;
        }
        EntryGrid grid = (EntryGrid) getControl(gridKey);
        setProperty(gridKey, getEntryGridValue(grid));
        if ("inmsg".equals(gridKey) || "outmsg".equals(gridKey)) {
            log.debug(String.format("setGridPropertyValue，设置分录propertyValue。gridKey[%s]，Value[%s]", gridKey,
                    getEntryGridValue(grid)));
        }
    }

    /**
     * 先通过对象模型装载数据，然后拼装数据为BPMN规范定义的json数据
     * 处理分录控件取值：通过获取分录控件的分录数据通过拼装方式拼装为JSONArray的值
     *
     * @param grid 分录控件
     * @return
     */
    protected JSONArray getEntryGridValue(EntryGrid grid) {
        String gridKey = grid.getKey();
        // Reads every row, from 0 to the current row count.
        int rowCount = getModel().getEntryRowCount(gridKey);//获取分录控件
        DynamicObject[] collection = getModel().getEntryEntity(gridKey, 0, rowCount);//将分录控件转化成Dynamicobject

        JSONArray rowVals = new JSONArray();
        JSONObject rowVal = null;
        String name = null;
        for (DynamicObject dynObj : collection) {//遍历分录控件将分录控件的值通过获取DynamicObject中对应控件字段的值
            rowVal = new JSONObject();
            for (Control ctrl : grid.getItems()) {
                name = ctrl.getKey();
                // Display-only "sv_" fields are left out of the stored row objects.
                if (isEntryShowField(name)) {//将显示字段不存入其中
                    continue;
                }
                // Keys drop the grid prefix, e.g. grid "outmsg" and field "outmsg_rule" store as
                // "rule".
                rowVal.put(getEntryFieldJSONKey(gridKey, name, false), getGridCellVal(name, dynObj));
            }
            rowVals.add(rowVal);
        }
        return rowVals;
    }

    protected boolean isEntryShowField(String fieldKey) {
        // Any key starting with "sv_" is a display field, shown in the grid but not stored.
        return fieldKey.startsWith("sv_");
    }

    protected String getEntryFieldJSONKey(String gridKey, String ctrlKey, boolean isShowValue) {
        if (!isShowValue) {
            // Strips the grid prefix; with isShowValue the "sv_" prefix too, e.g.
            // "sv_inmsg_content" in grid "inmsg" gives "content".
            return ctrlKey.replace(String.format("%s%s", gridKey, '_'), "");
        }
        return ctrlKey.replace(String.format("%s%s%s", "sv_", gridKey, '_'), "");
    }

    /**
     * 获取分录栏位值
     * @param name
     * @param dynObj
     * @return
     */
    protected Object getGridCellVal(String name, DynamicObject dynObj) {
        return dynObj.get(name);
    }

    /**
     * 分录赋值，先给分录对应的模型字段赋值，然后在给对应的显示字段赋值
     *
     * @param grid
     * @param array
     */
    protected void initEntryGridValue(EntryGrid grid, JSONArray array) {
        int size = 0;
        // Null or empty arrays add no rows.
        if ((array == null) || ((size = array.size()) < 1)) {//获得每个分录的json并取值
            return;
        }
        IDataModel model = getModel();
        JSONObject obj = null;
        String ctrlKey = null;
        int index;
        int rows = getModel().getEntryRowCount(grid.getKey());//获取grid行数
        // New rows are appended after the existing ones, so indexes start at the prior row count,
        // e.g. 2 existing rows and 3 items fill rows 2, 3 and 4.
        model.batchCreateNewEntryRow(grid.getKey(), size);//初始化添加grid行数
        for (int i = 0; i < size; i++) {//遍历grid取出对应控件的值
            index = i + rows;//获取增加的行数
            obj = array.getJSONObject(i);//从数组中获取json
            for (Control ctrl : grid.getItems()) {
                ctrlKey = ctrl.getKey();//获取单个控件
                if (isEntryShowField(ctrlKey)) {//从数组中获取json中取出对应控件的字段
                    String key = getEntryFieldJSONKey(grid.getKey(), ctrlKey, true);
                    Object data = null;
                    // Message content and subject that hold JSON object text are parsed and
                    // converted by MessageUtils before display; other values go through
                    // getEntryFieldShowValue.
                    if (SV_INENTRY_CONTENT.equals(ctrlKey) || SV_OUTENTRY_CONTENT.equals(ctrlKey)) {
                        Object contentObj = obj.get("content");
                        if (WfUtils.isJSONObject(contentObj)) {
                            data = MessageUtils.handleData(JSONObject.parseObject((String) contentObj));
                        } else {
                            data = getEntryFieldShowValue(key, obj, grid);
                        }
                    } else if (SV_INENTRY_NOTIFYSUBJECT.equals(ctrlKey) || SV_OUTENTRY_NOTIFYSUBJECT.equals(ctrlKey)) {
                        Object titleObj = obj.get("notifysubject");
                        if (WfUtils.isJSONObject(titleObj)) {
                            data = MessageUtils.handleData(JSONObject.parseObject((String) titleObj));
                        } else {
                            data = getEntryFieldShowValue(key, obj, grid);
                        }
                    } else {
                        data = getEntryFieldShowValue(key, obj, grid);
                    }
                    model.setValue(ctrlKey, data, index);
                } else {
                    // Model fields read their value from the row object by the field key with the
                    // grid prefix removed.
                    Object fieldValue = getEntryFieldValue(grid, obj, ctrlKey);
                    model.setValue(ctrlKey, fieldValue, index);
                }

                // Hook for subclasses to set per-cell state, called after each cell of each new
                // row is filled.
                setEntryFieldEnableOrVisiable(grid.getKey(), ctrlKey, obj, index);
                // Rows for these variable names lock the type cell, and the dimension rows also
                // the default value cell, in that row only.
                if ("taskGroupBy".equals(obj.getString("name")) && "variables_type".equals(ctrlKey)) {
                    ((ComboEdit) ctrl).setEnable("", Boolean.FALSE, index);
                } else if ("multiInstDimension_org".equals(obj.getString("name"))
                        || "multiInstDimension_user".equals(obj.getString("name"))) {//根据变量名称，设置变量类型和默认值的状态
                    if ("variables_type".equals(ctrlKey)) {
                        ((ComboEdit) ctrl).setEnable("", Boolean.FALSE, index);
                    } else if ("variables_defaultvalue".equals(ctrlKey)) {
                        ((TextEdit) ctrl).setEnable("", Boolean.FALSE, index);
                    }
                }
            }
        }
    }

    protected Object getEntryFieldValue(EntryGrid grid, JSONObject obj, String ctrlKey) {
        return DesignerModelUtil.getProperty(obj, getEntryFieldJSONKey(grid.getKey(), ctrlKey, false));
    }

    /**
     * For special entry grid only.
     * @param key
     * @param ctrlKey
     * @param obj
     * @param i
     */
    protected void setEntryFieldEnableOrVisiable(String key, String ctrlKey, JSONObject obj, int i) {}

    /**
     * 处理分录赋显示值，先获取在为对应的显示字段赋值
     *
     * @param property
     * @param data
     * @param grid
     * @return 显示字段的值
     */
    protected Object getEntryFieldShowValue(String property, JSONObject data, EntryGrid grid) {
        Object value = data.get(property);// 获取具体分录的值
        return getEntryFieldShowValue(property, value);
    }

    /**
     * Identity by default; subclasses override to turn stored values into display text.
     */
    protected Object getEntryFieldShowValue(String property, Object value) {
        return value;
    }

    /**
     * 处理分录显示字段的值，通过比较，给对应的显示字段赋值
     * @param grid   分录控件
     * @param key    属性名称 例如：content
     * @param newValue 修改的值
     * @param rowIndex 修改的行
     */
    protected void setEntryFieldShowValue(EntryGrid grid, String key, Object newValue, int rowIndex) {
        for (Control control : grid.getItems()) {
            // The display field for key "content" in grid "inmsg" is "sv_inmsg_content"; only the
            // first matching control is set.
            String showField = getEntryShowFieldKey(grid.getKey(), key);
            if (!showField.equals(control.getKey())) {
                continue;
            }
            Object showValue = getEntryFieldShowValue(key, newValue);
            if ("sv_inmsg_rule".equals(showField) || "sv_outmsg_rule".equals(showField)) {
                log.debug(String.format("sv_inmsg_rule或sv_outmsg_ruled的key[%s],newValue[%s]", key, newValue));
                log.debug(String.format("sv_inmsg_rule或sv_outmsg_ruled的showValue[%s]", showValue));
            }
            getModel().setValue(showField, showValue, rowIndex);
            break;
        }
    }

    protected String getModelType() {
        return this.modelType;
    }

    protected String getEntryShowFieldKey(String gridKey, String field) {
        return String.format("%s%s%s%s", "sv_", gridKey, '_', field);
    }

    /**
     * 设置属性的关键方法，依据命名规则吧值设置到模型
     * <p>
     * 分录字段的命名格式为分录标识+"_"+属性名称
     *
     * @param propName 属性字段名称
     * @param newValue 属性字段值
     * @param rowIndex 属性字段在分录中的行数
     */
    protected void setGridProperty(String propName, Object newValue, int rowIndex) {
        // Only the first two parts are used, e.g. "inmsg_content" gives grid "inmsg" and key
        // "content"; a name with more underscores keeps only its second part as key.
        String[] names = propName.split(String.valueOf('_'));//默认以_分割
        String gridKey = names[0];//获取gridKey
        String key = names[1];//获取属性名称
        Control control = getControl(gridKey);
        // Names whose first part is not a grid control are ignored.
        if (control instanceof EntryGrid) {//判断是否为分录控件
            EntryGrid grid = (EntryGrid) control;
            log.debug(String.format("setEntryFieldShowValue，设置分录值。key[%s]，newValue[%s]，rowIndex[%s]", key, newValue,
                    rowIndex));
            // Updates the matching display field first, then rewrites the whole grid value into
            // the cell.
            setEntryFieldShowValue(grid, key, newValue, rowIndex);//获取分录的新值
            setGridPropertyValue(grid.getKey());
        }
    }

    protected String getEntryFieldKey(String gridKey, String field) {
        return String.format("%s%s%s", gridKey, '_', field);
    }

    /**
     * 清除页面缓存
     */
    protected void clearConfigurePageCache(String stencilType) {
        idePlugin.clearNodeConfigPageCache(stencilType);
    }

    /**
     * 在容器中显示单据页面
     * @param formId    表单插件
     * @param container 容器
     * @param dynParams 动态参数
     * @return pageid 打开表单的ID
     */
    protected String showFormInTabContainer(String formId, String container, Map<String, Object> dynParams) {
        // Passes this page's context, so the child page locates the same designer and cell.
        Map<String, Object> params = new HashMap<>();
        params.put("model_type", modelType);
        params.put("stencil_type", stencilType);
        params.put("itemId", itemId);
        params.put("designer_formId", getDesignerFormId());
        params.put("dynamic_config_plugin", getDynamicPlugin(formId));
        if (dynParams != null && !dynParams.isEmpty()) {
            // Caller parameters are added last and override the context entries of the same name.
            params.putAll(dynParams);
        }
        return showFormInContainer(formId, container, params);
    }

    protected String showFormInTabContainer(String formId, String container) {
        return showFormInTabContainer(formId, container, null);
    }

    /**
     * 获取分录当前选中行号
     *
     * @param entryEntityName 分录标识
     * @return 当前行号
     */
    protected int getEntryEntityFocusRow(String entryEntityName) {
        EntryGrid grid = ((EntryGrid) getControl(entryEntityName));
        return grid.getEntryState().getFocusRow();
    }

    /**
     * 初始化业务流程节点特有属性
     *
     * @param entityNumber
     * @param properties
     */
    protected void initBizFlowProperties(String entityNumber, JSONObject properties) {
        // Only bill, call-activity and user task nodes carry bill summaries.
        if ("BillTask".equals(this.stencilType)
                || "CallActivity".equals(this.stencilType)
                || "UserTask".equals(this.stencilType)) {
            String processingPageValue = properties.getString(FLOATLAYERBILLSUMMARY);
            ComboEdit floatlayersummary = (ComboEdit) getControl(FLOATLAYERBILLSUMMARY);
            //获取当前单据的浮层单据摘要下拉项
            List<ComboItem> floatLayerComboItems = BillSummaryUtil.getBillSummaryComboItems(entityNumber,
                    BillSummaryType.floatlayerSummary.name());
            floatlayersummary.setComboItems(floatLayerComboItems);
            //重置摘要字段
            if (CollectionUtil.isNotEmpty(floatLayerComboItems) && WfUtils.isEmpty(processingPageValue)) {
                this.getView().getModel().setValue(FLOATLAYERBILLSUMMARY, floatLayerComboItems.get(0).getValue());
                setProperty(properties, FLOATLAYERBILLSUMMARY, floatLayerComboItems.get(0).getValue());
            }
            ComboEdit bizFlowBillSummary = (ComboEdit) getControl(BIZFLOWBILLSUMMARY);
            List<ComboItem> comboItems = BillSummaryUtil.getBillSummaryComboItems(entityNumber,
                    BillSummaryType.flowchartSummary.name());
            //初始化流程图中单据摘要
            bizFlowBillSummary.setComboItems(comboItems);
        }
    }

    protected GraphCell getRootCell() {
        return graphModel.getRootCell();
    }

    protected Object getDefaultValueByName(JSONObject properties, String name) {
        StencilConfig config = getStencilConfig();
        Map<String, StencilProperty> propertiesMap = config.getPropertiesMap();
        // The name is a key of the stencil's property map, resolved with the same rules as during
        // page setup.
        StencilProperty property = propertiesMap.get(name);
        Map<String, Object> isvPropsConfig = ModelConfigUtil.getISVModelPropertiesConfig(config.getId());
        return getDefaultValue(properties, property, isvPropsConfig);
    }

    public GraphModel getGraphModel() {
        return this.graphModel;
    }

}
