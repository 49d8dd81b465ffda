/*
 * Static helpers shared by the process-template form plugins. They open the template designer in a
 * tab, build org and app filters from the current user's jurisdiction, and read and write grouped
 * node properties such as controlIntensity.* and optionalActions.*. They also build the decision
 * option and decision scene combo items for approval nodes. Control-intensity signs are stored
 * either as one plain string or as a JSON array string, and the sign helpers convert between the
 * two forms so that the last element is the latest sign. The decision helpers treat a null or
 * empty set of optional numbers as no restriction; otherwise they offer only the listed options,
 * plus node-type and sub-process specific scenes.
 */
package kd.bos.workflow.design.proctpl.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboItem;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BillTask;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.bpmn.model.YunzhijiaTask;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.impl.persistence.entity.proctpl.ProcTemplateEntity;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 功能: 流程模板表单插件帮助类
 **/
public class ProcTemplatePluginUtil {

    /**
     * Format for grouped property keys, joining group and key with a dot: "controlIntensity" and
     * "sequence" give "controlIntensity.sequence".
     */
    private static final String KEY_GROUP_PROPERTY = "%s.%s";
    /**
     * Used with String.matches, so the whole value must start with "[" and end with "]" with at
     * least one character between them; "[]" itself does not match and is handled as a single
     * plain value.
     */
    private static final String REGEX_LIST_STRING = "\\[.+\\]";

    private ProcTemplatePluginUtil() {
    }

    /**
     * A node id counts as set only when it is non-empty and not the literal "0".
     */
    protected static boolean isNotEmptyNode(String nodeId) {
        return WfUtils.isNotEmpty(nodeId) && !"0".equals(nodeId);
    }

    protected static String openProcTemplateDesigner(Long templateId, IFormView view) {
        return openProcTemplateDesigner(templateId, view, new HashMap<String, Object>());
    }

    /**
     * Loads only the processtype field of the template, maps it to a designer model type and
     * delegates to the four-argument overload; the template must exist, since its process type is
     * read without a null check.
     */
    protected static String openProcTemplateDesigner(Long templateId, IFormView view,
        Map<String, Object> customParams) {
        WorkflowService service = ServiceFactory.getService(WorkflowService.class);
        ProcTemplateEntity template =
            (ProcTemplateEntity)service.getRepositoryService().findEntityById(templateId, "wf_proctemplate",
                "processtype");
        String modelType = GraphCodecUtils.getModelTypeByProcessType(template.getProcessType());
        return openProcTemplateDesigner(modelType, templateId, view, customParams);
    }

    protected static String openProcTemplateDesigner(String type, Long templateId, IFormView view) {
        return openProcTemplateDesigner(type, templateId, view, new HashMap<String, Object>());
    }

    protected static String openProcTemplateDesigner(String type, Long templateId, IFormView view,
        Map<String, Object> customParams) {
        FormShowParameter parameter = new FormShowParameter();
        String id = String.valueOf(templateId);
        // model_type and templateId are set before the caller's entries, so a caller entry with
        // the same key is set last; null entries are skipped, and a null or empty map adds
        // nothing.
        parameter.setCustomParam("model_type", type);
        parameter.setCustomParam("templateId", id);
        if (customParams != null && !customParams.isEmpty()) {
            for (Map.Entry<String, Object> paramEntry : customParams.entrySet()) {
                if (paramEntry != null) {
                    parameter.setCustomParam(paramEntry.getKey(), paramEntry.getValue());
                }
            }
        }
        // The template id is also passed as a client param, as the same string used for the custom
        // param.
        parameter.setClientParam("templateId", id);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.getOpenStyle().setTargetKey("_submaintab_");
        // Only "BizFlowModel" opens the bpm designer form; every other type, including null, opens
        // the workflow designer form.
        if ("BizFlowModel".equals(type)) {
            parameter.setFormId("bpm_proctemplatedesigner");
        } else {
            parameter.setFormId("wf_proctemplatedesigner");
        }
        // When the view sits inside a tab control, the designer is shown from that parent view,
        // and the parent is handed to sendFormAction so its show action goes out with this
        // request; otherwise the current view shows it directly. The returned page id identifies
        // the new designer page.
        IFormView parentView = DesignerModelUtil.getTabControlView(view);
        if (parentView != null) {
            parentView.showForm(parameter);
            view.sendFormAction(parentView);
        } else {
            view.showForm(parameter);
        }
        return parameter.getPageId();
    }

