/*
 * Drives a workflow designer's basic-info panel for the selected node, keeping form fields and the
 * node's JSON cell properties in step. When new data is created it reads the cell properties and
 * fills the bill, subject, optional operations, page parameters, custom parameters, sensitive
 * fields and the PC and mobile page combos. Clicks open modal child forms; each one carries a
 * close-callback key that closedCallBack uses to route the returned data back into both the field
 * and the stored property. Field edits arrive through propertyChanged, which mostly handles
 * clearing, while real values come from dialogs. Page combo values are shown as id plus "_combo_"
 * plus name, and only the id part is stored.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.design.proctpl.plugin.ProcTemplatePluginUtil;
import kd.bos.workflow.design.util.BillSubjectUtil;
import kd.bos.workflow.design.util.BizFlowPluginUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.BillPagePluginUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfMultiLangUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.util.BpmnModelUtil;

/**
 * Relies on state and helpers inherited from the configure plugin base, such as modelType,
 * stencilType, itemId, getCellProperties, setProperty and showForm, so every method here works on
 * the currently selected designer cell.
 */
public class WorkflowBasicInfoPlugin extends AbstractWorkflowConfigurePlugin {

    protected static final String NUMBER = "number";
    private static final String ENTITY_NAME = "entityName";
    private static final String ENTITY_NUMBER = "entityNumber";

    protected static final String SOURCEENTITYNUMBER = "sourceEntityNumber";
    /**
     * String.matches needs a full match, so a value counts as a placeholder only when the whole
     * string is a dollar-brace expression of word characters and dots. For example,
     * "${proc.entity}" matches, but "${a b}" or "x${a}" do not. Matching entity names and ids are
     * treated as template placeholders and are not shown as real bills.
     */
    private static final String DEFAULT_VALUE_EXPRESSION = "\\$\\{[\\.\\w]+\\}";

    private static final String BILLSUBJECT_BTN = "billsubject";

    private static final String SUBJECT = "subject";
    private static final String TASK_SUBJECT = "task.subject";
    private static final String CUSTOMSUBJECT = "customSubject";

    private static final String PROPERTY_CUSTOMPARAMS = "customParams";
    private static final String FIELD_CUSTOMPARAMS = "nodecustomparams";
    protected static final String PROPERTY_SENSITIVEFIELD = "sensitiveField";
    protected static final String FIELD_SENSITIVEFIELD = "sensitivefield";

    private static final String ENDTYPE = "endtype";
    protected static final String FORMKEY = "formkey";
    protected static final String MOBILFORMKEY = "mobilformkey";
    /**
     * Joins an id and a display name into one combo value, for example "abc" and "Sales" give
     * "abc_combo_Sales". split(SPLITCHAR)[0] then recovers "abc"; the separator has no regex
     * metacharacters, so split treats it literally.
     */
    protected static final String SPLITCHAR = "_combo_";
    protected static final String PROCESSINGPAGE = "processingpage";
    protected static final String PROCESSINGMOBILEPAGE = "processingmobilepage";
    protected static final String PAGEPARAMETERSHOWTEXT = "pageparametershowtext";
    protected static final String CONFIGFIELDCALLBACK = "configfieldcallback";
    protected static final String OPTIONALOPERS = "optionalopers";

    private static final String ENTRYBILL = "entrybill";
    private static final String PANEL_PAGECONTENT = "pagecontentpanel";
    private static final String ENTITYID = "entityId";

    private static final String BIZIDENTIFYKEY = "bizidentifykey";

    /**
     * Form numbers listed here are removed from the PC processing-page combo built in
     * addCustomProcessPage.
     */
    private static String[] pageNumberBlackList = new String[] {"wf_pcprocesspagetpl", "wf_approvalpageud_float", "wf_approvalpageud_tile"};

    protected static final String SENSITIVEFIELD = "sensitivefield";

    @Override
    public void initialize() {
        super.initialize();
        addExclusiveProperty(ENDTYPE, ENTRYBILL, BILLSUBJECT_BTN);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the keys registered here ever reach click(); each of them has its own case there.
        this.addClickListeners(BILLSUBJECT_BTN, ENTRYBILL, PAGEPARAMETERSHOWTEXT, FIELD_CUSTOMPARAMS, FIELD_SENSITIVEFIELD);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Runs before the null check, so control state is set up even when no cell properties
        // exist.
        this.initControlState();

        JSONObject properties = getCellProperties();

        // Without cell properties, all fields keep their defaults and none of the init steps below
        // run.
        if (properties == null) {
            return;
        }

        // Runs first because it sets the entry bill, builds the page combos and applies end-type
        // visibility, which the later steps do not depend on.
        this.initEntryBillInfo(properties);
        this.initBillSubject(properties);
        this.initOptionalOperations(properties);
        this.initPageParameter(properties);
        this.initCustomParamsText();
        this.initSensitiveField(properties);
    }

    private void initCustomParamsText() {
        Object value = DesignerModelUtil.getProperty(getCellProperties(), PROPERTY_CUSTOMPARAMS);
        // Only a JSONArray is turned into display text; any other stored shape leaves the field
        // empty.
        if (value instanceof JSONArray) {
            JSONArray params = (JSONArray) value;
            this.getModel().setValue(FIELD_CUSTOMPARAMS, DesignerPluginUtil.getNodeParamsShowText(params));
        }
    }
 

