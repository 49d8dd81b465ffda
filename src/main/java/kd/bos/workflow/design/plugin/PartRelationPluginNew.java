/*
 * Drives a workflow participant form that sets up a relation-based participant: either a person
 * relation (report type, relation, referenced person or referenced org) or an org relation
 * (referenced org plus org relation). On creation the stored "part" custom parameter is read into
 * the model first. The report-type combo, the relation combo and the extra-parameter entry are
 * then rebuilt in that order, because each step reads the model value the step before it left.
 * Clicks on display fields open expression, F7 or filter-dimension dialogs. Their results return
 * through closedCallBack and are written into linked model fields: a raw value, a _real copy and a
 * display text. propertyChanged keeps those links, panel visibility and parameter value types
 * consistent while the user edits, and the page cache stores serialized combo items for the org
 * and person relation combos.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.enumeration.ConditionalRuleType;
import kd.bos.workflow.engine.impl.util.ProcessDefinitionUtil;
import kd.bos.workflow.engine.rule.expression.property.ExpressionProperty;
import kd.bos.workflow.engine.rule.util.ExpressionPropUtils;
import kd.bos.workflow.management.plugin.WfCustomReportRelationUtil;
import kd.bos.workflow.management.plugin.basedatafiltertools.FilterDimemsionParam;
import kd.bos.workflow.relservice.WorkflowUserRelQueryHelper;

/**
 * Form plugin for the relation participant page. It leans on inherited helpers such as
 * extractReportTypesByType, extractParamsByRelId, setIfCheck and getEntraBill for lookups and
 * guarded writes, and adds the view logic of this page on top.
 */
public class PartRelationPluginNew extends AbstractPartPlugin {

    public static final String FORMID = "wf_part_relation_new";

    // 基附信息
    protected final static String RELATION_TYPE = "relation_type";
    /**
     * Values of the relation_type combo: org makes showSubPanel show only the org panel, and any
     * other value shows the person panel.
     */
    protected final static String RELATION_TYPE_PERSON = "person";
    protected final static String RELATION_TYPE_ORG = "org";

    // 人员关系信息
    protected final static String PANEL_PERSON = "relation_panel_2";
    /**
     * The referenced person is held in three fields that are written together: REF_PERSON and
     * REF_PERSON_REAL carry the same expression, and REF_PERSON_DISPLAY carries its readable name.
     */
    protected final static String REF_PERSON = "ref_person";
    protected final static String REF_PERSON_REAL = "ref_person_real";
    protected final static String REF_PERSON_DISPLAY = "ref_person_display";
    protected final static String REPORT_TYPE = "report_type";
    protected final static String PERSON_RELATION = "person_relation";
    /**
     * The referenced org of a person relation uses the same raw, _real and display pattern; a
     * chosen org is stored as a JSON string with selectType, showName and parseInfo.
     */
    protected final static String REF_ORG_PERSON = "ref_org_person";
    protected final static String REF_ORG_PERSON_REAL = "ref_org_person_real";
    protected final static String REF_ORG_PERSON_DISPLAY = "ref_org_person_display";
    /**
     * PERSON_RELATION value that, together with report type admin_org, keeps
     * REF_ORG_PERSON_DISPLAY hidden.
     */
    protected final static String PERSON_RELATION_SELF = "self";
    /**
     * Combo that is only filled and given a default when the report type is position.
     */
    protected final static String REPORT_TO = "report_to";
    /**
     * Display field used for the referenced org when the report type is position; it stores its
     * value in REF_ORG_PERSON and REF_ORG_PERSON_REAL, shared with REF_ORG_PERSON_DISPLAY.
     */
    protected final static String REF_ORG_POSITION_DISPLAY = "ref_org_position_display";

    // 组织关系信息
    protected final static String PANEL_ORG = "relation_panel_3";
    /**
     * Referenced org of an org relation, again as a raw, _real and display triple, kept apart from
     * the person-relation org fields.
     */
    protected final static String REF_ORG_ORG = "ref_org_org";
    protected final static String REF_ORG_ORG_REAL = "ref_org_org_real";
    protected final static String REF_ORG_ORG_DISPLAY = "ref_org_org_display";
    /**
     * Org relation combo; init caches its items in the page cache under this same key.
     */
    protected final static String ORG_RELATION = "org_relation";

    // 额外参数信息
    protected final static String PANEL_REL_PARAM = "relparam_panel";
    /**
     * Entry listing the extra parameters of the chosen relation, one row per parameter definition,
     * with its name, description, required flag, type, type label, entity object, value and value
     * format.
     */
    protected final static String PARAMS_ENTRY = "paramsentry";
    protected final static String PARAMS_NAME = "paramname";
    protected final static String PARAMS_DESC = "paramdesc";
    protected final static String PARAMS_MUSTINPUT = "paramustinput";
    protected final static String PARAMS_TYPE = "paramtype";
    protected final static String PARAMS_TYPENAME = "paramtypename";
    protected final static String PARAMS_ENTITYOBJECT = "entityobject";
    /**
     * Holds a row's parameter value: a "${expr}" variable, the JSON of an F7 pick, or a typed
     * literal that propertyChanged checks against the row type.
     */
    protected final static String PARAMS_MAPPINGFIELD = "parammappingfield";
    /**
     * A value of "1" routes clicks on the value field to an F7 list and skips literal checks. Any
     * other value opens the expression dialog and turns literal validation on.
     */
    protected final static String PARAMS_VALUEFORMAT = "paramvalueformat";

    // 参数表达式回调标识
    protected final static String CLOSECALLBACK_EXPR = "closecallbackexpr";
    // 引用人员表达式回调标识
    protected static final String CLOSECALLBACK_EXPPERSON = "closecallbackexpperson";
    // F7回调标识
    protected final static String CLOSECALLBACK_F7 = "closecallbackf7";
    // 变量类型
    protected final static String NUMBERVARIABLE = "number";
    protected final static String BOOLEANVARIABLE = "boolean";
    protected final static String STRINGVARIABLE = "String";
    /**
     * Prefixes produced by formatExpression: PROC_ becomes "proc." and ENTI_ or ENTRY_ become
     * "model."; findExpressionNameByNumber branches on them.
     */
    private static final String PROC_POINT = "proc" + '.';
    private static final String MODEL_POINT = "model" + '.';

    /**
     * JSON正则匹配
     */
    private static final String JSON_PATTERN = "^\\{.*\\}$";
    //汇报关系默认值
    private static final String REPORT_TO_DEFAULTVALUE = "1690596074244322304";