    protected static String generateTemplateNumber(DynamicObject dataEntity) {
        // The number comes from the wf_proctemplate code rule, evaluated against the given data
        // entity with the current request's org id passed as a string.
        return CodeRuleServiceHelper.getNumber("wf_proctemplate", dataEntity,
            String.valueOf(RequestContext.get().getOrgId()));
    }

    protected static void addOrgFilter(List<QFilter> filters, String field) {
        // If the current user has no jurisdictional orgs, no filter is added and the query is not
        // restricted by org; otherwise the field must be one of those org ids.
        Set<Long> orgIds = AdminLevelControlManager.get().getJurisdictionalOrgOfCurrentUser();
        if (WfUtils.isNotEmptyForCollection(orgIds)) {
            filters.add(new QFilter(field, "in", orgIds));
        }
    }

    protected static void addApppFilter(List<QFilter> filters, String field) {
        // Same rule as the org filter: an "in" filter on the field only when the user has
        // jurisdictional apps.
        Set<String> apps = AdminLevelControlManager.get().getJurisdictionalAppOfCurrentUser();
        if (WfUtils.isNotEmptyForCollection(apps)) {
            filters.add(new QFilter(field, "in", apps));
        }
    }

    protected static void enableFields(IFormView view, Set<String> fields) {
        // The same metadata map is sent for every listed field, so each control gets an identical
        // update; an empty set sends nothing.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("l", 52);
        for (String field : fields) {
            view.updateControlMetadata(field, data);
        }
    }

    protected static String getUpdatedCellMandatoryStyle(String style, Object mandatory) {
        // Only Boolean.TRUE makes the cell non-deletable ("0"); false, null, or a non-Boolean such
        // as the string "true" give "1".
        return GraphCodecUtils.updateStyleProperty(style, "deletable", Boolean.TRUE.equals(mandatory) ? "0" : "1");
    }

    /**
     * Stores the index under controlIntensity.sequence.
     */
    public static void setSequenceProperty(Map<String, Object> properties, int index) {
        DesignerModelUtil.setProperty(properties, String.format(KEY_GROUP_PROPERTY, "controlIntensity", "sequence"),
            index);
    }

    protected static void setMandatoryProperty(Map<String, Object> properties, boolean value) {
        DesignerModelUtil.setProperty(properties, String.format(KEY_GROUP_PROPERTY, "controlIntensity", "mandatory"),
            value);
    }

    protected static void setMandatorySignProperty(Map<String, Object> properties, String sign) {
        DesignerModelUtil.setProperty(properties, String.format(KEY_GROUP_PROPERTY, "controlIntensity", "mandatorySign"),
            sign);
    }

    /**
     * The key is prefixed with the controlIntensity group, so "mandatory" reads
     * controlIntensity.mandatory.
     */
    public static Object getControlIntensityProperty(Map<String, Object> properties, String key) {
        return DesignerModelUtil.getProperty(properties, String.format(KEY_GROUP_PROPERTY, "controlIntensity", key));
    }

