/*
 * Drives the dialog that creates or edits one workflow participant, and returns the finished
 * participant as a map to the parent view. On creation it reads the custom parameters `type`,
 * `selectedType`, `context` and `part`, fills the page cache, and opens either the type-selection
 * page or the edit page for the existing participant's kind. The Prev and Next buttons hand off to
 * a step object chosen from the step code in the page cache; this plugin passes itself to each
 * step object and to each participant handler. OK runs `confirm`, which collects the type, handler
 * data, condition rule, id and flags. It then returns the map to the parent and closes the child
 * pages and this one.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.design.plugin.participant.handler.AbstractParticipantHandler;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantExtHandler;
import kd.bos.workflow.design.plugin.participant.handler.ParticipantTypeHandler;
import kd.bos.workflow.design.plugin.participant.stepoperation.ParticipantStepOPByBillEnd;
import kd.bos.workflow.design.plugin.participant.stepoperation.ParticipantStepOPByBillNext;
import kd.bos.workflow.design.plugin.participant.stepoperation.ParticipantStepOPByExtEnd;
import kd.bos.workflow.design.plugin.participant.stepoperation.ParticipantStepOPByExtNext;
import kd.bos.workflow.design.plugin.participant.stepoperation.ParticipantStepOPByMain;
import kd.bos.workflow.design.plugin.participant.stepoperation.ParticipantStepOPByProcEnd;
import kd.bos.workflow.design.plugin.participant.stepoperation.ParticipantStepOPByProcNext;
import kd.bos.workflow.design.plugin.participant.stepoperation.StepOperation;
import kd.bos.workflow.design.util.ParticipantConfigureHelper;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntityImpl;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;
import kd.bos.workflow.engine.management.util.ConditionalRuleConvertUtil;

/**
 * The page cache is the only state kept between events: creation writes keys such as the step
 * code, `selected_type_new` and `modifyPageType`, and the click handlers read them back later.
 */
public class PartAssistPluginNew extends AbstractWorkflowPlugin implements TabSelectListener {
    private static Log log = LogFactory.getLog(PartAssistPluginNew.class);
    private static final String CURRENT_PANEL = "currentPanel";
    private static final String BTN_PREV = "btnprev";
    private static final String BTN_NEXT = "btnnext";
    private static final String BTN_OK = "btnok";
    private static final String KEY_TABAP = "tabap"; //主页签
    private static final String TAB1 = "tab1";
    private static final String TAB2 = "tab2";
    private static final String TAB3 = "tab3";
    private static final String TYPE_FLEX = "wf_part_type_new_flex";
    private static final String NEXT_FLEX1 = "flex1";
    private static final String NEXT_FLEX2 = "flex2";
    private static final String NEXT_FLEX3 = "flex3";
    /**
     * Custom parameter holding the id of the participant being edited. When it is empty, `confirm`
     * generates a new list element id instead.
     */
    public static final String KEY_ID = "ID";
    /**
     * Custom parameter naming the form to open when editing. A non-empty value overrides the
     * default form chosen in `getFormIdByType`.
     */
    public static final String OPENPAGEBYFORMID = "openpagebyformid";
    private static final String OPERATION_EDIT = "operation_edit";
    /**
     * Page cache key written only by `getFormIdByType`. The value `extend` makes `showModifyPage`
     * switch to the extension handler and makes `confirm` report the selected type as `extend`.
     */
    private static final String MODIFYPAGETYPE = "modifyPageType";
    public static final String SELECTEDTYPE = "selectedType";//参与者类型（如：过程、单据、扩展等）
    public static final char PERSONSPLITCHAR = ',';//人员分隔符
    //确定后需要一并关闭的子页面表单Id
    private static final String[] fromIds = {"wf_part_type_new", "wf_part_role", "wf_part_relation_new",
            "bos_usertreelistf7_part", "wf_participant_plugin", "wf_part_relation"};
    /**
     * Key in the returned map that holds the full condition rule, either as the rule map or as its
     * JSON form.
     */
    private static final String CONDRULE = "condrule";
    private static final String PROCDEFID = "procDefId";
    private static final String PARAMNAME = "paramname";
    // 流程模板数据
    private static final Set<String> procDataSet = new HashSet<>(Arrays.asList("_bizApplier_",
            "handledPerson",
            "allocatedPerson"));
    // 人力中心数据
    private static final Set<String> hrReportSet = new HashSet<>(Arrays.asList("hr_adminorg",
            "hr_position"));
    /**
     * 参与者扩展类型主数据的编码
     */
    public static final String TYPE_EXTEND_NUMBER = "type_extend_number";

