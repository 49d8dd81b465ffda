/*
 * Gathers the string keys and literal values that the workflow designer code shares. They cover
 * notification and event type names for the flowchart control, keys of parameter maps, property
 * names, scene and scheme identifiers, and a few separators. Every field is a compile-time
 * constant, so its value is copied into each class that reads it, and a change only takes effect
 * once those classes are rebuilt. Several fields hold the same literal under different names. A
 * value met at run time therefore cannot tell which of those names produced it.
 */
package kd.bos.workflow.design.constants;

public final class DesignerConstants {
    /**
     * Lowercase, and String.equals is case-sensitive, so a value of "BPMN" would not equal this
     * constant.
     */
    public static final String DEFAULT_BASE_TYPE = "bpmn";

    public static final String CTRL_TYPE_FLEXPANEL = "flexpanel";
    public static final String REGEX_BOUNDARY_EVENT = "Boundary*Event";
    public static final String PARAM_CAPTION = "caption";// NOSONAR
    public static final String PARAM_FROM_PAGEID = "fromPageId";// NOSONAR
    
    /**
     * Same literal as SCENE_DESIGNER, so the string "designer" alone does not reveal whether a
     * type or a scene was meant.
     */
    public static final String TYPE_DESIGNER = "designer";// NOSONAR
    public static final String TYPE_SCHEME = "scheme";// NOSONAR
    public static final String TYPE_NODETEMPLATE = "nodeTemplate";
    
    public static final String CONFIG_KEY_OPTIONS = "options";// NOSONAR
    /**
     * The surrounding underscores keep this key distinct from TYPE_DESIGNER ("designer"), and
     * CONFIG_KEY_SCHEME distinct from TYPE_SCHEME, even when both sets of keys sit in one map.
     */
    public static final String CONFIG_KEY_DESIGNER = "_designer_";// NOSONAR
    public static final String CONFIG_KEY_SCHEME = "_scheme_";// NOSONAR

    /**
     * Holds the same literal as PROPERTY_HIDE, and STATE_READONLY holds the same literal as
     * PROPERTY_READONLY; "readOnly" has a capital O, which exact comparisons require.
     */
    public static final String STATE_HIDDEN = "hide";
    public static final String STATE_READONLY = "readOnly";

    public static final String OPTIONS_DEFAULTTAB = "defaultTab";// NOSONAR
    
    // 流程图控件(FlowChart)Notify通知类型
    public static final String NOTIFY_TYPE_SHOW_BLOKC = "showBlock";
    public static final String NOTIFY_TYPE_UPDATE_PAGECOUNT = "updatePageCount";
    public static final String NOTIFY_TYPE_CLOSE = "close";// NOSONAR
    public static final String NOTIFY_TYPE_SAVE = "save";// NOSONAR
    public static final String NOTIFY_TYPE_PRINT = "print";
    /**
     * The literal "addNodeToDiagram" shares little with the field name, so tracing a notification
     * by the text it carries means searching for the literal rather than the constant name.
     */
    public static final String NOTIFY_TYPE_ADD_NODE = "addNodeToDiagram";
    public static final String NOTIFY_TYPE_UPDATE_PROPERTY = "updateProperty";
    public static final String NOTIFY_TYPE_DELETE_PROPERTY = "deleteProperty";
    public static final String NOTIFY_TYPE_SELECT_PROCESS = "selectProcess";
    public static final String NOTIFY_TYPE_SELECT_NODE = "selectNode";
    public static final String NOTIFY_TYPE_PASTE = "paste";
    public static final String NOTIFY_TYPE_CHANGE_STYLE = "changeStyle";
    public static final String NOTIFY_TYPE_EXPORT_IMAGE = "exportImage";
    public static final String NOTIFY_TYPE_RENDER_TOOLTIP_DATA = "renderTooltipData";
    /**
     * Pairs in wording with EVENT_EXPANDED_PANEL ("expandedConfigurePanel"), but that one is
     * listed among event types while this one is a notify type.
     */
    public static final String NOTIFY_TYPE_SHRINK_PANEL = "shrinkConfigurePanel";
    
    // 流程图控件事件处理类型
    public static final String EVENT_EXPANDED_PANEL = "expandedConfigurePanel";
    public static final String EVENT_DOWNLOADFLOWCHART = "downloadFlowChart";
    