    /**
     * Click listeners on the value field and the four display fields let click open their dialogs
     * instead of direct editing.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(PARAMS_MAPPINGFIELD, REF_PERSON_DISPLAY, REF_ORG_PERSON_DISPLAY, REF_ORG_ORG_DISPLAY,REF_ORG_POSITION_DISPLAY);
    }


    /**
     * Order matters here. loadReportType sets REPORT_TYPE from the stored part before
     * updateReportTypes checks it against the fresh item list, and the stored value survives only
     * if it is still offered. updateRelations and updateExtraParams then read the report type and
     * relation left by the earlier steps.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.loadReportType();
        // init caches the org relation combo items before load writes the stored org relation.
        this.init();
        this.load();
        // Runs after load so that the restored relation type, relation and report type decide the
        // visibility.
        this.setControl();
        // 汇报类型
        this.updateReportTypes();
        // 汇报关系
        this.updateRelations();
        // 额外参数
        this.updateExtraParams();

        // The generic title is the default; updateControl may swap it for a title that matches the
        // participant type.
        this.getView().setVisible(true,"title");
        this.getView().setVisible(false,"title_process","title_customrelation","title_bill");

        // 【体验优化】是否使用新的参与者界面
        String useNewParticipantPage = WfConfigurationUtil.getConfigCenterVal("useNewParticipantPage");
        if ("true".equals(useNewParticipantPage)) {
            updateControl();
        }
    }

    /**
     * 【体验优化】更新
     */
    private void updateControl() {
        // 根据参数判断设置选项卡是否显示
        Map<String, Object> formShowParameters = this.getView().getFormShowParameter().getCustomParams();
        // partTypeNew decides which relation and report type are preset and locked, and which
        // title shows. Only the bill and process types record the chosen tab as pre_selectedType
        // in the parent page cache.
        if ("bill".equals(formShowParameters.get("partTypeNew"))){
            this.getView().getParentView().getPageCache().put("pre_selectedType","bill");

            Object billPartReportType = formShowParameters.get("billPartReportType");
            // Bill basic sub-types: person gives person with admin_org, org gives org with
            // admin_org, and position gives person with position. In each case both combos are
            // disabled.
            if ("attri_bill_basic".equals(billPartReportType)){
                Object billBasicType = formShowParameters.get("billBasicType");
                if ("attri_basic_person".equals(billBasicType)){
                    this.getModel().setValue(RELATION_TYPE, RELATION_TYPE_PERSON);
                    this.getModel().setValue(REPORT_TYPE, "admin_org");
                    this.getView().setEnable(false, "relation_type","report_type");
                }else if ("attri_basic_org".equals(billBasicType)){
                    // For org, the org panel is shown and the report type items are reloaded
                    // before admin_org is written, so the combo already holds its items when the
                    // value is set.
                    this.getModel().setValue(RELATION_TYPE, RELATION_TYPE_ORG);
                    this.showSubPanel(RELATION_TYPE_ORG);
                    this.updateReportTypes();
                    this.getModel().setValue(REPORT_TYPE, "admin_org");
                    this.getView().setEnable(false, "relation_type","report_type");
                }else if ("attri_basic_position".equals(billBasicType)){
                    this.getModel().setValue(RELATION_TYPE, RELATION_TYPE_PERSON);
                    this.getModel().setValue(REPORT_TYPE, "position");
                    this.getView().setEnable(false, "relation_type","report_type");
                }
            }else if ("attri_bill_hr".equals(billPartReportType)){
                // For HR bill attributes only the relation type is fixed to person; the report
                // type stays editable.
                this.getModel().setValue(RELATION_TYPE, RELATION_TYPE_PERSON);
                this.getView().setEnable(false, "relation_type");
            }

            this.getView().setVisible(true,"title_bill");
            this.getView().setVisible(false,"title_process","title_customrelation","title");
        } else if ("process".equals(formShowParameters.get("partTypeNew"))) {
            // Process participants are fixed to person relations.
            this.getModel().setValue(RELATION_TYPE, RELATION_TYPE_PERSON);
            this.getView().setEnable(false, "relation_type");

            this.getView().getParentView().getPageCache().put("pre_selectedType","process");

            this.getView().setVisible(true,"title_process");
            this.getView().setVisible(false,"title","title_customrelation","title_bill");
        } else if ("customrelation".equals(formShowParameters.get("partTypeNew"))) {
            // Custom relations are fixed to person relations as well, but leave pre_selectedType
            // untouched.
            this.getModel().setValue(RELATION_TYPE, RELATION_TYPE_PERSON);
            this.getView().setEnable(false, "relation_type");

            this.getView().setVisible(true,"title_customrelation");
            this.getView().setVisible(false,"title_process","title_bill","title");
        }else {
            // Any other or missing partTypeNew keeps the generic title and leaves both combos
            // enabled.
            this.getView().setVisible(true,"title");
            this.getView().setVisible(false,"title_process","title_customrelation","title_bill");
        }

    }

    /**
     * 设置控件是否显示
     */
    private void setControl() {
        // REF_ORG_PERSON_DISPLAY is hidden only when all three hold: relation type person,
        // relation self and report type admin_org. In every other case its visibility is left as
        // the form defines it.
        if (RELATION_TYPE_PERSON.equals(this.getModel().getValue(RELATION_TYPE)) && PERSON_RELATION_SELF.equals(this.getModel().getValue(PERSON_RELATION))) {
            Object reportType = this.getModel().getValue(REPORT_TYPE);
            if ("admin_org".equals(reportType)) {
                this.getView().setVisible(false, REF_ORG_PERSON_DISPLAY);
            }
        }
    }

    /**
     * Serializes the ORG_RELATION combo items into the page cache. If the control or its combo
     * property is missing, it returns without writing anything. It runs on create and again each
     * time refpersontype changes.
     */
    private void init() {
        ComboEdit cmobEdit = (ComboEdit) this.getView().getControl(ORG_RELATION);
        if (null == cmobEdit) {
            return;
        }
        ComboProp cp = (ComboProp) cmobEdit.getProperty();
        if (null == cp) {
            return;
        }
        List<ComboItem> cis = cp.getComboItems();
        this.getPageCache().put(ORG_RELATION, SerializationUtils.toJsonString(cis));
    }

    /**
     * 更新汇报关系类型
     */
    private void updateReportTypes() {

        // Report types are always fetched with the type string person, whatever relation_type
        // holds, narrowed by the inherited createReportTypeFilter.
        QFilter filter = this.createReportTypeFilter();

        // 更新汇报关系
        Map<String, ComboItem> items = this.extractReportTypesByType("person", filter);
        // An empty result leaves the existing combo items and the current value untouched.
        if (items.isEmpty()) {
            return;
        }
        // 直接设置所有选项
        ComboEdit reportTypeCombo = (ComboEdit) getControl(REPORT_TYPE);
        // Replaces all combo items with the fetched ones, in the order the map yields them.
        reportTypeCombo.setComboItems(new ArrayList<>(items.values()));

        // 获取当前的选中值
        Object currentValue = this.getModel().getValue(REPORT_TYPE);
        // 判断当前选中值是否有效,无效获取一个新的选中值
        if (items.size() > 0 && (StringUtils.isBlank(currentValue) || items.get(currentValue.toString()) == null)) {
            // When the current value is blank or not a key of the map, the first key the map
            // yields becomes the value. For example, items {admin_org, position} with a current
            // value of x selects admin_org.
            Set<String> keys = items.keySet();
            for (String k : keys) {
                this.getModel().setValue(REPORT_TYPE, k);
                break;
            }
        }
    }