    private void initControlState() {

    }

    /**
     * Accepts the subject either as a single Map or as a non-empty List, and falls back to the
     * older "task.subject" location. Whatever it finds is re-stored under "subject". A Map shows
     * its customSubject, converted through BillSubjectUtil when an entity id is known; a List
     * shows the first element's customSubject. Anything else clears the field.
     */
    private void initBillSubject(JSONObject properties) {
        Object subjectObject = DesignerModelUtil.getProperty(properties, SUBJECT);
        if (subjectObject == null) {
            subjectObject = DesignerModelUtil.getProperty(properties, TASK_SUBJECT);
            if (subjectObject != null) {
                // Removes the whole "task" object once its subject has been found, so the value
                // lives only under "subject" after it is re-stored below.
                deleteProperty("task");
            }
        }
        if (subjectObject instanceof java.util.Map) {
            // Writes the subject back under "subject" even when it was already there; this is how
            // a subject found at the old location moves to the new one.
            this.setProperty(properties, SUBJECT, subjectObject);
            String subject = (String) ((Map) subjectObject).get(CUSTOMSUBJECT);

            if (WfUtils.isNotEmpty((String) properties.get(ENTITYID))) {
                subject = BillSubjectUtil.getShowSubject(subject, (String) properties.get(ENTITYID));
            }

            this.getModel().setValue(BILLSUBJECT_BTN, subject);

        } else if (subjectObject instanceof List && !((List) subjectObject).isEmpty()) {

            this.setProperties(properties, SUBJECT, subjectObject);
            // Only the first entry is shown, even when the list holds several subjects.
            String subject = ((JSONObject) ((JSONArray) subjectObject).get(0)).getString(CUSTOMSUBJECT);
            this.getModel().setValue(BILLSUBJECT_BTN, subject);
        } else {
            this.getModel().setValue(BILLSUBJECT_BTN, null);
        }
    }

    /**
     * All steps share one try block, so an exception in any of them skips the rest, logs the stack
     * trace and shows the message as an error notification.
     */
    protected void initEntryBillInfo(JSONObject properties) {
        try {
            String entityName = (String) properties.get(ENTITY_NAME);
            // A placeholder name such as "${x.y}" is not shown, so the field stays blank for
            // template nodes.
            if (null != entityName && !entityName.matches(DEFAULT_VALUE_EXPRESSION)) {
                this.getModel().setValue(ENTRYBILL, entityName);
            }

            // Both keys are read through a dotted path into the nested billSetting object, and
            // either may be null.
            String formKey = (String) DesignerModelUtil.getProperty(properties, "billSetting.formKey");
            String mobilFormKey = (String) DesignerModelUtil.getProperty(properties, "billSetting.mobilFormKey");
            this.setBillPageComboAll(properties, formKey, mobilFormKey, (String) properties.get(ENTITYID),
                (String) properties.get(ENTITY_NUMBER), (String) properties.get(ENTITY_NAME));
            // Passes the raw endType property, which may be null; showOrHidePCAndMobile treats
            // null as showing both ends.
            this.showOrHidePCAndMobile(properties.get("endType"));
            this.addCustomProcessPage(properties);

            this.initBizFlowProperties(properties);
        } catch (Exception e) {
            logger.warn(WfUtils.getExceptionStacktrace(e));
            getView().showErrorNotification(e.getMessage());
        }
    }

    /**
     * The two summary controls are visible only in a business-flow model. The base-class overload
     * taking an entity number is called only when that number is non-empty.
     */
    private void initBizFlowProperties(JSONObject properties) {
        boolean isBizFlowModel = "BizFlowModel".equals(this.modelType);

        // 浮层摘要
        getView().setVisible(isBizFlowModel, new String[] { "floatlayerbillsummary" });

        // 业务流程摘要
        getView().setVisible(isBizFlowModel, new String[] { "bizflowbillsummary" });

        if (isBizFlowModel) {
            String entityNumber = (String) properties.get(ENTITY_NUMBER);
            if (WfUtils.isNotEmpty(entityNumber)) {
                initBizFlowProperties(entityNumber, properties);
            }
        }
    }

    protected void initOptionalOperations(JSONObject properties) {
        List<Map<String, Object>> operations = ProcTemplatePluginUtil.getOptionalOperations(properties);
        // When no operations are returned, the field keeps its current value.
        if (null != operations) {
            getModel().setValue(OPTIONALOPERS, BillPagePluginUtil.getOperationInfosFromReturnValues(operations, "name"));
        }
    }