    // 流程图控件处理参数
    public static final String PARAM_KEY_CELL = "cell";
    /**
     * Differs from PARAM_KEY_CELL only by the trailing s, so a single-cell key and a multi-cell
     * key are one typo apart.
     */
    public static final String PARAM_KEY_CELLS = "cells";// NOSONAR
    public static final String PARAM_KEY_SELECTEDCELLS = "selectedCells";
    public static final String PARAM_KEY_EDGE = "edge";
    public static final String PARAM_KEY_NEWEDGE = "newEdge";
    public static final String PARAM_KEY_SOURCE = "source";// NOSONAR
    public static final String PARAM_KEY_TARGET = "target";// NOSONAR
    /**
     * "sourceId" and "targetId" are separate keys from "source" and "target"; a map may hold
     * either form, and looking up one never returns the other.
     */
    public static final String PARAM_KEY_SOURCEID = "sourceId";// NOSONAR
    public static final String PARAM_KEY_TARGETID = "targetId";// NOSONAR
    
    // 流程属性
    public static final String PROCESS_ITEMID = "node_1";// NOSONAR
    /**
     * Snake_case, unlike the camelCase parameter keys above, so the two styles cannot be swapped
     * for each other.
     */
    public static final String PROCESS_NAME = "process_name";// NOSONAR
    public static final String PROCESS_NUMBER = "process_number";// NOSONAR
    
    // Property Default Key
    public static final String PROPERTY_HIDE = "hide";
    public static final String PROPERTY_REQUIRED = "required";
    public static final String PROPERTY_READONLY = "readOnly";
    /**
     * Same literal "default" as PROPERTY_EDITOR_DEFAULT.
     */
    public static final String PROPERTY_DEFAULTVALUE = "default";// NOSONAR
    /**
     * "name" is also the value of CONTROL_NAME, DECISION_NAME and SCHEME_NAME.
     */
    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_CONFIGUREFORMID = "configureFormId";// NOSONAR
    public static final String PROPERTY_EDITOR_DEFAULT = "default";// NOSONAR
    public static final String PROPERTY_SHARE = "share";// NOSONAR
    public static final String PROPERTY_BIZGROUPNAME = "bizGroupName";// NOSONAR

    /**
     * These keys are snake_case. INITPARAM_MODELTYPE ("modelType") differs from MODEL_TYPE in both
     * case and underscore, so the two never match each other.
     */
    public static final String MODEL_TYPE = "model_type";//NOSONAR
    public static final String STENCIL_TYPE = "stencil_type";//NOSONAR
    public static final String DESIGNER_FORMID = "designer_formId";// NOSONAR
    public static final String NODE_TEMPLATE_NUMBER = "node_template_number";//NOSONAR
    public static final String DYNAMIC_PROPCONFIG_PLUGIN = "dynamic_config_plugin";// NOSONAR
    // 更新视图
    public static final String UPDATE_VIEW = "update_view";//NOSONAR
    
    /**
     * Equals the output of Boolean.toString(true). Comparing with equals is case-sensitive while
     * Boolean.parseBoolean is not: "TRUE".equals(TRUE_VALUE) is false, but
     * Boolean.parseBoolean("TRUE") is true.
     */
    public static final String TRUE_VALUE = "true";
    public static final String FALSE_VALUE = "false";

    // 可选操作
    public static final String OPTIONAL_ACTIONS = "optionalActions";

    public static final String EXTEND_CONTROL = "ExtendControl";

    /**
     * A semicolon has no special meaning in a regular expression, so it can be passed to
     * String.split as is. "a;b" gives ["a", "b"], and "a;b;" also gives ["a", "b"] because split
     * drops trailing empty strings.
     */
    public static final String EXT_MODEL_SEPARATOR = ";";

    /**
     * A char, not a String. '_' + '_' adds the two codes and yields the int 190 (95 + 95), whereas
     * "f" + '_' yields "f_"; at least one String operand is needed to build text.
     */
    public static final char ENTRY_FIELD_SEPARATOR = '_';

    // 边
    public static final String NODE_SEQUENCEFLOW = "SequenceFlow";
    // 窗口
    public static final String NODE_DIAGRAM = "Diagram";
    // 图片上传
    public static final String NODE_SSCIMAGEUPLOAD = "SSCImageUpload";
    
    // Designer Scene
    public static final String SCENE_MANAGEMENT = "management";
    public static final String SCENE_DESIGNER = "designer";// NOSONAR
    
