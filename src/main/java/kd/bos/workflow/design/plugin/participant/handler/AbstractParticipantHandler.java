/*
 * Opens and saves the child forms that the workflow designer's participant picker shows for each
 * participant type; subclasses supply the form id, container key, tab key and type code.
 * showParticipantForm uses these to open the type's child form inside a container of the host
 * form. It passes on the context and part maps, with part's type set to this handler's type, and
 * records the child's page id in the host page cache. On save, storeRelationData reads the
 * relation child model, or falls back to the part map when no child model is found, and checks
 * required fields and collaboration parameters. It then fills the output map with values and a
 * summary built by getValueShowTextForRelation, and, when the host was opened to modify, checks
 * that referenced fields exist on the process bill. All shared state lives in the host plugin's
 * view, show parameters and page cache.
 */
package kd.bos.workflow.design.plugin.participant.handler;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.IEntitySupport;
import kd.bos.workflow.design.plugin.participant.ParticipantUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeSelectParticipantCustomEvent;
import kd.bos.workflow.validation.ValidationError;
import kd.bos.workflow.validation.validator.util.ValidatorUtil;

/**
 * @description: 参与人类型逻辑处理基类
 */
public abstract class AbstractParticipantHandler {
    /**
     * Built from the runtime class, so each subclass logs under its own class name.
     */
    protected Log logger = LogFactory.getLog(this.getClass());
    /**
     * Host form plugin; every method reaches the view, page cache, controls and show parameters
     * through it, so the handler depends on that plugin's view being available.
     */
    protected AbstractFormPlugin formPlugin;

    public AbstractParticipantHandler(AbstractFormPlugin formPlugin) {
        this.formPlugin = formPlugin;
    }