    protected void addCustomProcessPage(JSONObject properties) {
        String processingPageValue = properties.getString("processingPage");
        // When the stored page is the standard approval bill and the configuration center returns
        // a non-empty value, that value replaces it both locally and in the cell property.
        if ("wf_approvalbill".equals(processingPageValue)) {
            String processingPageFromConfCenter =
                WfConfigurationUtil.getJsonValueFromConfCenter("approvalbillpage", "approvalbillpage_pc");
            if (null != processingPageFromConfCenter && !processingPageFromConfCenter.isEmpty()) {
                processingPageValue = processingPageFromConfCenter;
                this.setProperty(PROCESSINGPAGE, processingPageValue);
            }
        }
        ComboEdit pcProcessPageComboEdit = (ComboEdit) this.getControl(PROCESSINGPAGE);
        // Both filters must hold: the inherit path must contain the given id, and the type must
        // not equal "2".
        QFilter filter1 = new QFilter("inheritpath", "like", "%0ATY3DYGANC7%");
        QFilter filter2 = new QFilter("type", "!=", "2");
        QFilter[] filters = {filter1, filter2};

        ORM orm = ORM.create();
        // Loads multilingual values, so "name" comes back as an ILocaleString that is resolved
        // below for the request language.
        orm.hint().setLoadMultiLang(true);
        DynamicObjectCollection forms = orm.query("bos_formmeta", "id,number,name,inheritpath,masterid", filters);
        // Copies the rows into a HashSet, so the combo items after the default one follow the
        // set's iteration order rather than the query order.
        Set<DynamicObject> formList = new HashSet<>(forms.size());
        for (DynamicObject form : forms) {
            formList.add(form);
        }
        Iterator<DynamicObject> formListIterator = formList.iterator();
        while (formListIterator.hasNext()) {
            DynamicObject form = formListIterator.next();
            String number = form.getString("number");
            // Uses the iterator's own remove, which lets entries be dropped during iteration
            // without a ConcurrentModificationException.
            if (Arrays.asList(pageNumberBlackList).contains(number)) {
                formListIterator.remove();
            }
        }
        List<ComboItem> comboItems = new ArrayList<>();
        // The fixed default item always goes in first, so comboItems.get(0) below is this item
        // whenever no page is stored.
        ComboItem comboItem = new ComboItem();
        String caption = ResManager.loadKDString("左右布局审批页面（默认）", "WorkflowBasicInfoPlugin_11", "bos-wf-formplugin");
        String value = "wf_approvalpage_bac";
        comboItem.setCaption(new LocaleString(caption));
        comboItem.setValue(value);
        comboItems.add(comboItem);
        // Checks the raw query result, not the filtered set. If every row was blacklisted, the
        // loop simply adds nothing and only the default remains.
        if (!forms.isEmpty()) {
            for (DynamicObject form : formList) {

                comboItem = new ComboItem();
                String displayName = null;
                Object name = form.get("name");
                if (name instanceof ILocaleString) {
                    ILocaleString nameLang = (ILocaleString) name;
                    displayName = WfMultiLangUtils.getValueFromLocalString(nameLang, RequestContext.get().getLang().toString());
                }
                // Uses an empty caption when the name is not an ILocaleString or has no value for
                // the current language.
                if (displayName == null) {
                    displayName = "";
                }

                comboItem.setCaption(new LocaleString(displayName));
                comboItem.setValue(form.getString("number"));
                comboItems.add(comboItem);
            }
        }
        pcProcessPageComboEdit.setComboItems(comboItems);
        // An empty stored value selects the first item, which is "wf_approvalpage_bac".
        if (WfUtils.isEmpty(processingPageValue)) {
            processingPageValue = comboItems.get(0).getValue();
        }
        this.getView().getModel().setValue(PROCESSINGPAGE, processingPageValue);

        // 移动端页面
        String processingMobilePageValue = properties.getString("processingMobilePage");
        ComboEdit mobileProcessPageComboEdit = (ComboEdit) this.getControl(PROCESSINGMOBILEPAGE);
        QFilter filterMobile = new QFilter("parentid", "=", "0ATYD18VC/+O");
        filters = new QFilter[] {filterMobile};
        forms = QueryServiceHelper.query("bos_formmeta", "number,name", filters);
        comboItems = new ArrayList<ComboItem>();
        comboItem = new ComboItem();
        comboItem.setCaption(new LocaleString(ResManager.loadKDString("默认审批页面", "WorkflowBasicInfoPlugin_3", "bos-wf-formplugin")));
        comboItem.setValue("wf_approvalpagemobile_bac");
        comboItems.add(comboItem);

        comboItem = new ComboItem();
        comboItem.setCaption(new LocaleString(ResManager.loadKDString("新版审批页面", "WorkflowBasicInfoPlugin_4", "bos-wf-formplugin")));
        comboItem.setValue("wf_approvalpage_mob");
        comboItems.add(comboItem);

        if (!forms.isEmpty()) {
            for (DynamicObject form : forms) {

                comboItem = new ComboItem();
                comboItem.setCaption(new LocaleString(form.getString("name")));
                comboItem.setValue(form.getString("number"));
                comboItems.add(comboItem);
            }
        }
        mobileProcessPageComboEdit.setComboItems(comboItems);
        // The first item is selected only when nothing is stored; otherwise the model value for
        // this combo is not set here.
        if (WfUtils.isEmpty(processingMobilePageValue)) {
            // 未设置时默认选中第一个
            this.getView().getModel().setValue(PROCESSINGMOBILEPAGE, comboItems.get(0).getValue());
        }

    }