    /**
     * 更新参与组员关系
     */
    private void updateRelations() {
        // REPORT_TYPE can be null here; the cache key then reads "null.person_relation", as long
        // as the relation lookup returns items.
        String reprotType = (String) this.getModel().getValue(REPORT_TYPE);

        Map<String, ComboItem> items = this.extractRelationsByReportType(reprotType);
        if (!items.isEmpty()) {

            // The items are cached under "<reportType>.person_relation", so each report type keeps
            // its own serialized list.
            List<ComboItem> its = new ArrayList<>(items.values());
            String key = reprotType + "." + "person_relation";
            this.getPageCache().put(key, SerializationUtils.toJsonString(its));

            // 直接设置所有选项
            ComboEdit relationCombo = (ComboEdit) getControl(PERSON_RELATION);
            relationCombo.setComboItems(its);
            // 获取当前的选中值
            Object currentValue = this.getModel().getValue(PERSON_RELATION);
            // 判断当前选中值是否有效,无效则选中第一个选项
            if (items.size() > 0 && (StringUtils.isBlank(currentValue) || items.get(currentValue.toString()) == null)) {
                Set<String> keys = items.keySet();
                for (String k : keys) {
                    this.getModel().setValue(PERSON_RELATION, k);
                    break;
                }
                currentValue = this.getModel().getValue(PERSON_RELATION);
            }

            // Runs only when relation items were found; otherwise REF_ORG_PERSON_DISPLAY keeps its
            // previous visibility.
            this.showVisibleForRefOrgPerson(currentValue);

        }
        // The report-to combo is filled for position whether or not relation items were found. An
        // existing REPORT_TO value is kept; a blank one falls back to REPORT_TO_DEFAULTVALUE.
        if ("position".equals(reprotType)) {
            List<ComboItem> comboItems = getPositionReportToComboxItems();
            ComboEdit reportTo = (ComboEdit) getControl(REPORT_TO);
            reportTo.setComboItems(comboItems);
            //设置默认值
            getModel().setValue(REPORT_TO, StringUtils.isNotBlank(getModel().getValue(REPORT_TO)) ? getModel().getValue(REPORT_TO) : REPORT_TO_DEFAULTVALUE);
        }
    }

    /**
     * Builds the report-to options for position reports. A non-empty positionReportTo entry in the
     * page cache is deserialized and returned as is. Otherwise the position query provider is
     * asked, and each entry becomes a ComboItem whose value is the id as text and whose caption is
     * built from the locale map.
     */
    private List<ComboItem> getPositionReportToComboxItems() {

        List<ComboItem> items = new ArrayList<>(10);
        String positionReportTo = this.getPageCache().get("positionReportTo");
        if (WfUtils.isNotEmpty(positionReportTo)) {
            return SerializationUtils.fromJsonStringToList(positionReportTo, ComboItem.class);
        }

        try {
            LinkedHashMap<Long, ILocaleString> map = WorkflowUserRelQueryHelper.getPositionQueryProvider().getReportTypes(new HashSet<Long>());
            map.forEach((k, v) -> {
                // Each value is cast to a String map for LocaleString.fromMap; a value of another
                // shape fails here and is caught below.
                items.add(new ComboItem(LocaleString.fromMap((Map<String, String>) v), String.valueOf(k)));
            });
        } catch (Exception e) {
            // On any failure a tip is shown, and the items added before the exception, possibly
            // none, are returned.
            this.getView().showTipNotification(ResManager.loadKDString("加载岗位汇报类型失败", "PartRelationPluginNew_2", "bos-wf-formplugin",
                    new Object[]{}));
        }
        return items;
    }


    /**
     * 更新人员关系相关的参数
     */
    private void updateExtraParams() {

        // 获取参数
        DynamicObjectCollection dycParams = this.extractParamsByRelId((String) this.getModel().getValue(REPORT_TYPE), (String) this.getModel().getValue(PERSON_RELATION));

        // Clearing first means that switching to a relation without parameters leaves no old rows;
        // showSubPanel at the end then hides PANEL_REL_PARAM because the row count is zero.
        this.getModel().deleteEntryData(PARAMS_ENTRY);
        if (dycParams != null && dycParams.size() > 0) {

            this.getModel().deleteEntryData(PARAMS_ENTRY);
            // One entry row per parameter definition, in collection order, so row i below always
            // matches dycParams.get(i).
            this.getModel().batchCreateNewEntryRow(PARAMS_ENTRY, dycParams.size());

            FormShowParameter fsp = this.getView().getFormShowParameter();
            @SuppressWarnings("unchecked")
            Map<String, Object> part = (Map<String, Object>) fsp.getCustomParam("part");

            List<Map<String, String>> params = new ArrayList<>();
            Map<String, Map<String, String>> numberKeyParams = new HashMap<>();
            // Stored values come only from parts of type relation or customrelation. Their
            // collaborationParams list is indexed by each map's number; entries with an empty
            // number are skipped, and a repeated number keeps the later map.
            if (part != null && ("relation".equals(part.get("type")) || "customrelation".equals(part.get("type")))) {
                @SuppressWarnings("unchecked")
                List<Map<String, String>> relationParams = (List<Map<String, String>>) part.get("collaborationParams");
                params = relationParams;
                if (params != null) {
                    for (Map<String, String> i : params) {
                        if (WfUtils.isNotEmpty(i.get("number"))) {
                            numberKeyParams.put(i.get("number"), i);
                        }
                    }
                }

            }

            for (int i = 0; i < dycParams.size(); i++) {
                DynamicObject dyc = dycParams.get(i);

                String paramName = dyc.getString(PARAMS_NAME);
                String paramDesc = dyc.getString(PARAMS_DESC);
                Boolean paramMustInput = dyc.getBoolean(PARAMS_MUSTINPUT);
                String paramType = dyc.getString(PARAMS_TYPE);
                // ParamTypeEnum.get never returns null, so an unknown or missing type still gets
                // the entity-object label.
                String paramTypeName = ParamTypeEnum.get(paramType).getDesc();

                // For entity-object parameters the entity number is stored on the row, and the
                // type label becomes the type description followed by the entity's localized name
                // in parentheses.
                if (ParamTypeEnum.ENTITYOBJECT.getName().equals(paramType)) {
                    DynamicObject entityObject = dyc.getDynamicObject(PARAMS_ENTITYOBJECT);
                    if (entityObject != null) { // 若是实体对象
                        this.getModel().setValue(PARAMS_ENTITYOBJECT, entityObject.getString("number"), i);// 实体对象
                        paramTypeName = paramTypeName + "(" + entityObject.getLocaleString("name").getLocaleValue() + ")";
                    }
                }

                this.getModel().setValue(PARAMS_NAME, paramName, i);
                this.getModel().setValue(PARAMS_DESC, paramDesc, i);
                this.getModel().setValue(PARAMS_TYPE, paramType, i);
                this.getModel().setValue(PARAMS_MUSTINPUT, paramMustInput, i);
                this.getModel().setValue(PARAMS_TYPENAME, paramTypeName, i);

                // Saved values are matched on parameter name equals collaborationParams number.
                // valueExpression fills the value field and valueFormat fills the format field,
                // each only when present.
                if (numberKeyParams.get(paramName) != null) {
                    String valueFormat = numberKeyParams.get(paramName).get("valueFormat");
                    String paramMappingField = numberKeyParams.get(paramName).get("valueExpression");
                    if (paramMappingField != null) {
                        this.getModel().setValue(PARAMS_MAPPINGFIELD, paramMappingField, i);
                    }
                    if (valueFormat != null) {
                        this.getModel().setValue(PARAMS_VALUEFORMAT, valueFormat, i);
                    }
                }

            }
        }

        // The panel refresh comes last so that PANEL_REL_PARAM visibility reflects the new row
        // count.
        String value = (String) this.getModel().getValue(RELATION_TYPE);
        this.showSubPanel(value);
    }

    /**
     * Treats four part types as relations: relation, bill, process and customrelation. Any other
     * value, null included, is false.
     */
    private boolean isRelationType(Object type) {
        if ("relation".equals(type) || "bill".equals(type) || "process".equals(type) || "customrelation".equals(type)) {
            return true;
        }
        return false;
    }