    /**
     * Keys on the relation child form; relation_type decides between the person panel and the org
     * panel, and storeRelationData treats any value other than "person" as the org case.
     */
    protected static final String RELATION_TYPE = "relation_type";
    protected static final String RELATION_TYPE_PERSON = "person";
    protected static final String RELATION_TYPE_ORG = "org";
    // 关联关系-选人
    protected static final String PANEL_PERSON = "relation_panel_2";
    /**
     * REF_PERSON holds the selected reference value; the _DISPLAY key holds its shown text and is
     * the field checked as required when the new relation form is enabled.
     */
    protected static final String REF_PERSON = "ref_person";
    protected static final String REF_PERSON_REAL = "ref_person_real";
    protected static final String REF_PERSON_DISPLAY = "ref_person_display";
    protected static final String REPORT_TYPE = "report_type";
    protected static final String PERSON_RELATION = "person_relation";
    protected static final String REF_ORG_PERSON = "ref_org_person";
    protected static final String REF_ORG_PERSON_REAL = "ref_org_person_real";
    protected static final String REF_ORG_PERSON_DISPLAY = "ref_org_person_display";
    protected static final String PERSON_RELATION_SELF = "self";
    protected static final String REPORT_TO = "report_to";
    protected static final String REF_ORG_POSITION_DISPLAY = "ref_org_position_display";
    // 关联关系-选组织
    protected static final String PANEL_ORG = "relation_panel_3";
    /**
     * Org-panel keys: REF_ORG_ORG holds the reference org stored as referenceOrg,
     * REF_ORG_ORG_DISPLAY its text under the new relation form.
     */
    protected static final String REF_ORG_ORG = "ref_org_org";
    protected static final String REF_ORG_ORG_REAL = "ref_org_org_real";
    protected static final String REF_ORG_ORG_DISPLAY = "ref_org_org_display";
    protected static final String ORG_RELATION = "org_relation";
    // 选择协作参数
    protected static final String PANEL_REL_PARAM = "relparam_panel";
    /**
     * Key of the collaboration parameter entry and its column keys; storeRelationData turns each
     * row into one map in collaborationParams.
     */
    protected static final String PARAMS_ENTRY = "paramsentry";
    protected static final String PARAMS_NAME = "paramname";
    protected static final String PARAMS_DESC = "paramdesc";
    protected static final String PARAMS_MUSTINPUT = "paramustinput";
    protected static final String PARAMS_TYPE = "paramtype";
    protected static final String PARAMS_TYPENAME = "paramtypename";
    protected static final String PARAMS_ENTITYOBJECT = "entityobject";
    protected static final String PARAMS_MAPPINGFIELD = "parammappingfield";
    protected static final String PARAMS_VALUEFORMAT = "paramvalueformat";
    protected static final String CLOSECALLBACK_EXPR = "closecallbackexpr";
    // 点击关闭所有的回调-表达式类型
    protected static final String CLOSECALLBACK_EXPPERSON = "closecallbackexpperson";
    // 点击关闭所有的回调-F7类型
    protected static final String CLOSECALLBACK_F7 = "closecallbackf7";
    // 基础参数
    protected static final String NUMBERVARIABLE = "number";
    protected static final String BOOLEANVARIABLE = "boolean";
    //单据变量
    protected static final String STRINGVARIABLE = "String";
    // 表达式中的常量
    // form.proc.XX-参与人跳转过来的流程属性
    protected static final String PROC_POINT = "proc.";
    // form.model.XX-参与人跳转过来的模型属性
    protected static final String MODEL_POINT = "model.";
    /**
     * Regex matching a whole string that begins with { and ends with }.
     */
    protected static final String JSON_PATTERN = "^\\{.*\\}$";
    protected static final String REPORT_TO_DEFAULTVALUE = "1690596074244322304";
    private static final String PARAMNAME = "paramname";
    // 提交参与人时动作的常量
    // 拖入时 新增节点
    public static final String PARTICIPANT_STEP_OPERATION_KEY = "PARTICIPANT_STEP_OPERATION_KEY";
    public static final String FIRST_STEP = "FIRST_STEP";
    public static final String END_STEP = "END_STEP";
    // 新增插在后面
    public static final String BILL_NEXT_STEP = "BILL_NEXT_STEP";
    public static final String BILL_END_STEP = "BILL_END_STEP";
    public static final String PROCESS_NEXT_STEP = "PROCESS_NEXT_STEP";
    public static final String PROCESS_END_STEP = "PROCESS_END_STEP";
    // 直接修改后面
    public static final String EXT_NEXT_STEP = "EXT_NEXT_STEP";
    public static final String EXT_END_STEP = "EXT_END_STEP";

    /**
     * 原来辅助页面的分录页签
     */
    protected static final String KEY_TABAP = "tabap";
    protected static final String BTN_PREV = "btnprev";
    protected static final String BTN_NEXT = "btnnext";
    protected static final String BTN_OK = "btnok";
    protected static final String OPERATION_EDIT = "operation_edit";
    /**
     * 当前场景：修改参与人，在保存时，将打开的表单id存放在pageCache的key：openpagebyformid
     */
    protected static final String OPENPAGEBYFORMID = "openpagebyformid";
    /**
     * 当前打开页面对应的参与人类型
     */
    protected static final String SELECTEDTYPE = "selectedType";


    /**
     * 点击下一步时 保存选择“XXX”到模型
     */
    public abstract boolean storeSelectedParticipantTypeData(Map<String, Object> partType);