    public static final String DATA_CHANGED = "data_changed";// NOSONAR
    public static final String INITIALIZED_PROPERTY = "initialized_property";// NOSONAR
    
    // 服务编排业务模型
    public static final String YZJ_BUSINESSMODEL = "businessmodel";// NOSONAR
    // 流程实例业务数据参数
    public static final String RECORD_PARAM_TASKID = "taskId";// NOSONAR
    /**
     * Same literal as LINK_PARAM_TASKID, just as RECORD_PARAM_USERID matches LINK_PARAM_USERID.
     */
    public static final String RECORD_PARAM_USERID ="userId";// NOSONAR
    public static final String RECORD_PARAM_COORDINATE = "coordinate";// NOSONAR
    /**
     * "value" is shared with PARAM_VALUE and NODEPARAMS_VALUE.
     */
    public static final String RECORD_PARAM_CHILDRENVALUE = "value";// NOSONAR
    // 跳转链接Url
    public static final String LINK_URL = "url";// NOSONAR
    public static final String LINK_FORM_ID = "formId";// NOSONAR
    public static final String LINK_FORM_WIDTH = "width";// NOSONAR
    public static final String LINK_FORM_HEIGHT = "height";// NOSONAR
    // 链接参数
    public static final String LINK_PARAM_TASKID = "taskId";// NOSONAR
    public static final String LINK_PARAM_USERID = "userId";// NOSONAR
    // 变量参数
    public static final String PARAM_KEY_CHANGED = "changed";// NOSONAR
    public static final String PARAM_KEY_PARENTID = "parentId";// NOSONAR

    /**
     * Both decision literals start with a capital letter, which exact string matching must
     * respect.
     */
    public static final String DECISION_NUMBER_CONSENT = "Consent";//NOSONAR
    public static final String DECISION_NUMBER_REJECT = "Reject";//NOSONAR

    public static final String TASK_PLUGIN_TYPE = "type";//NOSONAR
    public static final String TASK_PLUGIN_EXTITF = "extItf";//NOSONAR
    public static final String TASK_PLUGIN_OPERATION = "operation";//NOSONAR
    public static final String TASK_PLUGIN_ROWINDEX = "rowIndex";//NOSONAR
    
    // 通用复杂控件属性
    public static final String CONTROL_NAME = "name";// NOSONAR
    public static final String CONTROL_NUMBER = "number";// NOSONAR
    public static final String CONTROL_TITLE = "title";// NOSONAR
    /**
     * The literal is "documentation", not "description"; SCHEME_DESCRIPTION is the field that
     * holds "description".
     */
    public static final String CONTROL_DESCRIPTION = "documentation";// NOSONAR
    
    /**
     * A key built from this prefix keeps the original key from the fourth character on. "sv_" +
     * "name" gives "sv_name", and "sv_name".substring(3) gives back "name".
     */
    public static final String PREFIX_SHOWVALUE = "sv_";// NOSONAR
    
    public static final String KEY_EXECUTIONLISTENERS = "executionListeners";// NOSONAR
    public static final String KEY_TASKLISTENERS = "taskListeners";// NOSONAR
    public static final String KEY_EVENT = "event";// NOSONAR
    /**
     * Same literal "id" as SCHEME_ID.
     */
    public static final String KEY_ID = "id";// NOSONAR
    public static final String KEY_OPERATION = "operation";// NOSONAR
    public static final String KEY_IMPLEMENTATION = "implementation";// NOSONAR
    /**
     * All lowercase, unlike its camelCase neighbours such as "executionListeners".
     */
    public static final String KEY_IMPLEMENTATIONTYPE = "implementationtype";// NOSONAR
    public static final String KEY_BILLEXCEPTIONOPERATION = "billExceptionOp";// NOSONAR