    protected void showOrHidePCAndMobile(Object value) {
        // Business-flow models and the two image-upload stencils hide the whole page-content
        // panel. The checks below still run after this.
        if ("BizFlowModel".equals(this.getModelType()) ||
            "SSCImageUpload".equals(this.stencilType) || "SSCImageUploadNew".equals(this.stencilType)) {
            getView().setVisible(false, new String[] {PANEL_PAGECONTENT});
        }
        // User tasks get their own layout and return early, so the end-type visibility rules below
        // never apply to them.
        if ("UserTask".equals(this.stencilType)) {
            updateUserTaskSpecCtrlState();
            return;
        }
        // Null counts as "all". For example, "pc" gives showPC true and showMobile false, "mobile"
        // gives the reverse, and "all" or null shows both. Any other value hides both.
        Boolean showPC = (value == null || "pc".equals(value) || "all".equals(value)) ? true : false;
        Boolean showMobile = (value == null || "mobile".equals(value) || "all".equals(value)) ? true : false;
        this.getView().setVisible(showPC, new String[] {FORMKEY});
        this.getView().setVisible(showMobile, new String[] {MOBILFORMKEY});
        this.getView().setVisible(showPC, new String[] {PROCESSINGPAGE});
        this.getView().setVisible(showMobile, new String[] {PROCESSINGMOBILEPAGE});

    }