    /**
     * 打开具体参与人类型选择页面
     */
    public void showParticipantForm(){
        // The host's own show parameter carries the context and part maps given by its opener;
        // both go on to the child, part with this handler's type set.
        FormShowParameter selfFormShowParameter = formPlugin.getView().getFormShowParameter();
        Map<String, Object> context = (Map<String, Object>) selfFormShowParameter.getCustomParam("context");
        Map<String, Object> part = (Map<String, Object>) selfFormShowParameter.getCustomParam("part");
        FormShowParameter parameter = this.showSelectedParticipantTypeForm(selfFormShowParameter, context, part);
        // Passes the host's open type on, marks the child as already authorised through
        // setHasRight, and asks it to skip the license check.
        parameter.setCustomParam("openType", formPlugin.getView().getFormShowParameter().getCustomParam("openType"));
        parameter.setHasRight(true);
        // 忽略许可检查
        parameter.getCustomParams().put("isIgnoreLicense", Boolean.TRUE);
        formPlugin.getView().showForm(parameter);
        // When the "tabap" tab control exists, the tab for this type is activated so the visible
        // tab matches the opened child form.
        Tab tab = (Tab) formPlugin.getControl("tabap");
        if (tab != null) {
            tab.activeTab(getTabPageKey());
        }
        // Records the child's page id under its form id in the host page cache, so the opened
        // child can be found later by form id.
        formPlugin.getPageCache().put(parameter.getFormId(), parameter.getPageId());
    }

    /**
     * 对应选择具体的哪个参与人类型的form插件key
     */
    protected abstract String getTabPageKey();

    /**
     * 获取打开具体某个参与人类型的表单
     */
    protected FormShowParameter showSelectedParticipantTypeForm(FormShowParameter selfFormShowParameter, Map<String, Object> context, Map<String, Object> part) {
        // The child is shown without a title inside the host container named by getTargetKey();
        // getFormId() decides which form is opened.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setShowTitle(false);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.setFormId(getFormId());
        parameter.getOpenStyle().setTargetKey(getTargetKey());
        this.setCustomParam(parameter, context, part);
        return parameter;
    }

    /**
     * Copies context and part into the child parameters. A non-empty part gets the type written
     * into the map passed in, not into a new one; an empty or null part is replaced by a new map
     * holding only the type.
     */
    protected void setCustomParam(FormShowParameter parameter, Map<String, Object> context, Map<String, Object> part) {
        if (WfUtils.isNotEmptyForMap(part)) {
            part.put("type", this.getParticipantType());
        } else {
            part = new HashMap<>();
            part.put("type", this.getParticipantType());
        }

        parameter.setCustomParam("context", context);
        parameter.setCustomParam("part", part);
        // needSourceElement is passed on even when null; referencePersonScene is set only when the
        // host has one.
        parameter.setCustomParam("needSourceElement", formPlugin.getView().getFormShowParameter().getCustomParam("needSourceElement"));

        // 传递参照人场景
        Object scene = formPlugin.getView().getFormShowParameter().getCustomParam("referencePersonScene");
        if (scene != null) {
            parameter.setCustomParam("referencePersonScene", scene);
        }
    }

    /**
     * Form id of this type's child form; showParticipantForm also uses it as the page-cache key
     * for the child page id.
     */
    public abstract String getFormId();

    /**
     * 每个类型form-plugin的启动时 对应的参与人
     */
    public abstract String getParticipantType();

    /**
     * 获取加载的容器的key
     */
    protected abstract String getTargetKey();

    /**
     * 触发选择参与人前的自定义事件
     */
    protected BeforeSelectParticipantCustomEvent beforeSelectParticipantCustomEvent(String eventName, List<QFilter> qFilters) {
        // Builds the event on the host view with the fixed name "selectParticipant" and the given
        // event name, fires it to the view's plugins through FormViewPluginProxy, and returns it
        // so the caller can read what listeners set on it.
        BeforeSelectParticipantCustomEvent args = new BeforeSelectParticipantCustomEvent(formPlugin.getView(), "selectParticipant", eventName, null, new ArrayList<>());
        FormViewPluginProxy proxy = formPlugin.getView().getService(FormViewPluginProxy.class);
        proxy.fireCustomEvent(args);
        return args;
    }

    /**
     * 根据 上次选择的参与人类型进入到具体修改页面
     */
    public void showModifyPage(String formId, String type, String selectedType) {
        // 修改参与人，在保存时，将打开的表单id存放在pageCache中
        formPlugin.getPageCache().put(OPENPAGEBYFORMID, formId);
        // 同时，还需记录 选中的类型，每种类型配置了哪些具体的字段
        formPlugin.getPageCache().put(SELECTEDTYPE, selectedType);
    }