    /**
     * For relation-type parts only, copies the stored reportType into REPORT_TYPE through
     * setIfCheck, then derives refpersontype from it. It runs before updateReportTypes so the
     * stored choice is checked against the real item list.
     */
    private void loadReportType() {

        FormShowParameter fsp = this.getView().getFormShowParameter();

        @SuppressWarnings("unchecked")
        Map<String, Object> part = (Map<String, Object>) fsp.getCustomParam("part");
        if (part == null) {
            return;
        }
        if (!this.isRelationType(part.get("type"))) {
            return;
        }

        IDataModel model = this.getModel();

        Object reportType = part.get("reportType");
        this.setIfCheck(model, REPORT_TYPE, reportType);

        String refPersonType = extractRefPersonTypeByReportType((String) reportType);
        model.setValue("refpersontype", refPersonType);
    }

    /**
     * Restores the remaining fields of a stored relation part and shows the matching panel.
     * Without a relation part it shows only the person panel.
     */
    private void load() {

        FormShowParameter fsp = this.getView().getFormShowParameter();

        @SuppressWarnings("unchecked")
        Map<String, Object> part = (Map<String, Object>) fsp.getCustomParam("part");

        // 需要填写额外的参数
        if (part != null && this.isRelationType(part.get("type"))) {

            boolean isPerson;

            IDataModel model = this.getModel();

            // REPORT_TYPE was set by loadReportType, so report-to is restored only for position
            // reports; a blank stored reportTo falls back to the default.
            if ("position".equals(model.getValue(REPORT_TYPE))) {
                Object reportTo = part.get("reportTo");
                model.setValue(REPORT_TO, StringUtils.isNotBlank(reportTo) ? reportTo : REPORT_TO_DEFAULTVALUE);
            }

            // 人员关系 -- 指定的成员
            this.setRefPersonRealValue(part);

            Object personRelation = part.get("personRelation");
            this.setIfCheck(model, PERSON_RELATION, personRelation);

            // 组织关系 -- 指定的组织
            Object referenceOrg = part.get("referenceOrg");
            // Fills all ref-org fields and the position display from the stored referenceOrg.
            this.setRefOrgRealValue(part);

            Object orgRelation = part.get("orgRelation");
            this.setIfCheck(model, ORG_RELATION, orgRelation);

            // 签核路由方式
            Object relationType = part.get("relationType");
            // Parts without relationType are treated as org whenever referenceOrg is present,
            // otherwise as person. For example, {referenceOrg: "x"} with no relationType opens the
            // org panel.
            if (WfUtils.isEmptyString(relationType)) {
                // 低版本
                if (referenceOrg != null) {
                    this.setIfCheck(model, RELATION_TYPE, RELATION_TYPE_ORG);
                    isPerson = false;
                } else {
                    this.setIfCheck(model, RELATION_TYPE, RELATION_TYPE_PERSON);
                    isPerson = true;
                }
            } else {
                this.setIfCheck(model, RELATION_TYPE, relationType);
                // Only exactly "person" counts as a person relation; any other stored relationType
                // shows the org panel.
                isPerson = RELATION_TYPE_PERSON.equals(relationType);

            }
            if (isPerson) {
                this.showSubPanel(RELATION_TYPE_PERSON);
            } else {
                this.showSubPanel(RELATION_TYPE_ORG);
            }
        } else {
            this.showSubPanel(RELATION_TYPE_PERSON);
        }
    }

    /**
     * Writes the stored reference org into the person, org and position ref-org fields, and
     * returns early when it is blank. The display text is referenceOrgShowValue, or, when that is
     * missing, the showName of referenceOrg if referenceOrg is a JSON object.
     */
    private void setRefOrgRealValue(Map<String, Object> part) {

        Object referenceOrg = part.get("referenceOrg");
        if (StringUtils.isBlank(referenceOrg)) {
            return;
        }
        Object referenceOrgDisplay = part.get("referenceOrgShowValue");
        referenceOrgDisplay = Optional.ofNullable(referenceOrgDisplay).orElseGet(() -> {
            // Only text that starts with { and ends with } is parsed. A parse failure is logged
            // and leaves the display null, which selects the expression branch below.
            if (referenceOrg.toString().matches(JSON_PATTERN)) {
                try {
                    JSONObject json = (JSONObject) JSONObject.parse(referenceOrg.toString());
                    return json.get("showName");
                } catch (Exception e) {
                    logger.info(WfUtils.getExceptionStacktrace(e));
                }
            }
            return null;
        });
        // With a display text, referenceOrg is stored unchanged. Otherwise it is treated as a bare
        // expression and wrapped as JSON {selectType: "2", showName, parseInfo}, the shape that
        // showFilterDimensionsForm and setColseForRefOrg read. For example, ENTI_org is formatted
        // to model.org for the name lookup, while parseInfo keeps ENTI_org.
        if (StringUtils.isNotBlank(referenceOrgDisplay)) {
            this.getModel().setValue(REF_ORG_ORG,referenceOrg);
            this.getModel().setValue(REF_ORG_PERSON, referenceOrg);
            this.getModel().setValue(REF_ORG_ORG_REAL,referenceOrg);
            this.getModel().setValue(REF_ORG_PERSON_REAL, referenceOrg);
            this.getModel().setValue(REF_ORG_ORG_DISPLAY,referenceOrgDisplay);
            this.getModel().setValue(REF_ORG_PERSON_DISPLAY, referenceOrgDisplay);
            this.getModel().setValue(REF_ORG_POSITION_DISPLAY,referenceOrgDisplay);
        }else {

            String getNameExpression = this.findExpressionNameByNumber(this.formatExpression((String) referenceOrg));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("selectType", "2");
            jsonObject.put("showName", getNameExpression);
            jsonObject.put("parseInfo", referenceOrg);
            String parseInfo = jsonObject.toString();
            this.getModel().setValue(REF_ORG_ORG, parseInfo);
            this.getModel().setValue(REF_ORG_PERSON, parseInfo);
            this.getModel().setValue(REF_ORG_ORG_REAL, parseInfo);
            this.getModel().setValue(REF_ORG_PERSON_REAL, parseInfo);
            this.getModel().setValue(REF_ORG_ORG_DISPLAY, getNameExpression);
            this.getModel().setValue(REF_ORG_PERSON_DISPLAY, getNameExpression);
            this.getModel().setValue(REF_ORG_POSITION_DISPLAY, getNameExpression);

        }

    }

    /**
     * 根据流程数据填充数据到界面
     */
    private void setRefPersonRealValue(Map<String, Object> part) {
        // A blank referencePerson leaves the fields untouched. With a show value, the expression
        // is kept verbatim. Otherwise it is normalized and named, for example PROC_initiator
        // becomes proc.initiator, and the display shows the resolved property name or the
        // expression itself.
        Object referencePerson = part.get("referencePerson");
        if (StringUtils.isBlank(referencePerson)) {
            return;
        }
        if (StringUtils.isNotBlank(part.get("referencePersonShowValue"))) {
            this.getModel().setValue(REF_PERSON, referencePerson);
            this.getModel().setValue(REF_PERSON_REAL, referencePerson);
            this.getModel().setValue(REF_PERSON_DISPLAY, part.get("referencePersonShowValue"));
        } else {
            String afterFormatExp = formatExpression((String) referencePerson);
            String name = findExpressionNameByNumber(afterFormatExp);
            this.getModel().setValue(REF_PERSON, afterFormatExp);
            this.getModel().setValue(REF_PERSON_REAL, afterFormatExp);
            this.getModel().setValue(REF_PERSON_DISPLAY, name);
        }

    }