    /**
     * TASK_PLUGIN_OPERATION, KEY_OPERATION, USER_OPERATION and DECISION_OPERATION all hold
     * "operation". Each is a constant expression that can label a switch case on a String, but two
     * of them in the same switch would be duplicate labels and fail to compile.
     */
    public static final String USER_OPERATION = "operation";// NOSONAR
    public static final String DECISION_OPTIONS = "decisionOptions";// NOSONAR
    public static final String DECISION_OPERATION_VALUE = "decition_operation_value";// NOSONAR
    public static final String DECISION_AUDITTYPE = "auditType";// NOSONAR
    public static final String DECISION_SCENE = "decisionScene";// NOSONAR
    public static final String DECISION_DEFAULT = "defaultDecision";// NOSONAR
    public static final String DECISION_OPERATION = "operation";// NOSONAR
    public static final String DECISION_RECALLOPERATION = "recallOperation";// NOSONAR
    public static final String DECISION_NAME = "name";// NOSONAR
    /**
     * "number" is also held by CONTROL_NUMBER and SCHEME_NUMBER.
     */
    public static final String DECISION_NUMBER = "number";// NOSONAR
    public static final String MODELID = "modelId";// NOSONAR
    public static final String ENTITY_ID = "entityId";// NOSONAR
    public static final String ENTITY_NAME = "entityName";// NOSONAR
    public static final String ENTITY_NUMBER = "entityNumber";// NOSONAR
    
    public static final String INITPARAM_MODELTYPE = "modelType";// NOSONAR
    public static final String INITPARAM_FLOWTYPE = "flowType";// NOSONAR
    public static final String SERVICE_INFO_VALUE = "info_value";// NOSONAR
    public static final String PARAM_VALUE = "value";// NOSONAR
    public static final String PARAM_ITEMID = "itemId";// NOSONAR
    public static final String PARAM_MODELJSON = "modelJson";// NOSONAR
    public static final String PARAM_BILLFORMID = "billFormId";// NOSONAR
    /**
     * The key is "filters" even though the name mentions a list.
     */
    public static final String PARAM_LISTFILTERS = "filters";// NOSONAR
    public static final String PROCINSTID = "procInstId";// NOSONAR
    public static final String SUPERPROCINSTID = "superProcInstId";// NOSONAR

    public static final String EVENT_UPDATE_OPERATION = "updateOperation";// NOSONAR
    public static final String OPERATION_DONOTHING = "donothing";// NOSONAR
    public static final String NODEPARAMS_VALUE = "value";// NOSONAR
    public static final String HIDE_VALUECOLUMN = "hideValueColumn";// NOSONAR

    public static final String ACTIONID_EXTITF = "externalInterface";// NOSONAR
    public static final String ACTIONID_VALEXPRESSION = "valueExpression";// NOSONAR
    public static final String ACTIONID_CONDITION = "condition";// NOSONAR
    public static final String ACTIONID_OPTIONALOPERS = "optionalopers";// NOSONAR

    // 流程方案
    public static final String IS_DEFAULT_SCHEME = "isDefaultScheme";// NOSONAR
    public static final String PROCESS_DEFINITION_ID = "procDefId";// NOSONAR
    public static final String SCHEME_ID = "id";// NOSONAR
    public static final String SCHEME_NAME = "name";// NOSONAR
    public static final String SCHEME_NUMBER = "number";// NOSONAR
    public static final String SCHEME_DESCRIPTION = "description";// NOSONAR

    // 自定义缓存标识
    public static final String MANAGEMENT_CENTER = "managermentCenter";// NOSONAR
    public static final String SELECTED_CELLID = "selected_cellId";// NOSONAR

    // 高级配置-参与者配置
    public static final String CONFIG_SCHEMEID = "config_scheme_id";// NOSONAR

    /**
     * Same literal "schemeId" as TESTINGPLAN_SCHEMEID.
     */
    public static final String PARAM_SCHEME_ID = "schemeId";// NOSONAR
    public static final String PARAM_VALIDATE_WHEN_SAVE = "validateWhenSave";// NOSONAR

    // 导出excel
    public static final String EXPORT_PARAM_SHOWTIPS = "showTips";// NOSONAR

    // 流程变量赋值表达式标识
    public static final String VARIABLES_VALUE = "variables_value";// NOSONAR

    public static final String TESTINGPLAN_SCHEMEID = "schemeId";// NOSONAR
    public static final String TESTINGPLAN_NODEID = "nodeId";// NOSONAR
    // 测试计划编号
    public static final String TESTINGPLANID = "testingPlanId";// NOSONAR
    // 是否从提取测试用例标识
    public static final String FROMEXTRACTTESTCASE = "fromExtractTestCase";// NOSONAR
    public static final String WFAPPROVALPAGETESTPLUGIN_TYPE = "WFApprovalPageTestPlugin_Type";// NOSONAR
    
    public static final String INITIALIZATION = "initialization";//NOSONAR
    public static final String CUSTOM = "custom";

	public static final String PARTICIPANTREARRANGEMENT = "participantRearrangement";
}