    @Override
    public void registerListener(EventObject e) {
        // Routes all three buttons to `click`. Tab selections on the main tab control reach
        // `tabSelected`.
        addClickListeners(BTN_PREV, BTN_NEXT, BTN_OK);
        Tab tab = this.getControl(KEY_TABAP);
        tab.addTabSelectListener(this);
    }

    /**
     * An empty `type` parameter means a new participant is being added. Any other value means an
     * existing one is being edited, with `part` holding its saved data.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String type = (String) parameter.getCustomParam("type");
        String selectedType = (String) parameter.getCustomParam(SELECTEDTYPE);

        // Stays empty when there is no JSON context. The `processType` cache entry is written only
        // when the model parses; a parsed model without a main process caches an empty string.
        String processType = "";
        Object context = parameter.getCustomParam("context");
        if (context instanceof JSONObject) {
            JSONObject jsonContext = (JSONObject) context;
            String procModel = jsonContext.getString("model");
            BpmnModel bpmnModel = ProcessDefinitionUtil.getBpmnModel(procModel);
            if (bpmnModel != null) {
                kd.bos.workflow.bpmn.model.Process mainProcess = bpmnModel.getMainProcess();
                if (mainProcess != null) {
                    processType = mainProcess.getProcessType();
                }
                getPageCache().put("processType", processType);
            }
        }
        // For a new participant the step code is set to `FIRST_STEP` before the page opens, so the
        // first Next click resolves to `ParticipantStepOPByMain`.
        if (WfUtils.isEmpty(type)) {
            // 新增参与者
            getPageCache().put("PARTICIPANT_STEP_OPERATION_KEY", "FIRST_STEP");
            (new ParticipantTypeHandler(this)).showNewPage();

        } else {
            // 修改参与者
            getPageCache().put("openByModify", "true");
            // 缓存选中的参与者类型
            getPageCache().put("selected_type_new", ("extend".equals(selectedType) ? "ext" : selectedType));
            String openFormId = "";
            // 先处理拓展参与者
            if ("extendType".equals(selectedType)) {
                // Extension participants skip both the type mapping and the default form lookup
                // and take the form id exactly as passed. The `modifyPageType` cache entry is
                // therefore not written by this method on this path.
                openFormId = (String) parameter.getCustomParam(OPENPAGEBYFORMID);
            } else {
                // 将旧的参数类型转换为新的参数类型
                selectedType = mappingOldPartToNewPart(parameter.getCustomParams(), type);
                openFormId = getFormIdByType(type, type, (String) parameter.getCustomParam(OPENPAGEBYFORMID));
            }
            // If `referencePerson` is one of the three process-template keys, for example
            // `handledPerson`, the process form opens directly at `PROCESS_NEXT_STEP`. Any other
            // reference is marked as a process variable through `procType`.
            if ("process".equals(selectedType)) {
                Object part = parameter.getCustomParam("part");
                if (part instanceof JSONObject) {
                    String referencePerson = ((JSONObject) part).getString("referencePerson");
                    // 判断是否为流程模板数据
                    if (procDataSet.contains(referencePerson)) {
                        openFormId = "wf_participantproc";
                        getPageCache().put("PARTICIPANT_STEP_OPERATION_KEY", "PROCESS_NEXT_STEP");
                    } else { // 否则为流程变量
                        getPageCache().put("procType", "attri_process_var");
                    }
                }
            } else if ("bill".equals(selectedType)) {
                // Converts the saved relation and report types into the cache keys the bill pages
                // use. For example, `person` with `hr_position` caches `attri_bill_hr` and
                // `attri_hr_personandorg`, while `person` with `position` caches
                // `attri_bill_basic` and `attri_basic_position`. Combinations not listed here
                // cache nothing.
                Object part = parameter.getCustomParam("part");
                if (part instanceof JSONObject) {
                    String relationType = ((JSONObject) part).getString("relationType");
                    String reportType = ((JSONObject) part).getString("reportType");
                    if("org".equals(relationType)) {
                        getPageCache().put("billPartReportType", "attri_bill_basic");
                        getPageCache().put("billBasicType", "attri_basic_org");
                    } else if("person".equals(relationType)) {
                        if("position".equals(reportType)) {
                            getPageCache().put("billPartReportType", "attri_bill_basic");
                            getPageCache().put("billBasicType", "attri_basic_position");
                        } else if("admin_org".equals(reportType)) {
                            getPageCache().put("billPartReportType", "attri_bill_basic");
                            getPageCache().put("billBasicType", "attri_basic_person");
                        } else if(hrReportSet.contains(reportType)) {
                            getPageCache().put("billPartReportType", "attri_bill_hr");
                            getPageCache().put("billHrType", "attri_hr_personandorg");
                        }
                    }
                }
            }
            // `showModifyPage` gets the page type from the cache, so it sees `extend` whenever
            // `getFormIdByType` fell through to its default case.
            this.showModifyPage(openFormId, getPageCache().get(MODIFYPAGETYPE), selectedType);
            // `confirm` later reads this with `Boolean.valueOf`, so a missing value or any text
            // other than `true` (in any case) becomes false.
            getPageCache().put("required", (String) parameter.getCustomParam("required"));
        }
    }

    /**
     * 将旧类型的参与者转换为新的参与者类型代码
     */
    private String mappingOldPartToNewPart(Map<String, Object> customParams, String type) {
        // Only the `relation` type with a JSON `part` is converted; every other input is returned
        // unchanged.
        if (customParams == null) {
            return type;
        }

        if (!"relation".equals(type)) {
            return type;
        }

        Object part = customParams.get("part");
        if (!(part instanceof JSONObject)) {
            return type;
        }

        JSONObject partJson = (JSONObject) part;
        String relationType = partJson.getString("relationType");
        String referencePerson = partJson.getString("referencePerson");
        String reportType = partJson.getString("reportType");

        // A `reportType` that names a row in `wf_cooperation_def` with `ispreinsdata` equal to `0`
        // turns the participant into `customrelation`. The database is queried only when
        // `reportType` is non-empty.
        boolean exists = false;
        if (StringUtils.isNotEmpty(reportType)) {
            exists = QueryServiceHelper.exists("wf_cooperation_def", new QFilter[]{new QFilter("number",
                    "=", reportType).and(new QFilter("ispreinsdata", "=", "0"))});
        }

        if (exists) {
            return "customrelation";
        }

        Object referenceOrg = partJson.get("referenceOrg");
        // For org relations, `referenceOrg` is parsed as JSON text: `selectType` equal to `1`
        // gives `org`, and anything else gives `bill`. A parse failure is logged at debug level
        // and also gives `bill`.
        if ("org".equals(relationType) && referenceOrg != null && StringUtils.isNotEmpty(referenceOrg.toString())) {
            try {
                JSONObject referenceOrgObject = JSONObject.parseObject(referenceOrg.toString());
                if (referenceOrgObject != null && referenceOrgObject.get("selectType") != null && StringUtils.equals(referenceOrgObject.get("selectType").toString(), "1")) {
                    return "org";
                } else {
                    return "bill";
                }
            } catch (Exception e) {
                log.debug("mappingOldPartToNewPart_warn, e = ", e);
                return "bill";
            }
        }

        // With no reference person and none of the rules above matching, the participant stays
        // `relation`.
        if (StringUtils.isEmpty(referencePerson)) {
            return type;
        }

        // Any reference person starting with `model`, for example `modelX`, is a bill participant.
        // Everything else, for example `handledPerson`, becomes `process`, which the caller then
        // checks against the process-template keys.
        if (referencePerson.startsWith("model")) {
            return "bill";
        }

        return "process";
    }