    /**
     * 公式格式化，1. ENTI_ 转化为 model. 2. ENTRY_ 转化为 model. 3. PROC_ 转化为 proc. 4.其余不变
     *
     * @param exp
     *            公式
     * @return String
     */
    private String formatExpression(String exp) {
        // The prefix is checked once, in the order ENTI_, ENTRY_, PROC_, and then String.replace
        // converts every occurrence. For example, ENTRY_amount becomes model.amount. Text without
        // these prefixes is returned unchanged.
        if (exp.startsWith("ENTI_")) {
            return exp.replace("ENTI_", MODEL_POINT);
        } else if (exp.startsWith("ENTRY_")) {
            return exp.replace("ENTRY_", MODEL_POINT);
        } else if (exp.startsWith("PROC_")) {
            return exp.replace("PROC_", PROC_POINT);
        }
        return exp;
    }

    /**
     * 根据表达式获取显示名称
     *
     * @param exp
     *            公式
     * @return String
     */
    private String findExpressionNameByNumber(String exp) {
        // Resolves a readable label for an expression. Without a process from the form parameter,
        // the expression itself is returned.
        FormShowParameter parameter = this.getView().getFormShowParameter();
        kd.bos.workflow.bpmn.model.Process process = this.extractProcessFromParameter(parameter);
        String displayName = "";
        if (process == null) {
            return exp;
        }
        if (exp.startsWith(PROC_POINT)) {
            // proc.currentParticipant gets a fixed label: the task-receiver label when
            // referencePersonScene is taskReceived, otherwise the current-node-participant label.
            if ("proc.currentParticipant".equals(exp)) {
                String sendEvt = (String) this.getView().getFormShowParameter().getCustomParam("referencePersonScene");
                if ("taskReceived".equals(sendEvt)) {
                    return ResManager.loadKDString("任务接收人", "PartRelationPlugin_12",
                            "bos-wf-formplugin", new Object[] {});
                }
                return ResManager.loadKDString("当前节点参与人", "PartRelationPlugin_13",
                        "bos-wf-formplugin", new Object[] {});
            }
            // Other proc expressions are resolved against the process with rule type participant.
            // An unresolved one returns the raw expression; a resolved one prefers the full name
            // over the name.
            Map<String, Object> params = new HashMap<>(1);
            params.put("ruleType", ConditionalRuleType.participant.toString());
            ExpressionProperty propByExpression = ExpressionPropUtils.getPropByExpression(exp, null, process, params);
            if (propByExpression == null) {
                return exp;
            }
            displayName = Optional.ofNullable(propByExpression.getFullName()).orElseGet(propByExpression::getName);
        } else if (exp.startsWith(MODEL_POINT)) {
            // model expressions are resolved against the metadata of the bound entity. With no
            // entity number, the raw expression is returned.
            String entraBill = this.getEntraBill(parameter, process);
            if (WfUtils.isEmpty(entraBill)) {
                return exp;
            }
            EntityMetadata readMeta = (EntityMetadata) MetadataDao.readMeta(MetadataDao.getIdByNumber(entraBill, MetaCategory.Entity), MetaCategory.Entity);
            Map<String, Object> params = new HashMap<>(1);
            params.put("entityNumber", entraBill);
            ExpressionProperty propByExpression = ExpressionPropUtils.getPropByExpression(exp, readMeta, null, params);
            if (propByExpression == null) {
                return exp;
            }
            displayName = Optional.ofNullable(propByExpression.getFullName()).orElseGet(propByExpression::getName);
        }
        // The fallback to exp applies only when the resolved name is null.
        return Optional.ofNullable(displayName).orElseGet(() -> exp);
    }

    /**
     * Org shows only PANEL_ORG. Any other value, null included, shows PANEL_PERSON and shows the
     * parameter panel only if the entry has rows. Callers that change the entry must call this
     * afterwards.
     */
    private void showSubPanel(String value) {
        if (RELATION_TYPE_ORG.equals(value)) {
            this.getView().setVisible(false, PANEL_PERSON);
            this.getView().setVisible(true, PANEL_ORG);
            this.getView().setVisible(false, PANEL_REL_PARAM);
        } else {
            this.getView().setVisible(true, PANEL_PERSON);
            this.getView().setVisible(false, PANEL_ORG);
            int count = this.getModel().getEntryRowCount(PARAMS_ENTRY);
            this.getView().setVisible((count > 0), PANEL_REL_PARAM);

        }
    }

    @Override
    public void click(EventObject evt) {

        Control cs = (Control) evt.getSource();
        String key = cs.getKey();
        // The three org display fields share one dialog; the clicked key is passed on and later
        // comes back as the callback action id.
        switch (key) {
        case PARAMS_MAPPINGFIELD:
            this.showExpressionForm();
            break;
        case REF_PERSON_DISPLAY:
            this.showRefPersonExpressionForm();
            break;
        case REF_ORG_PERSON_DISPLAY:
        case REF_ORG_ORG_DISPLAY:
        case REF_ORG_POSITION_DISPLAY:
        this.showFilterDimensionsForm(key);
            break;
        default:
            super.click(evt);
            break;
        }

    }