    protected static String getPrevCellId(String modelJson, String edgeId) {
        // 在模型JSON中查找出线包含该连线的节点ID
        String regex =
            String.format("\"outgoing\":\\[.*?\\{\"resourceId\":\"%s\"\\}.*?\\],\"properties\":\\{.+?\\},\"resourceId\":\"(.+?)\"",
                edgeId);
        // The pattern relies on the serialized key order: the "outgoing" array, then a
        // "properties" object, then the node's own "resourceId". The first match wins and null
        // means no match. Example:
        // ..."outgoing":[{"resourceId":"e1"}],"properties":{...},"resourceId":"n1" with edgeId
        // "e1" returns "n1".
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(modelJson);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * Tells whether sign is the latest one in value: the last element in list form, otherwise the
     * whole value. Value ["a","b"] gives true for "b" and false for "a"; an empty value or sign
     * gives false.
     */
    protected static boolean isLatestControlIntensitySign(String value, String sign) {
        if (WfUtils.isEmpty(value) || WfUtils.isEmpty(sign)) {
            return false;
        }
        if (value.matches(REGEX_LIST_STRING)) {
            List<String> signs = (List<String>)SerializationUtils.fromJsonString(value, ArrayList.class);
            if (signs.isEmpty()) {
                return false;
            }
            return signs.get(signs.size() - 1).equals(sign);
        }
        return value.equals(sign);
    }

    protected static boolean isEmptyControlIntensitySign(String sign) {
        // "[]" is checked explicitly because REGEX_LIST_STRING does not match it, so the list
        // parser never sees an empty list string.
        return WfUtils.isEmpty(sign) || "[]".equals(sign);
    }

    /**
     * Appends sign as the newest entry and switches to list form once a prior value exists. Value
     * "a" with sign "b" gives ["a","b"]; an empty value returns sign as a plain string. Duplicates
     * are kept, so a sign added twice appears twice.
     */
    protected static String getAddedControlIntensitySign(String value, String sign) {
        if (WfUtils.isEmpty(value)) {
            return sign;
        }
        List<String> signs = getControlIntensitySignsList(value);
        signs.add(sign);
        return SerializationUtils.toJsonString(signs);
    }

    protected static String getRemovedControlIntensitySign(String value, String sign) {
        if (WfUtils.isEmpty(value) || value.equals(sign)) {
            // 若不存在，或只有一个值且相同，则可同意为空
            return null;
        }
        // Only the last occurrence is removed: value ["a","b","a"] with sign "a" gives ["a","b"].
        // A sign that is not found leaves the entries unchanged, but a plain value such as "x"
        // comes back in list form as ["x"].
        int index = -1;
        List<String> signs = getControlIntensitySignsList(value);
        // 按照顺序，从后往前找到最靠后的等于要删除的标志ID值
        for (int i = signs.size() - 1; i >= 0; i--) {
            if (sign.equals(signs.get(i))) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            signs.remove(index);
        }
        // Null rather than "[]" is returned once the last sign is gone, e.g. value ["a"] with sign
        // "a".
        if (signs.isEmpty()) {
            return null;
        }
        return SerializationUtils.toJsonString(signs);
    }

    /**
     * Normalises both storage forms to a mutable list: list form is parsed as JSON into an
     * ArrayList, and a plain value becomes a one-element list. The value must be non-null because
     * matches is called on it.
     */
    private static List<String> getControlIntensitySignsList(String value) {
        List<String> signs = null;
        if (value.matches(REGEX_LIST_STRING)) {
            signs = (List<String>)SerializationUtils.fromJsonString(value, ArrayList.class);
        } else {
            signs = new ArrayList<String>();
            signs.add(value);
        }
        return signs;
    }

    public static List<Map<String, Object>> getOptionalOperations(Map<String, Object> properties) {
        String key = String.format(KEY_GROUP_PROPERTY, "optionalActions", "optionalOperations");
        // The property may be absent, in which case null is returned; getOptionalActions guards
        // against that.
        return (List<Map<String, Object>>)DesignerModelUtil.getProperty(properties, key);
    }

    public static List<Map<String, Object>> getOptionalDecisionItems(Map<String, Object> properties) {
        String key = String.format(KEY_GROUP_PROPERTY, "optionalActions", "optionalDecisionItems");
        return (List<Map<String, Object>>)DesignerModelUtil.getProperty(properties, key);
    }

    public static Collection<String> getOptionalOperationNumbers(Map<String, Object> properties) {
        return getOptionalActions(properties, true);
    }

    public static Collection<String> getOptionalDecisionItemNumbers(Map<String, Object> properties) {
        return getOptionalActions(properties, false);
    }

    /**
     * Collects the "number" of each optional entry into a set, so duplicates collapse and order is
     * lost; a null or empty list gives an empty modifiable set.
     */
    private static Collection<String> getOptionalActions(Map<String, Object> properties, boolean isOperation) {
        List<Map<String, Object>> actions = null;
        if (isOperation) {
            actions = getOptionalOperations(properties);
        } else {
            actions = getOptionalDecisionItems(properties);
        }
        if (actions == null || actions.isEmpty()) {
            return new HashSet<String>();
        }
        Set<String> numbers = new HashSet<String>(actions.size());
        for (Map<String, Object> optionalItem : actions) {
            numbers.add((String)optionalItem.get("number"));
        }
        return numbers;
    }

    /**
     * 获取决策选项数据
     *
     * @param optionalItems 可增加项number集合
     * @return 决策选项数据源
     */
    @Deprecated
    public static List<ComboItem> getDecisionTypes(Collection<String> optionalItems) {
        // A null or empty collection turns filtering off, and all three options are offered in the
        // order approve, reject, terminate; otherwise only the listed numbers appear.
        boolean filter = optionalItems != null && !optionalItems.isEmpty();
        List<ComboItem> items = new ArrayList<ComboItem>();
        // option1
        if (!filter || optionalItems.contains("approve")) {
            ComboItem approve = new ComboItem();
            approve.setCaption(new LocaleString(ResManager.loadKDString("同意", "ProcTemplatePluginUtil_1", "bos-wf-formplugin", new Object[0])));
            approve.setValue("approve");
            items.add(approve);
        }
        // option2
        if (!filter || optionalItems.contains("reject")) {
            ComboItem reject = new ComboItem();
            reject.setCaption(new LocaleString(ResManager.loadKDString("驳回", "ProcTemplatePluginUtil_2", "bos-wf-formplugin", new Object[0])));
            reject.setValue("reject");
            items.add(reject);
        }
        // option3
        if (!filter || optionalItems.contains("terminate")) {
            ComboItem terminate = new ComboItem();
            terminate.setCaption(new LocaleString(ResManager.loadKDString("终止", "ProcTemplatePluginUtil_3", "bos-wf-formplugin", new Object[0])));
            terminate.setValue("terminate");
            items.add(terminate);
        }
        return items;
    }

    /**
     *
     * 功能 获取决策选项数据
     * @param optionalItems 可增加项number集合
     * @param businessModel 业务模式
     * @param stencilType 环节类型
     * @return 决策选项数据源
     */
    public static List<ComboItem> getDecisionTypes(Collection<String> optionalItems, String stencilType,
            String businessModel) {
        // Approve and reject depend only on the filter; terminate and forceReject also depend on
        // the stencil type and business model.
        boolean filter = optionalItems != null && !optionalItems.isEmpty();
        List<ComboItem> items = new ArrayList<ComboItem>();
        // option1
        if (!filter || optionalItems.contains("approve")) {
            ComboItem approve = new ComboItem();
            approve.setCaption(new LocaleString(ResManager.loadKDString("同意", "ProcTemplatePluginUtil_1", "bos-wf-formplugin", new Object[0])));
            approve.setValue("approve");
            items.add(approve);
        }
        // option2
        if (!filter || optionalItems.contains("reject")) {
            ComboItem reject = new ComboItem();
            reject.setCaption(new LocaleString(ResManager.loadKDString("驳回", "ProcTemplatePluginUtil_2", "bos-wf-formplugin", new Object[0])));
            reject.setValue("reject");
            items.add(reject);
        }
        // option3
        if ((("oneVoteVeto".equals(businessModel)
                && BpmnModelUtil.instanceofYunzhijiaTask(stencilType))
                || BpmnModelUtil.instanceofAuditTask(stencilType))
                && (!filter || optionalItems.contains("terminate"))) {
            // Terminate is offered for approval stencils, or for Yunzhijia stencils only under
            // business model "oneVoteVeto", and in either case only if the filter allows it.
            ComboItem terminate = new ComboItem();
            terminate.setCaption(new LocaleString(ResManager.loadKDString("终止", "ProcTemplatePluginUtil_3", "bos-wf-formplugin", new Object[0])));
            terminate.setValue("terminate");
            items.add(terminate);
        }
        // option4
        if (BpmnModelUtil.instanceofYunzhijiaTask(stencilType) && (!filter || optionalItems.contains("forceReject"))) {
            // forceReject is offered only for Yunzhijia stencils and uses the shared
            // multi-language caption rather than a local resource string.
            ComboItem terminate = new ComboItem();
            terminate.setCaption(WFMultiLangConstants.getForceRejectName());
            terminate.setValue("forceReject");
            items.add(terminate);
        }
        return items;
    }

    /**
     * 获取决策选项
     *
     * @param optionalItems 可增加项number集合
     * @param businessModel 业务模式
     * @param stencilType 环节类型
     * @param nodes 流程节点，为空或首个节点为提交节点时提供驳回至提交节点
     * @return 决策场景数据源
     */
    public static List<ComboItem> getDecisionScene(Collection<String> optionalItems, String stencilType,
            String businessModel, List<FlowElement> nodes) {
        // Delegates with an empty variables map, so the sub-process reject and terminate scenes
        // are never produced by this overload.
        return getDecisionScene(optionalItems, stencilType, businessModel, nodes, new HashMap<String, Object>());
    }

    public static List<ComboItem> getDecisionScene(Collection<String> optionalItems, String stencilType,
            String businessModel, List<FlowElement> nodes, Map<String, Object> variables) {
        // Scenes expand decision types: an allowed "reject" yields several reject scenes, which
        // are not themselves checked against optionalItems, while terminate and forceReject follow
        // node-type rules.
        boolean filter = optionalItems != null && !optionalItems.isEmpty();
        List<ComboItem> items = new ArrayList<ComboItem>();
        // option1
        if (!filter || optionalItems.contains("approve")) {
            ComboItem approve = new ComboItem();
            approve.setCaption(new LocaleString(ResManager.loadKDString("同意", "ProcTemplatePluginUtil_1", "bos-wf-formplugin", new Object[0])));
            approve.setValue("approve");
            items.add(approve);
        }
        // option2
        if (!filter || optionalItems.contains("reject")) {
            // 选择驳回至已选节点
            ComboItem rejectToAllNode = new ComboItem();
            rejectToAllNode.setCaption(new LocaleString(ResManager.loadKDString("驳回至已选节点", "ProcTemplatePluginUtil_4",
                "bos-wf-formplugin", new Object[0])));
            rejectToAllNode.setValue("rejectToAllAuditNode");
            items.add(rejectToAllNode);
            // 选择驳回至上一节点
            ComboItem rejectToPreNode = new ComboItem();
            rejectToPreNode.setCaption(new LocaleString(ResManager.loadKDString("驳回至上一节点", "ProcTemplatePluginUtil_5",
                "bos-wf-formplugin", new Object[0])));
            rejectToPreNode.setValue("rejectToPreAuditNode");
            items.add(rejectToPreNode);
            // 选择驳回至填单节点
            if (nodes == null || isFirstUserTask(nodes)) {
                // 首个节点为提交节点
                ComboItem rejecttoedit = new ComboItem();
                rejecttoedit.setCaption(new LocaleString(ResManager.loadKDString("驳回至提交节点", "ProcTemplatePluginUtil_6",
                    "bos-wf-formplugin", new Object[0])));
                rejecttoedit.setValue("rejectToEditNode");
                items.add(rejecttoedit);
            }
            // 子流程才显示
            if (WfUtils.isNotEmptyForMap(variables) && Boolean.TRUE.equals(variables.get("isSubProcess"))
                    && !BpmnModelUtil.instanceofSSCApprover(stencilType)) {
                // 选择驳回至父流程填单节点
                ComboItem rejectToParentProcEditNode = new ComboItem();
                // Both parent-process scenes require variables holding isSubProcess equal to
                // Boolean.TRUE (a string "true" does not count) and a stencil that is not an SSC
                // approver.
                rejectToParentProcEditNode.setCaption(new LocaleString(ResManager.loadKDString("驳回至父流程提交节点",
                    "ProcTemplatePluginUtil_7", "bos-wf-formplugin", new Object[0])));
                rejectToParentProcEditNode.setValue("rejectToParentProcEditNode");
                items.add(rejectToParentProcEditNode);
                // 选择驳回至父流程前序节点
                ComboItem rejectToParentProcPreNode = new ComboItem();
                rejectToParentProcPreNode.setCaption(new LocaleString(ResManager.loadKDString("驳回至父流程前序节点",
                    "ProcTemplatePluginUtil_8", "bos-wf-formplugin", new Object[0])));
                rejectToParentProcPreNode.setValue("rejectToParentProcPreNode");
                items.add(rejectToParentProcPreNode);
            }
        }
        // option3
        if (("oneVoteVeto".equals(businessModel) && BpmnModelUtil.instanceofYunzhijiaTask(stencilType)
                || (BpmnModelUtil.instanceofAuditTask(stencilType)
                        && !BpmnModelUtil.instanceofYunzhijiaTask(stencilType)))
                && (!filter || optionalItems.contains("terminate"))) {
            // Unlike getDecisionTypes, an approval stencil that is also a Yunzhijia stencil gets
            // terminate only under "oneVoteVeto". In a sub-process, "terminate all" is always
            // offered, and plain terminate only when configuration enables it.
            if (WfUtils.isNotEmptyForMap(variables) && Boolean.TRUE.equals(variables.get("isSubProcess"))
                    && !BpmnModelUtil.instanceofSSCApprover(stencilType)) {
                // 终止全部
                ComboItem terminateMainProcess = new ComboItem();
                terminateMainProcess.setCaption(new LocaleString(ResManager.loadKDString("终止全部",
                    "ProcTemplatePluginUtil_10", "bos-wf-formplugin", new Object[0])));
                terminateMainProcess.setValue("terminateMainProcess");
                items.add(terminateMainProcess);
                // 子流程终止决策场景控制
                if (WfConfigurationUtil.subProcDisplayTerminateDecisionScene()) {
                    // 终止
                    ComboItem terminate = new ComboItem();
                    terminate.setCaption(new LocaleString(ResManager.loadKDString("终止", "ProcTemplatePluginUtil_3",
                        "bos-wf-formplugin", new Object[0])));
                    terminate.setValue("terminate");
                    items.add(terminate);
                }
            } else {
                // 终止
                ComboItem terminate = new ComboItem();
                terminate.setCaption(new LocaleString(ResManager.loadKDString("终止", "ProcTemplatePluginUtil_3",
                    "bos-wf-formplugin", new Object[0])));
                terminate.setValue("terminate");
                items.add(terminate);
            }
        }
        // option4
        if (BpmnModelUtil.instanceofYunzhijiaTask(stencilType) && (!filter || optionalItems.contains("forceReject"))) {
            // 强制驳回
            ComboItem terminate = new ComboItem();
            terminate.setCaption(WFMultiLangConstants.getForceRejectName());
            terminate.setValue("forceReject");
            items.add(terminate);
        }

        return items;
    }

    /**
     * 功能 兼容历史数据，根据决策类型补充缺失的决策场景
     */
    public static Object initDecisionOptionsScene(JSONArray decisionOptions) {
        // Each element is updated in place and then added to a new array, so the caller's
        // JSONObjects change too. Only entries with no decisionScene and a non-null auditType are
        // filled: {"auditType":"reject"} gains decisionScene "rejectToAllAuditNode", and unknown
        // audit types are left as they are.
        JSONArray objects = new JSONArray();
        for (int i = 0; i < decisionOptions.size(); i++) {
            JSONObject object = decisionOptions.getJSONObject(i);
            if (object.get("decisionScene") == null && object.get("auditType") != null) {
                // auditType is cast to String, so it must be stored as a string.
                switch ((String)object.get("auditType")) {
                    case "approve":
                        object.put("decisionScene", "approve");
                        break;
                    case "reject":
                        object.put("decisionScene", "rejectToAllAuditNode");
                        break;
                    case "forceReject":
                        object.put("decisionScene", "forceReject");
                        break;
                    case "terminate":
                        object.put("decisionScene", "terminate");
                        break;
                    default:
                        break;
                }
            }
            objects.add(object);
        }
        return objects;
    }

    /**
     * Returns true as soon as a node that the model marks as first is a plain UserTask, not a
     * BillTask, AuditTask or YunzhijiaTask. A first node of another type does not end the search.
     * Every element must be a FlowNode because of the cast.
     */
    private static boolean isFirstUserTask(List<FlowElement> nodes) {
        for (FlowElement element : nodes) {
            FlowNode flowNode = (FlowNode)element;
            if (BpmnModelUtil.isFirstNodeByModel(flowNode)) {
                if (flowNode instanceof UserTask && !((Object)flowNode instanceof BillTask)
                        && !(flowNode instanceof AuditTask)
                        && !(flowNode instanceof YunzhijiaTask)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes entries in place through the iterator; nothing is removed when either argument is
     * null or empty. An Operation is matched by its key and a Map by its auditType. Entries of
     * other types, or with no number, are kept: optional {"approve"} removes a Map with auditType
     * "reject" and keeps one with no auditType.
     */
    public static <T> void filterOptionalDatas(List<T> datas, Collection<String> optionalNumbers) {
        if (datas == null || datas.isEmpty() || optionalNumbers == null || optionalNumbers.isEmpty()) {
            return;
        }
        Iterator<T> iterator = datas.iterator();
        while (iterator.hasNext()) {
            T data = iterator.next();
            String number = null;
            if (data instanceof Operation) {
                number = ((Operation)data).getKey();
            } else if (data instanceof Map<?, ?>) {
                number = (String)((Map<?, ?>)data).get("auditType");
            }
            if (number != null && !optionalNumbers.contains(number)) {
                iterator.remove();
            }
        }
    }

}