    /**
     * Stores v as a string only when both key and value are non-empty as judged by WfUtils, so
     * absent values leave m without the key instead of with a null or blank entry.
     */
    protected void putIfCheck(Map<String, Object> m, String k, Object v) {
        if (WfUtils.isEmpty(k) || WfUtils.isEmptyString(v)) {
            return;
        }

        m.put(k, v.toString());
    }

    /**
     * Checks each field key against the model and stops at the first empty one, showing that
     * entry's value as the label in a 1500 ms tip. Callers pass a HashMap, so which empty field is
     * reported first follows hash order, not insertion order.
     */
    protected boolean checkNull(IDataModel model, Map<String, String> fields) {
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            String field = entry.getKey();
            if (WfUtils.isEmptyString(model.getValue(field))) {
                formPlugin.getView().showTipNotification(String.format(ResManager.loadKDString("请填写“%s”。","PartAssistPlugin_15", "bos-wf-formplugin", new Object[0]), entry.getValue()), 1500);
                return false;
            }
        }

        return true;
    }

    /**
     * @param formId 具体的选择参与人的某个类型
     * @param m      具体参与人类型,对应前端需要的数据
     */
    protected boolean storeRelationData(String formId, Map<String, Object> m) {
        // Read once so the required-field keys and the stored display values follow the same form
        // mode for the whole call.
        boolean enableNewPartRelationForm = WfConfigurationUtil.isEnableNewPartRelationForm();
        // A null child model is handled by falling back to the part map the host was opened with.
        IDataModel model = ParticipantUtil.getChildModel(formId, formPlugin);
        if (model == null) {
            Map<String, Object> part = (Map<String, Object>) formPlugin.getView().getFormShowParameter().getCustomParam("part");
            // The fallback only applies to a part already of type "relation"; otherwise the user
            // is asked to set the relation. Values go through putIfCheck, so empty ones are
            // omitted and stored values become strings.
            if (part != null && !part.isEmpty() && "relation".equals(part.get("type"))) {
                if (enableNewPartRelationForm) {
                    this.putIfCheck(m, "referencePersonShowValue", part.get("referencePersonShowValue"));
                    this.putIfCheck(m, "referenceOrgShowValue", part.get("referenceOrgShowValue"));
                }
                this.putIfCheck(m, "referencePerson", part.get("referencePerson"));
                this.putIfCheck(m, "reportType", part.get("reportType"));
                this.putIfCheck(m, "personRelation", part.get("personRelation"));
                this.putIfCheck(m, "referenceOrg", part.get("referenceOrg"));
                this.putIfCheck(m, "orgRelation", part.get("orgRelation"));
                this.putIfCheck(m, "value", part.get("value"));
                this.putIfCheck(m, "valueshowtext", part.get("valueshowtext"));
                // reportTo is kept only for the "position" collaboration type, the same rule the
                // model path applies.
                if ("position".equals(part.get("reportType"))) {
                    this.putIfCheck(m, "reportTo", part.get("reportTo"));
                }

                // Returns without checkBillFieldExist; only the model path runs that check.
                return true;
            } else {
                formPlugin.getView().showTipNotification(ResManager.loadKDString("当前参与人类型为“关系”，请设置具体的参与人。","PartAssistPlugin_2", "bos-wf-formplugin", new Object[0]), 1500);
                return false;
            }
        } else {
            Object relationType = model.getValue("relation_type");
            // Any relation_type other than "person", null included, takes the org branch below.
            Boolean person = "person".equals(relationType);
            Object reportType = model.getValue("report_type");
            //预校验，协作关系不可用时不能保存
            if (StringUtils.isNotBlank(reportType)) {
                boolean usable = ParticipantUtil.checkCooperationRelationUsable(reportType.toString());
                if (!usable) {
                    formPlugin.getView().showTipNotification(ResManager.loadKDString("协作关系为空或者不可用，请检查。","PartAssistPlugin_33", "bos-wf-formplugin", new Object[0]));
                    return false;
                }
            }

            Map<String, String> fields = new HashMap<>();
            if (person) {
                // The required reference field is the display field under the new relation form
                // and the raw field otherwise; reportTo becomes required only for "position".
                fields.put(enableNewPartRelationForm ? REF_PERSON_DISPLAY : REF_PERSON, ResManager.loadKDString("参照人","PartAssistPlugin_3", "bos-wf-formplugin", new Object[0]));
                fields.put(REPORT_TYPE, ResManager.loadKDString("协作类型","PartAssistPlugin_18", "bos-wf-formplugin", new Object[0]));
                fields.put(PERSON_RELATION, ResManager.loadKDString("关系","PartAssistPlugin_5", "bos-wf-formplugin", new Object[0]));
                if ("position".equals(reportType)) {
                    fields.put(REPORT_TO, ResManager.loadKDString("汇报类型","PartAssistPlugin_20", "bos-wf-formplugin", new Object[0]));
                }

                boolean passCheck = this.checkNull(model, fields);
                if (!passCheck) {
                    return false;
                } else {
                    IPageCache pageCache = ParticipantUtil.getChildPageCache(formId, formPlugin);
                    // The raw REF_PERSON value is stored as referencePerson in both form modes;
                    // the display value is added only under the new form.
                    m.put("referencePerson", model.getValue(REF_PERSON));
                    if (enableNewPartRelationForm) {
                        m.put("referencePersonShowValue", model.getValue(REF_PERSON_DISPLAY));
                    }

                    m.put("reportType", model.getValue(REPORT_TYPE));
                    m.put("personRelation", model.getValue(PERSON_RELATION));
                    // Stays "" when the child page cache cannot be found, so value and
                    // valueshowtext are stored empty rather than null.
                    String valueShowText = "";
                    if (pageCache != null) {
                        valueShowText = this.getValueShowTextForRelation(model, pageCache, "person");
                    } else {
                        this.logger.debug("ChildPageCache is null! " + formId);
                    }

                    m.put("valueshowtext", valueShowText);
                    // value and valueshowtext both hold the generated summary text.
                    m.put("value", valueShowText);
                    m.put("referenceOrg", model.getValue(REF_ORG_PERSON));
                    if (enableNewPartRelationForm) {
                        m.put("referenceOrgShowValue", model.getValue(REF_ORG_PERSON_DISPLAY));
                    }

                    // For "position", referenceOrgShowValue is overwritten with the position
                    // display field, replacing any value set just above.
                    if ("position".equals(reportType)) {
                        m.put("reportTo", model.getValue(REPORT_TO));
                        m.put("referenceOrgShowValue", model.getValue(REF_ORG_POSITION_DISPLAY));
                    }

                    // Each entry row becomes one parameter map; number and param both carry the
                    // parameter name, and valueExpression carries the mapping field.
                    DynamicObjectCollection paramsColl = model.getEntryEntity(PARAMS_ENTRY);
                    List<Map<String, String>> collaborationParams = new ArrayList<>();
                    StringBuilder mustInputField = new StringBuilder();
                    Iterator paramsIterator = paramsColl.iterator();
                    // 协作参数
                    while (paramsIterator.hasNext()) {
                        DynamicObject d = (DynamicObject) paramsIterator.next();
                        Map<String, String> m1 = new HashMap<>();
                        m1.put("number", d.getString(PARAMS_NAME));
                        m1.put("param", d.getString(PARAMS_NAME));
                        m1.put("paramType", d.getString(PARAMS_TYPE));
                        Boolean paramMustInput = d.getBoolean(PARAMS_MUSTINPUT);
                        String mappingField = d.getString(PARAMS_MAPPINGFIELD);
                        // A must-input parameter counts as filled only when it has a mapping
                        // field; names of unfilled ones are collected, each followed by a comma.
                        if (paramMustInput && WfUtils.isEmpty(mappingField)) {
                            mustInputField.append(d.getString(PARAMS_NAME)).append(',');
                        }

                        m1.put("valueExpression", mappingField);
                        m1.put("valueFormat", d.getString(PARAMS_VALUEFORMAT));
                        m1.put("description", d.getString(PARAMS_DESC));
                        m1.put("entityObjectType", d.getString(PARAMS_ENTITYOBJECT));
                        collaborationParams.add(m1);
                    }

                    // The substring drops the trailing comma: rows named a and b both unmapped
                    // give "a,b," and the tip shows "a,b". The entries already put in m stay there
                    // when this returns false.
                    if (mustInputField.length() > 0) {
                        formPlugin.getView().showTipNotification(String.format(ResManager.loadKDString("请填写“%s”。","PartAssistPlugin_17", "bos-wf-formplugin", new Object[0]), mustInputField.substring(0, mustInputField.lastIndexOf(","))));
                        return false;
                    }

                    m.put("collaborationParams", collaborationParams);
                }
            } else {
                // Org branch: the reference org and relation are required; no collaboration
                // parameters are read here.
                fields.put(enableNewPartRelationForm ? REF_ORG_ORG_DISPLAY : REF_ORG_ORG, ResManager.loadKDString("参照组织","PartAssistPlugin_6", "bos-wf-formplugin", new Object[0]));
                fields.put(ORG_RELATION, ResManager.loadKDString("关系","PartAssistPlugin_5", "bos-wf-formplugin", new Object[0]));
                boolean passCheck = this.checkNull(model, fields);
                if (passCheck) {
                    m.put("orgRelation", model.getValue(ORG_RELATION));
                    IPageCache pageCache = ParticipantUtil.getChildPageCache(formId, formPlugin);
                    String valueShowText = "";
                    if (pageCache != null) {
                        valueShowText = this.getValueShowTextForRelation(model, pageCache, "org");
                    }

                    m.put("valueshowtext", valueShowText);
                    m.put("value", valueShowText);
                    m.put("referenceOrg", model.getValue(REF_ORG_ORG));
                    if (enableNewPartRelationForm) {
                        m.put("referenceOrgShowValue", model.getValue(REF_ORG_ORG_DISPLAY));
                    }
                } else {
                    return false;
                }
            }

            // relationType is stored raw from the model; the bill-field check then runs on the
            // filled map, and its failure returns false with m already filled.
            m.put("relationType", relationType);
            if (!this.checkBillFieldExist(m)) {
                return false;
            }

            return true;
        }
    }

    // region  校验单据字段是否存在
    private boolean checkBillFieldExist(Map<String, Object> m) {
        // Returns true, letting the save go on, whenever the check need not or cannot run:
        // needCheckBillField is "false", the host was not opened to modify, there is no view, the
        // context is not a JSONObject, or no bill id is found. Any exception is logged and also
        // counts as a pass.
        try {
            if ("false".equals(this.formPlugin.getPageCache().get("needCheckBillField"))) {
                return true;
            } else if (!"true".equals(this.formPlugin.getPageCache().get("openByModify"))) {
                return true;
            }

            IFormView view = this.formPlugin.getView();
            if (view == null) {
                return true;
            }

            Object context = view.getFormShowParameter().getCustomParam("context");   //model跟itemId

            // Only a fastjson JSONObject context is checked; it supplies "model" and an optional
            // "nodeProperties.itemId".
            if (!(context instanceof JSONObject)) {
                return true;
            }

            JSONObject jsonContext = (JSONObject) context;
            String procModel = jsonContext.getString("model");
            JSONObject nodeProperties = jsonContext.getJSONObject("nodeProperties");
            // Without nodeProperties the item id is "", so the bill id falls back to the main
            // process.
            String itemId = nodeProperties == null ? "" : nodeProperties.getString("itemId");
            String entryBillId = this.getEntryBillId(procModel, itemId);
            if (StringUtils.isEmpty(entryBillId)) {
                return true;
            }

            Object referencePerson = m.get("referencePerson");
            Object referencePersonShowValue = m.get("referencePersonShowValue");
            Object referenceOrg = m.get("referenceOrg");
            Object referenceOrgShowValue = m.get("referenceOrgShowValue");
            Object personRelation = m.get("personRelation");
            List<ValidationError> personError = new ArrayList(1);
            List<ValidationError> orgError = new ArrayList(1);
            // The reference person is validated as an expression by wrapping it in braces, so a
            // value p becomes "{p}".
            if (referencePerson != null) {
                //校验参照人
                ValidatorUtil.validateBillFieldFromExpressionContent(entryBillId, "", personError, new HashMap(), ResManager.loadKDString("参照人", "PartAssistPlugin_3", "bos-wf-formplugin"), String.format("{%s}", referencePerson.toString()));
            }

            // The reference org is not validated when the person relation is "self".
            if (!"self".equals(personRelation) && referenceOrg != null) {
                //校验：参照组织
                ValidatorUtil.validateForFilterDimensions(entryBillId, "", orgError, new HashMap(), ResManager.loadKDString("参照组织", "PartAssistPlugin_6", "bos-wf-formplugin"), referenceOrg.toString());
            }

            // Both lists empty means every referenced field was found.
            if (personError.isEmpty() && orgError.isEmpty()) {
                return true;
            }

            // One message per failing kind, built from its first validation error only; when a
            // display value exists, a formatted message naming it replaces the validator's text.
            StringBuilder errorMsg = new StringBuilder();
            if (personError.size() > 0) {
                if (referencePersonShowValue == null) {
                    errorMsg.append(personError.get(0).getInfo());
                } else {
                    errorMsg.append(String.format(ResManager.loadKDString("参照人配置的字段(%s)在流程单据中不存在;", "PartAssistPlugin_35", "bos-wf-formplugin", new Object[0]), referencePersonShowValue));
                }
            }

            if (orgError.size() > 0) {
                if (referenceOrgShowValue == null) {
                    errorMsg.append(orgError.get(0).getInfo());
                } else {
                    errorMsg.append(String.format(ResManager.loadKDString("参照组织配置的字段(%s)在流程单据中不存在;", "PartAssistPlugin_36", "bos-wf-formplugin", new Object[0]), referenceOrgShowValue));
                }
            }

            // Drops the last character, which for the formatted messages is their trailing
            // semicolon.
            if (errorMsg.length() > 0) {
                errorMsg.deleteCharAt(errorMsg.length() - 1);
            }

            this.formPlugin.getView().showTipNotification(errorMsg.toString());
            return false;
        } catch (Exception e) {
            this.logger.error("单据字段校验出错", e);
            return true;
        }
    }

    /**
     * Resolves the entity the fields are checked against: with an itemId whose flow element
     * supports an entity, that element's entity id; otherwise the main process's entry bill id.
     * Any missing piece yields "", which the caller treats as nothing to check.
     */
    private String getEntryBillId(String model, String itemId) {
        if (StringUtils.isEmpty(model)) {
            return "";
        } else {
            BpmnModel bpmnModel = ProcessDefinitionUtil.getBpmnModel(model);
            if (bpmnModel == null) {
                return "";
            } else {
                if (StringUtils.isNotEmpty(itemId)) {
                    FlowElement flowElement = bpmnModel.getFlowElement(itemId);
                    if (flowElement instanceof IEntitySupport) {
                        return ((IEntitySupport) flowElement).getEntityId();
                    }
                }

                kd.bos.workflow.bpmn.model.Process mainProcess = bpmnModel.getMainProcess();
                return mainProcess == null ? "" : mainProcess.getEntraBillId();
            }
        }
    }

    // endregion
    protected String getValueShowTextForRelation(IDataModel model, IPageCache pageCache, String relationType) {
        // Builds the summary as reference caption, connective, relation caption; with reference
        // "Applicant" and relation "Manager" the text is "Applicant", the connective, then
        // "Manager". personRelationValue is dereferenced, so the relation field must hold a value;
        // storeRelationData checks it is filled before calling.
        StringBuilder description = new StringBuilder();
        String relation = "org".equals(relationType) ? "org_relation" : "person_relation";
        // The labeled block lets the old-form search leave early without adding any caption when
        // no item matches.
        referenceCaption:
        {
            if (!WfConfigurationUtil.isEnableNewPartRelationForm()) {
                // Old form: the combo list is cached under the same key as the field, and the
                // first item whose value equals the field value supplies the caption. An empty
                // field matches nothing, so the loop runs to the end and appends nothing.
                String reference = "org".equals(relationType) ? "ref_org_org" : "ref_person";
                String referencePersonValue = (String) model.getValue(reference);
                List<ComboItem> personItems = SerializationUtils.fromJsonStringToList(pageCache.get(reference), kd.bos.form.field.ComboItem.class);
                Iterator personIterator = personItems.iterator();

                kd.bos.form.field.ComboItem item;
                do {
                    if (!personIterator.hasNext()) {
                        break referenceCaption;
                    }

                    item = (kd.bos.form.field.ComboItem) personIterator.next();
                } while (!WfUtils.isNotEmpty(referencePersonValue) || !referencePersonValue.equals(item.getValue()));

                description.append(item.getCaption().getLocaleValue());
            } else {
                // New form: the display field already holds the text, which is appended as it is.
                String reference = "org".equals(relationType) ? REF_ORG_ORG_DISPLAY : REF_PERSON_DISPLAY;
                description.append((String) model.getValue(reference));
            }
        }

        String personRelationValue = (String) model.getValue(relation);
        // 连接词
        String middleWord = ResManager.loadKDString("的","PartAssistPlugin_7", "bos-wf-formplugin", new Object[0]);
        LocaleString nameLocal;
        if ("org".equals(relationType)) {
            // Org relation options are cached under "org_relation" as ValueMapItem entries; the
            // first match with a name is appended and the loop stops.
            List<ValueMapItem> comboVItems = SerializationUtils.fromJsonStringToList(pageCache.get("org_relation"), ValueMapItem.class);
            if (WfUtils.isNotEmptyForCollection(comboVItems)) {
                Iterator orgIterator = comboVItems.iterator();

                while (orgIterator.hasNext()) {
                    ValueMapItem c = (ValueMapItem) orgIterator.next();
                    if (null != c && personRelationValue.equals(c.getValue())) {
                        nameLocal = c.getName();
                        if (null != nameLocal) {
                            description.append(middleWord).append(nameLocal.getLocaleValue());
                            break;
                        }
                    }
                }
            }
        } else {
            String reprotType = (String) model.getValue("report_type");
            // Person relation options are cached per collaboration type, e.g. report type
            // "position" reads "position.person_relation"; an empty entry adds no relation text.
            String cacheKey = reprotType + ".person_relation";
            if (WfUtils.isNotEmpty(pageCache.get(cacheKey))) {
                List<ComboItem> comboItems = SerializationUtils.fromJsonStringToList(pageCache.get(cacheKey), ComboItem.class);
                if (WfUtils.isNotEmptyForCollection(comboItems)) {
                    Iterator comboIterator = comboItems.iterator();

                    while (comboIterator.hasNext()) {
                        ComboItem c = (ComboItem) comboIterator.next();
                        if (null != c && personRelationValue.equals(c.getValue())) {
                            // "self" clears the connective so its caption follows the reference
                            // caption directly.
                            if ("self".equals(c.getValue())) {
                                middleWord = "";
                            }

                            nameLocal = c.getCaption();
                            if (null != nameLocal) {
                                description.append(middleWord).append(nameLocal.getLocaleValue());
                                break;
                            }
                        }
                    }
                }
            }
        }

        return description.toString();
    }
}