    /**
     * Opens the org filter-dimension window for the clicked display field. It needs
     * context.nodeProperties with a non-blank itemId; otherwise nothing opens. The main process
     * from the context model supplies the bound entity, and the field key is the callback action
     * id handled in closedCallBack.
     */
    private void showFilterDimensionsForm(String type) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        JSONObject context = (JSONObject) showParameter.getCustomParam("context");
        if (context == null || context.getJSONObject("nodeProperties") == null) {
            return;
        }
        String nodeKey = context.getJSONObject("nodeProperties").getString("itemId");
        if (StringUtils.isNotBlank(nodeKey)) {
            String modelJson = context.getString("model");
            kd.bos.workflow.bpmn.model.Process process = ProcessDefinitionUtil.getBpmnModel(modelJson).getMainProcess();
            String name = ResManager.loadKDString("参照组织","PartRelationPluginNew_1","bos-wf-formplugin", new Object[]{});
            String entityNumber = this.getEntraBill(showParameter, process);
            FilterDimemsionParam params = new FilterDimemsionParam();
            params.setFilterDimension("bos_org");
            params.setModelJson(modelJson);
            params.setControlName(name);
            params.setEntityNumber(entityNumber);

            // The prefill defaults to the person or position org value. The org-org field uses its
            // own value instead, sets isAddMacro in the page cache and, when the new-page switch
            // is on, hides fixed values.
            String executorJson = (String)this.getModel().getValue(REF_ORG_PERSON_REAL);
            if ("ref_org_org_display".equals(type)){
                executorJson=(String)this.getModel().getValue(REF_ORG_ORG_REAL);
                this.getView().getPageCache().put("isAddMacro", "true");
                String useNewParticipantPage = WfConfigurationUtil.getConfigCenterVal("useNewParticipantPage");
                if ("true".equals(useNewParticipantPage)) {
                    params.setHiddenFixedValue(true);
                }
            }


            // The stored value is parsed as JSON, and the selection is prefilled only when both
            // showName and parseInfo are non-empty.
            if(WfUtils.isNotEmpty(executorJson)){
                JSONObject exeObject = JSONObject.parseObject(executorJson);
                String radioOption = exeObject.getString("selectType");
                String field = exeObject.getString("showName");
                String info = exeObject.getString("parseInfo");
                if(WfUtils.isNotEmpty(field) && WfUtils.isNotEmpty(info)){params.setSelectInfo(radioOption, field, info);}
            }

            WfCustomReportRelationUtil.openWindow(this, params, type);
        }
    }

    /**
     * Opens wf_valueexpression to pick the referenced person, with participant rule type and F7
     * filtering. The current REF_PERSON_REAL is passed for prefill. participantExpScene defaults
     * to partRelation when referencePersonScene is empty, and the result returns under
     * CLOSECALLBACK_EXPPERSON.
     */
    private void showRefPersonExpressionForm() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        JSONObject context = (JSONObject) showParameter.getCustomParam("context");
        if (context == null || context.getJSONObject("nodeProperties") == null) {
            return;
        }
        String nodeKey = context.getJSONObject("nodeProperties").getString("itemId");
        if (StringUtils.isNotBlank(nodeKey)) {
            String modelJson = context.getString("model");
            kd.bos.workflow.bpmn.model.Process process = ProcessDefinitionUtil.getBpmnModel(modelJson).getMainProcess();
            String entityNumber = this.getEntraBill(showParameter, process);
            Map<String, Object> content = new HashMap<>(4);
            content.put("bpmnModel", modelJson);
            content.put("entityNumber", entityNumber);
            content.put("ruleType", ConditionalRuleType.participant);
            content.put("filter", "F7");

            FormShowParameter parameter = this.getShowParameter(CLOSECALLBACK_EXPPERSON, "wf_valueexpression", content);
            parameter.setCustomParam("filter", "filterF7");
            parameter.setCustomParam("expression", this.getModel().getValue(REF_PERSON_REAL));
            String sendEvt = (String) this.getView().getFormShowParameter().getCustomParam("referencePersonScene");
            parameter.setCustomParam("participantExpScene", WfUtils.isNotEmpty(sendEvt) ? sendEvt : "partRelation");
            parameter.setCaption(
                    ResManager.loadKDString("参照人", "PartAssistPlugin_3", "bos-wf-formplugin",
                            new Object[0]));
            // 区分是单据
            Object partTypeNew = showParameter.getCustomParam("partTypeNew");
            // expressionType is entityNumber for bill participants and bpmnModel for process
            // participants; for other types it is left unset.
            if ("bill".equals(partTypeNew)){
                parameter.setCustomParam("expressionType", "entityNumber");
            }else if ("process".equals(partTypeNew)){
                parameter.setCustomParam("expressionType", "bpmnModel");
            }

            this.showForm(parameter);
        }
    }

    private void showExpressionForm() {
        String valueFormat = (String) this.getModel().getValue(PARAMS_VALUEFORMAT);
        // With value format "1", only entity-object parameters open a single-select F7 list of
        // that entity; other types get a tip instead. An empty entity object stops with its own
        // tip.
        if ("1".equals(valueFormat)) {
            String paramType = (String) this.getModel().getValue(PARAMS_TYPE);

            if (ParamTypeEnum.ENTITYOBJECT.getName().equals(paramType)) {// 如果是实体对象
                String formId = (String) this.getModel().getValue(PARAMS_ENTITYOBJECT);
                if (WfUtils.isEmpty(formId)) {
                    this.getView()
                            .showTipNotification(
                                    ResManager.loadKDString("实体对象为空，请检查工作流协作关系。",
                                            "PartRelationPlugin_11",
                                            "bos-wf-formplugin", new Object[0]));
                    return;
                }
                // Single select means setCloseDataForF7 only ever needs the first selected row.
                boolean isMultiSelect = false;
                ListShowParameter para = ShowFormHelper.createShowListForm(formId, isMultiSelect);
                if (para != null) {
                    para.setCloseCallBack(new CloseCallBack(this, CLOSECALLBACK_F7));
                    this.getView().showForm(para);
                }

            } else {
                this.getView()
                        .showTipNotification(
                                ResManager.loadKDString("请输入“参数值”。",
                                        "PartRelationPlugin_10",
                                        "bos-wf-formplugin", new Object[0]));
            }

        } else {
            // Any other format opens the expression dialog with rule type skip, using the same
            // context checks as the other dialogs.
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            JSONObject context = (JSONObject) showParameter.getCustomParam("context");
            if (context == null || context.getJSONObject("nodeProperties") == null) {
                return;
            }
            String nodeKey = context.getJSONObject("nodeProperties").getString("itemId");
            if (StringUtils.isNotBlank(nodeKey)) {
                String modelJson = context.getString("model");
                kd.bos.workflow.bpmn.model.Process process = ProcessDefinitionUtil.getBpmnModel(modelJson).getMainProcess();
                String entityNumber = this.getEntraBill(showParameter, process);
                Map<String, Object> content = new HashMap<>();
                content.put("bpmnModel", modelJson);
                content.put("entityNumber", entityNumber);
                content.put("ruleType", ConditionalRuleType.skip);

                if (WfUtils.isNotEmptyString(this.getModel().getValue(PARAMS_MAPPINGFIELD))) {
                    String expression = this.getModel().getValue(PARAMS_MAPPINGFIELD).toString();
                    // An existing variable is unwrapped for prefill, for example ${proc.initiator}
                    // becomes proc.initiator. Values without the ${ } wrapper are not passed.
                    if (expression.startsWith("${") && expression.endsWith("}")) {
                        expression = expression.substring(2, (expression.length() - 1));
                        content.put("expression", expression);
                    }
                }

                this.showForm(CLOSECALLBACK_EXPR, "wf_valueexpression", content);
            }
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // A null return, such as a dialog closed without a choice, changes nothing.
        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();
        if (returnData == null) {
            return;
        }
        switch (actionId) {
        case CLOSECALLBACK_EXPR:
            Map<String, Object> data = (Map<String, Object>) returnData;
            this.setCloseDataForParamField(data);
            break;
        case CLOSECALLBACK_F7:
            this.setCloseDataForF7(returnData);
            break;
        case CLOSECALLBACK_EXPPERSON:
            Map<String, Object> returnDataPerson = (Map<String, Object>) returnData;
            this.setColseForRefPerson(returnDataPerson);
            break;
            case REF_ORG_PERSON_DISPLAY:
            case REF_ORG_ORG_DISPLAY:
            case REF_ORG_POSITION_DISPLAY:
                // Filter-dimension results arrive as a JSON string and are cast as such.
                this.setColseForRefOrg(actionId, (String) returnData);
                default:
                    super.closedCallBack(evt);
                    break;
        }

    }

    /**
     * Stores the returned JSON string in the raw and _real fields of the group that belongs to the
     * clicked field, and its showName in that field's display. Position results share the
     * ref-org-person storage, and any other key is treated as the org-org field. A blank result is
     * ignored.
     */
    private void setColseForRefOrg(String type, String returnData) {
        if (WfUtils.isEmpty(returnData)) {
            return;
        }
        JSONObject data = JSONObject.parseObject(returnData);
        if (REF_ORG_PERSON_DISPLAY.equals(type)) {
            this.getModel().setValue(REF_ORG_PERSON, returnData);
            this.getModel().setValue(REF_ORG_PERSON_REAL, returnData);
            this.getModel().setValue(REF_ORG_PERSON_DISPLAY, data.get("showName"));
        } else if (REF_ORG_POSITION_DISPLAY.equals(type)){
            this.getModel().setValue(REF_ORG_PERSON, returnData);
            this.getModel().setValue(REF_ORG_PERSON_REAL, returnData);
            this.getModel().setValue(REF_ORG_POSITION_DISPLAY, data.get("showName"));
        }
        else{
            this.getModel().setValue(REF_ORG_ORG, returnData);
            this.getModel().setValue(REF_ORG_ORG_REAL, returnData);
            this.getModel().setValue(REF_ORG_ORG_DISPLAY, data.get("showName"));
        }
    }

    private void setColseForRefPerson(Map<String, Object> returnData) {
        // 拿到表达式
        Object expression = returnData.get("expression");
        // Only a non-blank expression updates the fields. The label comes from the prop JSON,
        // fullName first and then name; if prop deserializes to null, an empty map is used and the
        // display becomes null.
        if (StringUtils.isNotBlank(expression)) {
            Object value = returnData.get("prop");
            Map<String, Object> props = Optional.ofNullable(SerializationUtils.fromJsonString((String) value, Map.class))
                    .orElseGet(() -> new HashMap<>());
            String name = (String)Optional.ofNullable(props.get("fullName")).orElseGet(() -> props.get("name"));
            this.getModel().setValue(REF_PERSON_DISPLAY, name);
            this.getModel().setValue(REF_PERSON_REAL, expression);
            this.getModel().setValue(REF_PERSON, expression);
        }

    }

    @SuppressWarnings("unchecked")
    private boolean validateVariableType(String valueType, String paramType) {
        boolean typeValidation = false;
        switch (valueType) {
        case "date":
            if (ParamTypeEnum.DATETIME.getName().equals(paramType)) {
                typeValidation = true;
            }
            break;
        case "boolean":
            if (ParamTypeEnum.BOOLEAN.getName().equals(paramType)) {
                typeValidation = true;
            }
            break;
        case "String":
            if (ParamTypeEnum.TEXT.getName().equals(paramType)) {
                typeValidation = true;
            }
            break;
        case "number":
        case "Long":
            if (ParamTypeEnum.DECIMAL.getName().equals(paramType)) {
                typeValidation = true;
            }
            break;
        case "F7":
            if (ParamTypeEnum.ENTITYOBJECT.getName().equals(paramType)) {
                typeValidation = true;
            }
            break;
        }
        return typeValidation;
    }

    /**
     * A list selection becomes the JSON {id, number, name} of its first row, stored in the value
     * field. Any other return object is serialized and stored unchanged.
     */
    private void setCloseDataForF7(Object returnData) {
        if (returnData instanceof ListSelectedRowCollection) {
            ListSelectedRow rowData = ((ListSelectedRowCollection) returnData).get(0);
            Map<String, Object> valObj = new HashMap<>();
            valObj.put("id", rowData.getPrimaryKeyValue());
            String number = rowData.getNumber();
            valObj.put("number", number);
            String name = rowData.getName();
            valObj.put("name", name);
            this.getModel().setValue(PARAMS_MAPPINGFIELD, SerializationUtils.toJsonString(valObj));
        } else {
            this.getModel().setValue(PARAMS_MAPPINGFIELD, SerializationUtils.toJsonString(returnData));
        }

    }

    @SuppressWarnings("unchecked")
    private void setCloseDataForParamField(Map<String, Object> data) {
        String prop = (String) data.get("prop");
        JSONObject propObj = SerializationUtils.fromJsonString(prop, JSONObject.class);
        String valueType = propObj.getString("valuetype");
        // 表达式括号外取值
        String expression = propObj.getString("expression");
        EntryGrid grid = (EntryGrid) this.getControl("paramsentry");
        int focusRow = grid.getEntryState().getFocusRow();
        String currentParamType = (String) this.getModel().getValue(PARAMS_TYPE, focusRow);
        boolean typeValidation = true;
        // F7 values must also name the row's entity object, compared ignoring case: a bos_user
        // pick fits a BOS_USER row and then passes the F7-to-entityobject check.
        if ("F7".equals(valueType)) {
            String currentParamEntityObject = (String) this.getModel().getValue(PARAMS_ENTITYOBJECT, focusRow);
            String entityNumber = propObj.getString("entityNumber");
            if (!StringUtils.isBlank(entityNumber) && entityNumber.equalsIgnoreCase(currentParamEntityObject)) {
                typeValidation = true;
            } else {
                typeValidation = false;
            }
        } else {
            // Person macros are treated as text, so proc.initiator fits a text parameter even
            // though its own value type differs.
            if (isPersonMacroAndVariable(expression)) {
                valueType = "String";
            }
        }
        if (typeValidation) {
            typeValidation = this.validateVariableType(valueType, currentParamType);
        }
        if (typeValidation) {
            this.getModel().setValue(PARAMS_MAPPINGFIELD, "${" + expression + "}", focusRow);
        } else {
            String paraTypeName = (String) this.getModel().getValue(PARAMS_TYPENAME, focusRow);
            this.getView()
                    .showTipNotification(
                            String.format(ResManager.loadKDString("参数类型不匹配，只能选择“%s”类型的字段。",
                                    "PartRelationPlugin_2", "bos-wf-formplugin",
                                    new Object[0]), paraTypeName));

        }

    }

    /**
     * True for expressions that start with proc and end with Assignee or initiator, or that equal
     * currentParticipant ignoring case. For example, proc.initiator is true, model.initiator is
     * false, and null is false.
     */
    public boolean isPersonMacroAndVariable(String expression) {

        if (expression != null) {
            if (expression.startsWith("proc") && expression.endsWith("Assignee")) {
                return true;
            } else if (expression.startsWith("proc") && expression.endsWith("initiator")) {
                return true;
            } else if (expression.equalsIgnoreCase("currentParticipant")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs pca) {
        IDataModel model = this.getModel();

        // Only the first change-set entry is read, so the row index and the new and old values all
        // refer to that entry.
        String prop = pca.getProperty().getName();
        Object newValue = pca.getChangeSet()[0].getNewValue();
        String value = (String) model.getValue(RELATION_TYPE);

        // A relation type change re-shows the panels and reloads the report types.
        if (RELATION_TYPE.equals(prop)) {
            this.showSubPanel(value);
            this.updateReportTypes();
        } else if (REPORT_TYPE.equals(prop)) {
            // 汇报类型
            String refPersonType = extractRefPersonTypeByReportType((String) newValue);
            // A report type change derives refpersontype, then rebuilds the relations, then the
            // parameters. The parameters need the new report type and the relation chosen for it.
            this.getModel().setValue("refpersontype", refPersonType);
            this.updateRelations();
            this.updateExtraParams();
        } else if (PERSON_RELATION.equals(prop)) {
            // A relation change updates ref-org-person visibility and reloads that relation's
            // parameters.
            this.showVisibleForRefOrgPerson(newValue);
            this.updateExtraParams();
        } else if (REF_PERSON_DISPLAY.equals(prop)) {
            // Editing the referenced person clears the dependent referenced-org fields; blanking
            // it also clears the person expression.
            this.loadRefOrgPerson((String) newValue);
        } else if ((REF_ORG_PERSON_DISPLAY.equals(prop) || REF_ORG_POSITION_DISPLAY.equals(prop)) && StringUtils.isBlank(newValue)) {
            // Blanking either the org-person display or the position display clears all four
            // shared fields, since both displays use the same storage.
            this.getModel().setValue(REF_ORG_PERSON, null);
            this.getModel().setValue(REF_ORG_PERSON_REAL, null);
            this.getModel().setValue(REF_ORG_PERSON_DISPLAY, null);
            this.getModel().setValue(REF_ORG_POSITION_DISPLAY, null);
        } else if (REF_ORG_ORG_DISPLAY.equals(prop) && StringUtils.isBlank(newValue)){
            // Blanking the org-org display clears its raw and _real values too.
            this.getModel().setValue(REF_ORG_ORG_REAL, null);
            this.getModel().setValue(REF_ORG_ORG, null);
            this.getModel().setValue(REF_ORG_ORG_DISPLAY, null);
        }else if ("refpersontype".equals(prop)) {
            // A new refpersontype caches the org relation combo items again.
            this.init();
        }

        else if (PARAMS_VALUEFORMAT.equals(prop)) {
            // A new value format clears that row's value. The write sits between beginInit and
            // endInit, and updateView redraws the cleared cell.
            this.getModel().beginInit();
            this.getModel().setValue(PARAMS_MAPPINGFIELD, "", pca.getChangeSet()[0].getRowIndex());
            this.getModel().endInit();
            this.getView().updateView();
        } else if (PARAMS_MAPPINGFIELD.equals(prop)) {
            String valFormmat = pca.getChangeSet()[0].getDataEntity().getString(PARAMS_VALUEFORMAT);
            // Literal checks run only when the format is not "1" and the value is non-blank and
            // contains no "${"; variables skip them.
            if (!"1".equals(valFormmat)) {// 若输入类型,如果非变量
                String newVal = (String) newValue;
                if (StringUtils.isNotBlank(newVal)&&!newVal.contains("${")) {// 过滤掉变量表达式
                    String msg = pca.getChangeSet()[0].getDataEntity().getString(PARAMS_TYPENAME);
                    String paramType = pca.getChangeSet()[0].getDataEntity().getString(PARAMS_TYPE);
                    boolean typeValidation = true;
                    // Entity-object literals are always rejected. Booleans must be true or false,
                    // ignoring case. Datetimes must parse as yyyy-MM-dd HH:mm:ss, so a date
                    // without a time fails. Decimals must parse as BigDecimal: 1.5e3 passes, abc
                    // fails. Any other type accepts any literal.
                    if (ParamTypeEnum.ENTITYOBJECT.getName().equals(paramType)) {
                        typeValidation = false;
                    } else if (ParamTypeEnum.BOOLEAN.getName().equals(paramType)) {
                        if (!newVal.equalsIgnoreCase("true") && !newVal.equalsIgnoreCase("false")) {
                            typeValidation = false;
                        }
                    } else if (ParamTypeEnum.DATETIME.getName().equals(paramType)) {

                        try {
                            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                            LocalDateTime.parse(newVal, dateTimeFormatter);
                        } catch (Exception e) {
                            typeValidation = false;
                            msg = String.format(ResManager.loadKDString("%s请求格式为：yyyy-MM-dd HH:mm:ss。", "PartRelationPlugin_4",
                                    "bos-wf-formplugin", new Object[0]), msg);
                        }

                    } else if (ParamTypeEnum.DECIMAL.getName().equals(paramType)) {
                        try {
                            new BigDecimal(newVal);
                        } catch (Exception e) {
                            typeValidation = false;
                        }

                    }
                    if (!typeValidation) {
                        // A rejected literal restores the old value between beginInit and endInit,
                        // then shows a tip with the type label, or for datetimes the format hint.
                        this.getModel().beginInit();
                        this.getModel().setValue(prop, pca.getChangeSet()[0].getOldValue(),
                                pca.getChangeSet()[0].getRowIndex());
                        this.getModel().endInit();
                        this.getView()
                                .showTipNotification(
                                        String.format(ResManager.loadKDString("参数类型不匹配，只能选择“%s”类型的字段。",
                                                "PartRelationPlugin_2", "bos-wf-formplugin",
                                                new Object[0]), msg));
                    }

                }
                // The entry is redrawn after every non-variable value edit, whether accepted or
                // rolled back.
                this.getView().updateView(PARAMS_ENTRY);
            }
        }

    }

    /**
     * Called when the referenced person display changes. Any change clears the referenced
     * org-person and position fields; a blank display also clears the person expression.
     */
    private void loadRefOrgPerson(String newValue) {
        if (StringUtils.isBlank(newValue)) {
            this.getModel().setValue(REF_PERSON, null);
            this.getModel().setValue(REF_PERSON_REAL, null);
        }
        this.getModel().setValue(REF_ORG_PERSON, null);
        this.getModel().setValue(REF_ORG_PERSON_REAL, null);
        this.getModel().setValue(REF_ORG_PERSON_DISPLAY, null);
        this.getModel().setValue(REF_ORG_POSITION_DISPLAY, null);

    }

    /**
     * Shows REF_ORG_PERSON_DISPLAY only when the relation is not self and the report type is
     * admin_org. For example, self with admin_org hides it, and any relation with position hides
     * it. Unlike setControl, the relation type is not checked.
     */
    private void showVisibleForRefOrgPerson(Object newValue) {
        Boolean isEnable = Boolean.FALSE;
        String reportType = (String) this.getModel().getValue(REPORT_TYPE);
        if (!PERSON_RELATION_SELF.equals(newValue) && "admin_org".equals(reportType)) {
            isEnable = Boolean.TRUE;
        }
        this.getView().setVisible(isEnable, REF_ORG_PERSON_DISPLAY);
    }
    /**
     * 参数类型枚举
     *
     */
    enum ParamTypeEnum {
        /**
         * Each constant pairs the stored parameter type name with the expression value-type string
         * that validateVariableType accepts for it, plus a localized label shown in the entry.
         */
        DATETIME("datetime",
                "date",
                ResManager.loadKDString("日期型", "PartRelationPlugin_5",
                        "bos-wf-formplugin", new Object[0])), BOOLEAN("boolean", "boolean",
                                ResManager.loadKDString("布尔型",
                                        "PartRelationPlugin_6",
                                        "bos-wf-formplugin", new Object[0])), TEXT("text", "String",
                                                ResManager.loadKDString("文本型",
                                                        "PartRelationPlugin_7",
                                                        "bos-wf-formplugin", new Object[0])), DECIMAL(
                                                                "decimal", "number",
                                                                ResManager.loadKDString("数值型",
                                                                        "PartRelationPlugin_8",
                                                                        "bos-wf-formplugin", new Object[0])), ENTITYOBJECT(
                                                                                "entityobject", "F7",
                                                                                ResManager.loadKDString("对象型", "PartRelationPlugin_9",
                                                                                        "bos-wf-formplugin", new Object[0]));
        /**
         * name is the key kept in parameter data and matched by get; number equals the value type
         * that fits it; desc is the label.
         */
        private String name;
        private String number;
        private String desc;

        private ParamTypeEnum(String name, String number, String desc) {
            this.name = name;
            this.number = number;
            this.desc = desc;
        }


        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Compares the name against each constant in turn. Anything unmatched, null included,
         * yields ENTITYOBJECT, so callers never get null.
         */
        public static ParamTypeEnum get(String name) {
            if (DATETIME.name.equals(name)) {
                return DATETIME;
            } else if (BOOLEAN.name.equals(name)) {
                return BOOLEAN;
            } else if (TEXT.name.equals(name)) {
                return TEXT;
            } else if (DECIMAL.name.equals(name)) {
                return DECIMAL;
            } else {
                return ENTITYOBJECT;
            }
        }
    }

}