	@Override
	public void tabSelected(TabSelectEvent tabSelectEvent) {

    }

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control ctrl = (Control) evt.getSource();
		String key = ctrl.getKey();
		// When no step code is cached, `getStepOperation` returns null and Prev does nothing.
		if (BTN_PREV.equals(key)) {
			StepOperation stepOperationNext = getStepOperation();
			if (null != stepOperationNext){
				stepOperationNext.preStep();
			}

		} else if (BTN_NEXT.equals(key)) {
			// A missing or unknown step code means no type has been chosen yet, so Next shows a
			// tip instead of moving on.
			StepOperation stepOperationNext = getStepOperation();
			if (null != stepOperationNext) {
				stepOperationNext.nextStep();
			} else {
				getView()
				.showTipNotification(
						ResManager.loadKDString("请至少选中一种类型。",
								"PartAssistPlugin_34",
								"bos-wf-formplugin", new Object[0]));
			}

		} else if (BTN_OK.equals(key)) {
			// OK does not depend on the current step; `confirm` gathers everything from the cache
			// and the child pages.
			confirm();
		}
	}

    /**
     * 获取当前步骤下的操作逻辑
     */
    public StepOperation getStepOperation() {
        // The step code is read from the page cache on every call and a new step object is built
        // each time, so no field of a step object survives from one click to the next.
        String stepCode = getPageCache().get("PARTICIPANT_STEP_OPERATION_KEY");
        if (WfUtils.isEmpty(stepCode)) {
            return null;
        }

        // `FIRST_STEP` and `END_STEP` both map to the main step class. Any unlisted code returns
        // null.
        switch (stepCode) {
            // 第一步-参与者类型选择
            case "FIRST_STEP":
                return new ParticipantStepOPByMain(this);
            // 最后一步-其他参与者类型
            case "END_STEP":
                return new ParticipantStepOPByMain(this);
            // 下一步-单据类型设置
            case "BILL_NEXT_STEP":
                return new ParticipantStepOPByBillNext(this);
            // 最后一步-单据类型设置
            case "BILL_END_STEP":
                return new ParticipantStepOPByBillEnd(this);
            // 下一步-流程模板类型设置
            case "PROCESS_NEXT_STEP":
                return new ParticipantStepOPByProcNext(this);
            // 最后一步-流程模板类型设置
            case "PROCESS_END_STEP":
                return new ParticipantStepOPByProcEnd(this);
            // 下一步-拓展类型设置
            case "EXT_NEXT_STEP":
                return new ParticipantStepOPByExtNext(this);
            // 最后一步-拓展类型设置
            case "EXT_END_STEP":
                return new ParticipantStepOPByExtEnd(this);
            default:
                return null;
        }
    }


    /**
     * In edit mode the cached `selected_type_new` wins. Otherwise the choice is read from the
     * type-selection child page.
     */
    private String getPartTypeSelect() {
        String type = "";
        type = getPageCache().get("selected_type_new");
        if (StringUtils.isNotEmpty(type)) {
            return type;
        }

        // 获取主界面上select type页面的视图
        IFormView typeView = this.getView().getView(this.getView().getPageId() + "_" + "wf_part_type_new");
        // That child page is found under this page's id plus `_wf_part_type_new`. When it is not
        // open, the result is empty and `storeType` reports nothing selected.
        if (typeView == null) {
            return "";
        }
        IDataModel model = typeView.getModel();

        if (typeView != null) {
            EntryGrid normalEntry = typeView.getControl("normal_entryentity");
            EntryGrid otherEntry = typeView.getControl("other_entryentity");
            int[] normalSelectRows = normalEntry.getSelectRows();
            int[] otherSelectRows = otherEntry.getSelectRows();

            // Only the first selected row of each grid counts. If rows are selected in both grids,
            // the `number1` value from the other grid overrides the `number` value from the normal
            // grid.
            if (normalSelectRows.length > 0) {
                type = model.getValue("number", normalSelectRows[0]).toString();
            }
            if (otherSelectRows.length > 0) {
                type = model.getValue("number1", otherSelectRows[0]).toString();
            }
        }
        return type;
    }

    /**
     * The handler is looked up by `selectedType`. When `type` is `extend`, `selectedType` is the
     * extension configuration number; it is cached under `TYPE_EXTEND_NUMBER` for `storeType`, and
     * the extension handler replaces the looked-up one. Without any handler, no page is shown.
     */
    private void showModifyPage(String formId, String type, String selectedType) {
        AbstractParticipantHandler participantTypeHandler = ParticipantConfigureHelper.getParticipantTypeHandler(selectedType, this);
        // 判断是否是拓展
        if ("extend".equals(type)) {
            getPageCache().put(TYPE_EXTEND_NUMBER, selectedType);
            participantTypeHandler = new ParticipantExtHandler(this);
        }

        if (participantTypeHandler != null) {
            participantTypeHandler.showModifyPage(formId, type, selectedType);
        }
    }

    /**
     * A non-empty `formId` argument always wins; otherwise each known type gets its default form.
     * `relation` and `customrelation` share the form from `getRelationFormId`.
     */
    private String getFormIdByType(String type, String formNumber, String formId) {
        this.logger.debug(new StringBuilder().append("type: ").append(type).append(";formNumber: ").append(formNumber).append(";formId: ").append(formId)
                .toString());
        switch (type) {
            case "relation": {
                formId = WfUtils.isEmpty(formId) ? getRelationFormId() : formId;
                break;
            }
            case "person": {
                formId = WfUtils.isEmpty(formId) ? "bos_usertreelistf7_part" : formId;
                break;
            }
            case "plugin": {
                formId = WfUtils.isEmpty(formId) ? "wf_participant_plugin" : formId;
                break;
            }
            case "role": {
                formId = WfUtils.isEmpty(formId) ? "wf_part_role" : formId;
                break;
            }
            case "position": {
                formId = WfUtils.isEmpty(formId) ? "wf_positiontreef7_part" : formId;
                break;
            }
            case "bill": {
                formId = WfUtils.isEmpty(formId) ? "wf_participantbill" : formId;
                break;
            }
            case "process": {
                formId = WfUtils.isEmpty(formId) ? "wf_participantproc" : formId;
                break;
            }
            // 自定义关系型
            case "customrelation": {
                formId = WfUtils.isEmpty(formId) ? getRelationFormId() : formId;
                break;
            }
            // 参与者扩展类型
            case "ext": {
                formId = WfUtils.isEmpty(formId) ? "wf_part_type_ext" : formId;
                break;
            }
            // Any unlisted type is treated as an extension configuration number. For example, type
            // `abc` with no form id caches page type `extend` and looks up the form registered for
            // `abc`; an empty number yields a null form id.
            default: {
                type = "extend";
                formId = WfUtils.isEmpty(formId) ? getExtendFormIdByCfgNumber(formNumber) : formId;
            }
        }
        // The page type is cached for every type, including the rewritten `extend`, because
        // `showModifyPage` and `confirm` read it from the cache.
        getPageCache().put(MODIFYPAGETYPE, type);
        return formId;
    }

    // 点击确定按钮
    private void confirm() {
        Map<String, Object> part = new HashMap<>();
        // When the page cache holds a selected type, the dialog saves it as is. Otherwise the type
        // is taken from the type-selection page through `storeType`.
        String selectedType = getPageCache().get(SELECTEDTYPE);
        String type = selectedType;
        if (!WfUtils.isEmpty(selectedType)) {
            // Bill, custom relation, process and org participants are all saved with `type` set to
            // `relation`, and the finer kind goes into `selectedType`. For example, `org` is saved
            // as type `relation` with selectedType `org`.
            if ("bill".equals(selectedType)
                    || "customrelation".equals(selectedType)
                    || "process".equals(selectedType)
                    || "org".equals(selectedType)) {
                type = "relation";
            }
            // An extension opened for editing is reported as `extend`, while `type` keeps its
            // original value.
            if ("extend".equals(getPageCache().get(MODIFYPAGETYPE))) {
                selectedType = "extend";
            }
            part.put("type", type);
            part.put(SELECTEDTYPE, selectedType);
        } else {
            // With nothing selected on the type page, OK just returns and the dialog stays open.
            if (!storeType(part)) {
                return;
            }
        }
        selectedType = (String) part.get(SELECTEDTYPE);
        String formId;
        boolean specificPartDataStored = false;
        formId = null;
        // The handler writes its type-specific fields into `part`. If no handler matches or it
        // returns false, the dialog stays open without a message from this method.
        AbstractParticipantHandler participantTypeHandler = ParticipantConfigureHelper.getParticipantTypeHandler(selectedType, this);
        if (participantTypeHandler != null) {
            specificPartDataStored = participantTypeHandler.storeSelectedParticipantTypeData(part);
        }

        if (!specificPartDataStored) {
            return;
        }
        // Runs after the handler data is stored, so a failed condition check leaves the dialog
        // open with nothing returned to the parent.
        if (!storeConditionRule("wf_conditionrule_update", part)) {
            // 条件规则校验未通过时不关闭页面
            return;
        }
        String id = (String) this.getView().getFormShowParameter().getCustomParam(KEY_ID);
        if (WfUtils.isNotEmpty(id)) {
            part.put("id", id);
        } else {
            // A new participant gets a freshly generated list element id.
            part.put("id", BpmnDiffUtil.getListElementId("participant"));
        }
        part.put("openpagebyformid", formId);
        part.put(SELECTEDTYPE, selectedType);
        // `required` is returned as a Boolean parsed from the cached text.
        part.put("required", Boolean.valueOf(getPageCache().get("required")));
        Object isMessageReceive = this.getView().getFormShowParameter().getCustomParam("isMessageReceive");
        // Only the text `true` marks the participant with source 1; a Boolean parameter value
        // would not match.
        if ("true".equals(isMessageReceive)) {
            part.put("source", 1);
        }
        // The data is returned before the child pages and this page are closed.
        this.getView().returnDataToParent(part);
        this.closeRelatedViews();
        this.getView().close();
    }

    /**
     * Each entry in `fromIds` is a page cache key whose value is a page id. Keys with no cached
     * id, and pages that cannot be found, are skipped.
     */
    private void closeRelatedViews(){
        for (String formId : fromIds) {
            String pageId = this.getPageCache().get(formId);
            if (null != pageId) {
                IFormView view = this.getView().getView(pageId);
                if (null != view) {
                    view.close();
                }
            }
        }
    }

    /**
     * Fills `type` and `selectedType` from the type-selection page and returns false when nothing
     * is selected. For `ext`, `selectedType` becomes `extend` and `type` becomes the cached
     * extension configuration number.
     */
    private boolean storeType(Map<String, Object> map) {
        String type;
        String selectedType = getPartTypeSelect();
        type = selectedType;
        if (StringUtils.isNotEmpty(type)) {
            if (("bill".equals(type))
                    || ("customrelation".equals(type))
                    || ("process".equals(type))
                    || ("org".equals(type))) {
                type = "relation";
            } else if ("ext".equals(type)) {
                selectedType = "extend";
                type = getPageCache().get(TYPE_EXTEND_NUMBER);
            }
            map.put("type", type);
            map.put(SELECTEDTYPE, selectedType);
            return true;
        }
        return false;
    }

    /**
     * Copies a value as a string, skipping an empty key or any value `WfUtils.isEmptyString`
     * treats as empty. For example, a Boolean `true` is stored as `"true"`.
     */
    private void putIfCheck(Map<String, Object> map, String key, Object value) {
        if (WfUtils.isEmpty(key)) {
            return;
        }
        if (WfUtils.isEmptyString(value)) {
            return;
        }
        map.put(key, value.toString());
    }

    /**
     * Returns true without touching the map when the type page has no condition checkbox ticked or
     * is not open. A false result keeps the dialog open.
     */
    private boolean storeConditionRule(String formId, Map<String, Object> map) {
        if (!needCondition()) {
            return true;
        }
        // When the condition-rule child page was never opened, the condition saved in the original
        // `part` parameter is reused. It must contain at least one rule field, or a tip is shown
        // and false returned.
        IDataModel model = getChildModel(formId);
        if (model == null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> part = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("part");
            //条件规则存储抽取
            if (part != null && !part.isEmpty()) {
                if (!containsCondition(part)) {
                    String tips = ResManager.loadKDString("条件规则存在错误，原因是未设置具体的条件规则。", "PartAssistPlugin_14", "bos-wf-formplugin");
                    this.getView().showTipNotification(tips, 1500);
                    return false;
                }
                putIfCheck(map, "conditionExpression", part.get("conditionExpression"));
                putIfCheck(map, CONDRULE, part.get(CONDRULE));
                putIfCheck(map, "condRuleId", part.get("condRuleId"));
                putIfCheck(map, "defaultCondition", part.get("defaultCondition"));
                putIfCheck(map, "condruleshowtext", part.get("condruleshowtext"));
                putIfCheck(map, "value", part.get("value"));
                putIfCheck(map, "valueshowtext", part.get("valueshowtext"));
                return true;
            } else {
                String tips = ResManager.loadKDString("条件规则存在错误，原因是未设置具体的条件规则。", "PartAssistPlugin_14", "bos-wf-formplugin");
                this.getView().showTipNotification(tips, 1500);
                return false;
            }
        }
        // When the child page is open, its default-condition flag is stored, and the rule is built
        // by a `ConditionalRulePlugin` bound to that child view.
        Boolean defaultCondition = (Boolean) model.getValue("defaultcondition");
        map.put("defaultCondition", defaultCondition);
        ConditionalRulePlugin condRulePlugin = new ConditionalRulePlugin();
        String pageId = this.getPageCache().get(formId);
        condRulePlugin.setView(this.getView().getView(pageId));
        Object condRuleValue = condRulePlugin.confirm();
        // A String result signals an invalid rule.
        if (condRuleValue instanceof String) {
            String tips = ResManager.loadKDString("条件规则存在错误，原因是未设置具体的条件规则。", "PartAssistPlugin_13", "bos-wf-formplugin");
            this.getView().showTipNotification(tips);
            return false;
        }
        // A rule map provides the display text and expression, and is stored whole under
        // `condrule`.
        if (condRuleValue instanceof Map<?, ?>) {
            @SuppressWarnings("unchecked")
            Map<String, Object> condRule = (Map<String, Object>) condRuleValue;
            //条件规则存储
            map.put("condruleshowtext", condRule.get("showtext"));
            map.put("conditionExpression", condRule.get("expression"));
            // 补全常规条件信息
            map.put(CONDRULE, condRule);
            return true;
        }
        // A rule entity also provides its id, and is stored as JSON under `condrule`.
        if (condRuleValue instanceof ConditionalRuleEntityImpl) {
            ConditionalRuleEntityImpl entity = (ConditionalRuleEntityImpl) condRuleValue;
            //条件规则存储
            map.put("condruleshowtext", entity.getShowtext().toString());
            map.put("conditionExpression", entity.getExpression());
            // 补全常规条件信息
            map.put(CONDRULE, ConditionalRuleConvertUtil.conditionalRuleToJson(entity));
            map.put("condRuleId", entity.getId());
            return true;
        }
        // Any other result, including null, is treated as a failure.
        return false;
    }

    /**
     * 校验条件规则是否存在。
     */
    private boolean containsCondition(Map<String, Object> part) {
        // A default condition needs no rule of its own. Otherwise any one of rule id, rule or
        // expression being non-null is enough; for example, a part with only `conditionExpression`
        // passes.
        Boolean defaultCondition = (Boolean) part.get("defaultCondition");
        if (Boolean.TRUE.equals(defaultCondition)) { //如果默认条件为true则无问题
            return true;
        }
        Object condRuleId = part.get("condRuleId");
        Object condRule = part.get(CONDRULE);
        Object expression = part.get("conditionExpression");
        if (condRuleId == null && condRule == null && expression == null) { //三个条件都为空，说明未设置条件规则，页面需要给出提示。
            return false;
        }
        return true;
    }

    /**
     * Returns null when the child page cannot be found, which callers use to tell whether that
     * page was opened.
     */
    private IDataModel getChildModel(String childFormId) {
        IFormView view = getChildView(childFormId);
        return view == null ? null : view.getModel();
    }

    /**
     * A page id cached under the form id is used first. Otherwise the id is built from this page's
     * id, for example `P` plus `_wf_conditionrule_update`.
     */
    private IFormView getChildView(String childFormId) {
        String pageId = this.getPageCache().get(childFormId);
        if (StringUtils.isEmpty(pageId)){
            return this.getView().getView(this.getView().getPageId() + "_" + childFormId);
        }
        return this.getView().getView(pageId);
    }

    /**
     * The checkbox lives on the type-selection page, so when that page is not open no condition is
     * required.
     */
    private Boolean needCondition() {
        IDataModel model = getChildModel("wf_part_type_new");
        if (model == null) {
            return Boolean.FALSE;
        }
        Boolean needCondition = (Boolean) model.getValue("checkbox_condition");
        return needCondition;
    }

    /**
     * Resolves the form registered for an extension configuration number. An empty number returns
     * null without querying the repository.
     */
    private String getExtendFormIdByCfgNumber(String number) {
        String formId = null;
        if (WfUtils.isNotEmpty(number)) {
            formId = super.getRepositoryService().getParticipantModelCfgEntityByCfgNumber(number).getFormId();
        }
        return formId;
    }

	/**
	 * 获取新旧参与者关系形参与者表单ID
	 */
	private String getRelationFormId() {
		// The system configuration switch chooses between the new and the older relation form.
		return WfConfigurationUtil.isEnableNewPartRelationForm() ? "wf_part_relation_new" : "wf_part_relation";
	}

}