    /**
     * For user tasks, both approval-page combos are hidden and the form-key combos are relabelled
     * as processing pages. In a business-flow model the mobile combo is also hidden, and the
     * end-type combo is cut down to the single "pc" item, which is then selected.
     */
    protected void updateUserTaskSpecCtrlState() {
        // 用户任务：隐藏审批页面、调整处理页面标题
        this.getView().setVisible(Boolean.FALSE, new String[] {PROCESSINGPAGE, PROCESSINGMOBILEPAGE});

        ComboEdit formKey = (ComboEdit) this.getControl(FORMKEY);
        formKey.setCaption(new LocaleString(ResManager.loadKDString("PC端处理页面", "WorkflowBasicInfoPlugin_1", "bos-wf-formplugin")));

        ComboEdit mobileFormKey = (ComboEdit) this.getControl(MOBILFORMKEY);
        mobileFormKey
            .setCaption(new LocaleString(ResManager.loadKDString("移动端处理页面", "WorkflowBasicInfoPlugin_2", "bos-wf-formplugin")));

        // modeltype为业务流程时，移动端不可选，默认pc
        if ("BizFlowModel".equals(this.modelType)) {
            getView().setVisible(Boolean.FALSE, new String[] {MOBILFORMKEY});
            ComboEdit endType = (ComboEdit) this.getControl(ENDTYPE);
            List<ComboItem> comboItems = new ArrayList<ComboItem>();
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(ResManager.loadKDString("仅PC端处理", "WorkflowBasicInfoPlugin_6", "bos-wf-formplugin")));
            comboItem.setValue("pc");
            comboItems.add(comboItem);
            endType.setComboItems(comboItems);
            this.getModel().setValue(ENDTYPE, comboItems.get(0).getValue());
        }
    }

    /**
     * Rebuilds the PC and mobile page combos for one entity. The PC pages are fetched first
     * because their dataitems are passed into the mobile lookup.
     */
    protected void setBillPageComboAll(JSONObject properties, String formKey, String mobileFormKey, String entityId, String entityNumber,
        String entityName) {

        // Stops without touching the combos when the entity id is a placeholder expression or the
        // form is the bill-task basic-info form.
        if ((null != entityId && entityId.matches(DEFAULT_VALUE_EXPRESSION))
            || "wf_billtask_basicinfo".equals(this.getModel().getDataEntityType().getName())) {
            // 在模板中不显示
            return;
        }

        // A null entity id also stops here, after a debug log, because both page lookups are keyed
        // by it.
        if (entityId == null) {
            log.debug("NodeTemplate,There is't entityId");
            return;
        }

        Map<String, Object> billPages = BillPagePluginUtil.getBillPagesForPC(formKey, entityId);
        this.setBillPageComboPart(properties, FORMKEY, billPages);

        Map<String, Object> billPagesMobile = BillPagePluginUtil.getBillPagesForMob(this.stencilType, formKey, mobileFormKey, entityId,
            entityNumber, entityName, (List<Map<String, Object>>)billPages.get("dataitems"));

        this.setBillPageComboPart(properties, MOBILFORMKEY, billPagesMobile);

    }

    /**
     * Builds combo items whose values join id and name with SPLITCHAR. The helper's selected value
     * is a raw id, so it is swapped for the matching composite value. For example, id "abc" with
     * name "Sales" and selected "abc" becomes "abc_combo_Sales", and "abc" is stored back in the
     * property. When no item matches, the raw id stays and split returns it unchanged. For the
     * mobile combo only, the attribute-config group is then enabled or disabled.
     */
    @SuppressWarnings("unchecked")
    protected void setBillPageComboPart(JSONObject properties, String comboName, Map<String, Object> billPages) {

        List<Map<String, Object>> items = (List<Map<String, Object>>) (billPages.get("dataitems"));
        String selectedValue = (String) billPages.get("selectedvalue");

        List<ComboItem> comboItems = new ArrayList<ComboItem>(items.size());
        ComboItem comboItem = null;
        LocaleString localeString = null;

        String name = null;
        String value = null;
        String realValue = null;
        for (Map<String, Object> map : items) {
            comboItem = new ComboItem();
            localeString = new LocaleString();

            name = (String) map.get("name");
            value = (String) map.get("id");
            realValue = value + SPLITCHAR + name;
            localeString.setLocaleValue(name);
            comboItem.setCaption(localeString);
            comboItem.setValue(realValue);
            comboItems.add(comboItem);

            // When several items share the selected id, the last one wins, because selectedValue
            // keeps being compared against the raw id.
            if (WfUtils.isNotEmpty(selectedValue) && selectedValue.equals(value)) {
                selectedValue = realValue;
            }
        }

        ComboEdit operation = (ComboEdit) this.getControl(comboName);

        operation.setComboItems(comboItems);
        this.getView().getModel().setValue(comboName, selectedValue);

        if (WfUtils.isNotEmptyString(selectedValue)) {
            // Stores only the id part, and null when nothing is selected, so the property never
            // holds the display name.
            this.setProperty(properties, comboName, selectedValue.split(SPLITCHAR)[0]);
        } else {
            this.setProperty(properties, comboName, null);
        }

        //仅移动端页面需要设置属性分组
        if(!MOBILFORMKEY.equals(comboName)){
            return;
        }

        //设置属性分组的可用性
        this.getView().setEnable(Boolean.TRUE, "mobilepageattrconfig");
        // Attribute configuration is enabled by default and disabled when nothing is selected, or
        // when the id ends with "$" or "&mfm". For example, "p1$_combo_Std" splits to "p1$" and is
        // disabled, while "p1_combo_Mine" stays enabled.
        if(null == selectedValue){
            this.getView().setEnable(Boolean.FALSE, "mobilepageattrconfig");
        }else {
            String selectedValueSplit = selectedValue.split(SPLITCHAR)[0];
            //选择非自定义页面时设置不可用
            if(selectedValueSplit.endsWith("$")){
                this.getView().setEnable(Boolean.FALSE, "mobilepageattrconfig");
            }else
            if(selectedValueSplit.endsWith("&mfm")){//选择新版页面时也设置不可用
                this.getView().setEnable(Boolean.FALSE, "mobilepageattrconfig");
            }
        }
    }

    /**
     * Each registered key opens its own dialog; any other key falls through to the base class.
     */
    @Override
    public void click(EventObject evt) {

        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();

        switch (key) {
            case ENTRYBILL:
                showPageForEntryBill();
                break;
            case BILLSUBJECT_BTN:
                showBillSubject();
                break;
            case PAGEPARAMETERSHOWTEXT:
                showPageParameter();
                break;
            case FIELD_CUSTOMPARAMS:
                openCustomParamsPage();
                break;
            case FIELD_SENSITIVEFIELD:
                showConfigFieldPage();
                break;
            default:
                super.click(evt);
            break;
        }
    }

    /**
     * Opens the custom-parameter editor as a modal form. It passes the current parameters, the
     * entity id and the serialized model. The close callback uses FIELD_CUSTOMPARAMS as its action
     * id, so the result comes back through customParamsCallBack.
     */
    private void openCustomParamsPage() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCloseCallBack(new CloseCallBack(this, FIELD_CUSTOMPARAMS));
        parameter.setFormId("wf_nodecustomparams");
        parameter.getOpenStyle().setShowType(ShowType.Modal);

        Map<String, Object> params = new HashMap<String, Object>();
        JSONObject props = getCellProperties();
        Object customParams = DesignerModelUtil.getProperty(props, PROPERTY_CUSTOMPARAMS);
        String entityId = (String)DesignerModelUtil.getProperty(props, ENTITYID);

        params.put("value", customParams);
        params.put(ENTITYID, entityId);
        params.put("modelJson", getModelJsonString());

        parameter.getCustomParams().putAll(params);
        getView().showForm(parameter);
    }

    private void showPageForEntryBill() {
        DesignerModelUtil.openSelectEntitiesPage(this.getView(), this, ENTRYBILL);
    }

    /**
     * Collects the current subject, either as a display string from a Map or as a JSONArray from a
     * List, and opens "wf_tasksubject". Bill tasks use the source entity number, a different error
     * message, and needSourceElement set to true. The value passed is the string when it is
     * non-empty, otherwise the list, which is empty when no subject exists.
     */
    private void showBillSubject() {
        JSONObject properties = getCellProperties();

        String modelJson = getModelJsonString();
        JSONObject processProps = getProcessProperties();
        Object subjectObject = DesignerModelUtil.getProperty(properties, SUBJECT);
        String subjectString = "";
        JSONArray subjectList = new JSONArray();

        if (WfUtils.isNullObject(subjectObject)) {
            subjectObject = DesignerModelUtil.getProperty(properties, TASK_SUBJECT);
        } else {

            if (subjectObject instanceof Map) {
                subjectString = (String) ((Map) subjectObject).get(CUSTOMSUBJECT);
                if (WfUtils.isNotEmpty((String) properties.get(ENTITYID))) {
                    subjectString = BillSubjectUtil.getShowSubject(subjectString, (String) properties.get(ENTITYID));
                }
            } else if (subjectObject instanceof List) {
                subjectList = (JSONArray) subjectObject;
            }
        }

        String entityNumber = properties.getString(ENTITY_NUMBER);
        String errorInfo = WFMultiLangConstants.getNodeBillNotNull();
        boolean needSourceElement = false;
        if ("BillTask".equals(this.stencilType)) {
            entityNumber = properties.getString(SOURCEENTITYNUMBER);
            errorInfo = WFMultiLangConstants.getBillTaskSourceBillNotNull();
            needSourceElement = true;
        }
        // The dialog needs an entity number; without one, only a tip is shown and nothing opens.
        if (WfUtils.isEmpty(entityNumber)) {
            this.getView().showTipNotification(errorInfo);
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("openType", "designer");
        params.put("stencilType", this.stencilType);
        params.put("itemId", this.itemId);
        params.put("properties", properties);
        params.put("modelJson", modelJson);
        params.put("processProps", processProps);
        params.put(ENTITY_NUMBER, entityNumber);
        params.put("modelType", this.modelType);
        params.put("needSourceElement", needSourceElement);//传递是否为单据任务的标识
        params.put("value", WfUtils.isNotEmpty(subjectString) ? subjectString : subjectList);

        // Tells the subject dialog whether to offer the extra subject timing; this is true only
        // for stencils that BpmnModelUtil counts as audit tasks.
        params.put("showothersubjecttiming", BpmnModelUtil.instanceofAuditTask(stencilType));

        // The first argument becomes the close-callback action id, so the result returns through
        // setCloseDataForBillSubject.
        this.showForm(BILLSUBJECT_BTN, "wf_tasksubject", params);
    }

    @Override
    protected void propertyChanged(String propName, Object newValue, Object oldValue, int rowIndex) {

        // Routes each edited field to its handler; any unlisted property falls through to the base
        // class.
        switch (propName) {
            case FORMKEY:
                formKeyChanged(propName, newValue, oldValue);
                break;
            // Applies the same enable rules as setBillPageComboPart, here to the user's new
            // choice. For example, "x&mfm_combo_New" splits to "x&mfm" and disables the group.
            case MOBILFORMKEY:
                formKeyChanged(propName, newValue, oldValue);

                //设置属性分组的可用性
                this.getView().setEnable(Boolean.TRUE, "mobilepageattrconfig");
                if(null == newValue){
                    this.getView().setEnable(Boolean.FALSE, "mobilepageattrconfig");
                }else {
                    String newValueSplit = newValue.toString().split(SPLITCHAR)[0];
                    //选择非自定义页面时设置不可用
                    if(newValueSplit.endsWith("$")){
                        this.getView().setEnable(Boolean.FALSE, "mobilepageattrconfig");
                    }else
                    if(newValueSplit.endsWith("&mfm")){//选择新版页面时也设置不可用
                        this.getView().setEnable(Boolean.FALSE, "mobilepageattrconfig");
                    }
                }
                break;
            case ENDTYPE:
                endtypeChanged(newValue);
                break;
            case BILLSUBJECT_BTN:
                billSubjectChanged(newValue);
                break;
            case ENTRYBILL:
                entryBillChanged(propName, newValue, oldValue, rowIndex);
                break;
            case PAGEPARAMETERSHOWTEXT:
                pageParameterChanged(propName, newValue, oldValue, rowIndex);
                break;
            case FIELD_CUSTOMPARAMS:
                customParamsChanged(propName, newValue, oldValue, rowIndex);
                break;
            default:
            super.propertyChanged(propName, newValue, oldValue, rowIndex);
            break;
        }
    }

    /**
     * Only clearing the text is handled, because the parameters themselves come from the dialog
     * callback. If any stored parameter has builtIn set to TRUE, the old text is put back and a
     * tip is shown for five seconds. Otherwise the whole parameter list is removed.
     */
    private void customParamsChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
        if (newValue == null || "".equals(newValue.toString().trim())) {
            // 含内置参数时不可清空
            boolean hasBuiltInParam = false;
            Object customParams = this.getProperty(PROPERTY_CUSTOMPARAMS);
            if (customParams instanceof List) {
                List<Map<String, Object>> params = (List<Map<String, Object>>) customParams;
                for (Map<String, Object> param : params) {
                    if (Boolean.TRUE.equals(param.get("builtIn"))) {
                        hasBuiltInParam = true;
                        break;
                    }
                }
            }

            if (hasBuiltInParam) {
                // The old text is restored between beginInit and endInit, so the model treats the
                // restore as initialization rather than as a new edit.
                this.getModel().beginInit();
                this.getModel().setValue(propName, oldValue);
                this.getModel().endInit();
                this.getView().showTipNotification(ResManager.loadKDString("自定义参数中包含内置参数，不能清空，请打开后单独删除。", "WorkflowBasicInfoPlugin_9",
                        "bos-wf-formplugin"), 5000);
            } else {
                this.setProperty(PROPERTY_CUSTOMPARAMS, null);
            }

        }
    }

    private void entryBillChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
        // A non-blank value goes to the base handler. A blank one clears the entity id, number and
        // name together, so none of the three is left stale.
        if (null != newValue && !"".equals(newValue.toString().trim())) {
            super.propertyChanged(propName, newValue, oldValue, rowIndex);
        } else {
            this.setProperties(ENTITYID, null, ENTITY_NUMBER, null, ENTITY_NAME, null);
        }
    }

    /**
     * 切换单据后通知父页面更新操作列表
     */
    private void updateOperation(String entityNumber) {
        // Tells the parent designer view, through a custom event named "updateOperation" whose
        // argument is the new entity number, to refresh its operation list.
        IFormView view = getView().getParentView();
        FormViewPluginProxy proxy = view.getService(FormViewPluginProxy.class);
        proxy.fireCustomEvent(new CustomEventArgs(getView(), "updateOperation", "updateOperation", entityNumber));
    }

    private void billSubjectChanged(Object newValue) {
        // Only a blank value is acted on and removes the subject. Non-blank display text is
        // ignored, because the real subject is stored by setCloseDataForBillSubject.
        if (null == newValue || "".equals(newValue.toString().trim())) {
            this.setProperty(SUBJECT, null);
        }
    }

    // 使用模型内的属性存储，而非直接获取控件的值
    protected void endtypeChanged(Object newValue) {
        // Stores the property before visibility is recalculated, so the stored end type and the
        // visible controls stay consistent.
        this.setProperty(ENDTYPE, newValue);
        showOrHidePCAndMobile(newValue);
    }

    // 属性存储时去掉拼装信息
    protected void formKeyChanged(String propName, Object newValue, Object oldValue) {
        // Stores only the id part; for example, "abc_combo_Sales" is stored as "abc". An empty new
        // value is ignored, so clearing the combo leaves the previous id in the property.
        if (WfUtils.isNotEmptyString(newValue)) {
            this.setProperty(propName, newValue.toString().split(SPLITCHAR)[0]);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {

        String actionId = evt.getActionId();
        Object returnData = evt.getReturnData();

        // A null result means the dialog closed without data, so nothing is updated and the base
        // class is not called either.
        if (returnData == null) {
            return;
        }

        switch (actionId) {
            case ENTRYBILL:
                setCloseDataForEntryBill(returnData);
                break;
            case BILLSUBJECT_BTN:
                setCloseDataForBillSubject(returnData);
                break;
            case PAGEPARAMETERSHOWTEXT:
                setCloseDataForPageParameter(returnData);
                break;
            case FIELD_CUSTOMPARAMS:
                customParamsCallBack(returnData);
                break;
            case CONFIGFIELDCALLBACK:
                // CONFIGFIELDCALLBACK is the action id set in showConfigFieldPage.
                configFiledcallback((Map) returnData);
                break;
            default:
                super.closedCallBack(evt);
            break;
        }
    }

    private void customParamsCallBack(Object returnData) {
        // Only a JSONArray result is accepted; the display text and the stored parameters are then
        // updated together.
        if (returnData instanceof JSONArray) {
            JSONArray params = (JSONArray) returnData;
            getModel().setValue(FIELD_CUSTOMPARAMS, DesignerPluginUtil.getNodeParamsShowText(params));
            this.setProperty(PROPERTY_CUSTOMPARAMS, params);
        }
    }

    private void configFiledcallback(Object returnData) {
        if (returnData instanceof Map) {
            // When the returned show text is empty, only the field is cleared; the stored
            // sensitive-field property keeps its previous value.
            LocaleString showtext = (LocaleString) ((Map) returnData).get("showtext");
            if (WfUtils.isNotEmpty(showtext)) {
                this.getModel().setValue(FIELD_SENSITIVEFIELD, showtext.getLocaleValue());
                // Stores the whole returned map, not just its show text.
                this.setProperty(PROPERTY_SENSITIVEFIELD, returnData);
            } else {
                this.getModel().setValue(FIELD_SENSITIVEFIELD, null);
            }
        }
    }

    /**
     * Applies a newly chosen bill. The original entity number is read before any overwrite,
     * because the business-flow start-item update needs both the old and the new numbers. After
     * that it updates the field and the three entity properties, re-initializes business-flow
     * properties, rebuilds the page combos, notifies the parent for user tasks, and adjusts the
     * start item for correlated stencils.
     */
    protected void setCloseDataForEntryBill(Object returnData) {
        if (returnData instanceof Map) {
            JSONObject props = getCellProperties();
            String oriEntityNumber = props.getString(ENTITY_NUMBER);
            Map<String, Object> data = (Map) returnData;
            this.getModel().setValue(ENTRYBILL, data.get("name"));
            String entityId = (String) data.get("id");
            String entityName = (String) data.get("name");
            String entityNumber = (String) data.get(NUMBER);
            this.setProperties(props, ENTITYID, entityId, ENTITY_NUMBER, entityNumber, ENTITY_NAME, entityName);
            if ("BizFlowModel".equals(this.modelType)) {
                initBizFlowProperties(entityNumber, props);
            }
            // Passes null properties and null current form keys, so the combos are rebuilt from
            // the new entity alone with no previously selected page.
            this.setBillPageComboAll(null, null, null, (String) data.get("id"), (String) data.get(NUMBER), (String) data.get("name"));
            if ("UserTask".equals(this.stencilType)) {
                this.updateOperation(entityNumber);
            }
            if ("BizFlowModel".equals(this.getModelType()) && BizFlowPluginUtil.isStartItemCorrelationStencil(this.stencilType)) {
                String procEntityNumber = BizFlowPluginUtil.getProcessEntityNumber(getProcessProperties());
                BizFlowPluginUtil.updateStartItemWhenEntityNumberChanged(getIdeFormView(), props, oriEntityNumber, procEntityNumber);
            }
        }
    }

    private void setCloseDataForBillSubject(Object returnData) {
        if (returnData instanceof Map) {
            Map<String, Object> data = (Map) returnData;
            // The display text and the stored subject come from different keys of the returned
            // map: subjectShowtext is shown and taskSubject is stored.
            this.getModel().setValue(BILLSUBJECT_BTN, data.get("subjectShowtext"));
            this.setProperty(SUBJECT, data.get("taskSubject"));
        }
    }

    private void setCloseDataForPageParameter(Object returnData) {
        if (returnData instanceof List) {
            List pageParameter = (List) returnData;
            this.setProperty("pageparameter", pageParameter);
            this.setPageParameterText(pageParameter);
        }
    }

    /**
     * Joins each Map entry's parameterName with commas and drops the trailing comma. For example,
     * entries named "a" and "b" give "a,b". Entries that are not Maps are skipped; an empty or
     * all-non-Map list leaves the text as "".
     */
    private void setPageParameterText(List pageParameter) {

        String text = "";
        if (WfUtils.isNotEmptyForCollection(pageParameter)) {
            Map<String, Object> mObject;
            StringBuilder sb = new StringBuilder();
            for (Object object : pageParameter) {
                if (object instanceof Map) {
                    mObject = (Map) object;
                    sb.append(mObject.get("parameterName")).append(",");
                }
            }
            if (null != sb && sb.length() > 0) {
                text = (String) sb.subSequence(0, sb.length() - 1);
            }
        }
        this.getModel().setValue(PAGEPARAMETERSHOWTEXT, text);
    }

    /**
     * Opens the page-parameter dialog with the entity number and the current
     * billSetting.pageParameter value. Without an entity number, the user is asked to set the bill
     * first.
     */
    private void showPageParameter() {

        String entityNumber = null;
        JSONObject properties = getCellProperties();
        if (null != properties) {
            entityNumber = properties.getString(ENTITY_NUMBER);
        }
        if (WfUtils.isNotEmpty(entityNumber)) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(ENTITY_NUMBER, entityNumber);
            params.put("parameters", DesignerModelUtil.getProperty(properties, "billSetting.pageParameter"));
            this.showForm(PAGEPARAMETERSHOWTEXT, "wf_pageparameter", params);
        } else {
            this.getView()
                .showTipNotification(ResManager.loadKDString("请先设置“单据”。", "WorkflowBasicInfoPlugin_5", "bos-wf-formplugin"));
        }

    }

    private void initPageParameter(JSONObject properties) {

        // Only a List is shown; any other stored shape leaves the field at its default.
        Object pageParameter = DesignerModelUtil.getProperty(properties, "billSetting.pageParameter");
        if (pageParameter instanceof List) {
            this.setPageParameterText((List) pageParameter);
        }

    }

    private void initSensitiveField(JSONObject properties) {
        Object showTextJson = DesignerModelUtil.getProperty(properties, "billSetting.sensitiveField.showText");
        // The show text is a JSON object keyed by language name, and the entry for the request
        // language's enum name is taken. An empty value gives "".
        String showText = WfUtils.isEmptyString(showTextJson) ? "" : ((JSONObject)showTextJson).getString(RequestContext.get().getLang().name());
        this.getModel().setValue(FIELD_SENSITIVEFIELD, showText);
    }

    /**
     * 页面参数清空时移除对应属性
     */
    private void pageParameterChanged(String propName, Object newValue, Object oldValue, int rowIndex) {
        // Only clearing the field removes the stored parameters; non-blank text is set only
        // through the dialog callback.
        if (null == newValue || "".equals(newValue.toString().trim())) {
            this.setProperty("pageparameter", null);
        }
    }

    /**
     * Opens the sensitive-field dialog as a modal form with the entity number and the current
     * billSetting.sensitiveField configuration. An empty entity number logs a debug message and
     * shows an error instead. The result returns through configFiledcallback.
     */
    private void showConfigFieldPage() {

        String entityNumber = getCellProperties().getString(ENTITY_NUMBER);
        if (WfUtils.isEmpty(entityNumber)) {
            log.debug("NodeTemplate,There is't entityId");
            getView().showErrorNotification(
                ResManager.loadKDString("无法打开，entityID不能为空。", "WorkflowBasicInfoPlugin_10", "bos-wf-formplugin"));
            return;
        }

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wf_sensitiveconfigfield");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam(ENTITY_NUMBER, entityNumber);
        JSONObject props = getCellProperties();
        Object configFields = DesignerModelUtil.getProperty(props, "billSetting.sensitiveField");

        formShowParameter.setCustomParam("configfields", configFields);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, CONFIGFIELDCALLBACK));
        getView().showForm(formShowParameter);
    }

}
