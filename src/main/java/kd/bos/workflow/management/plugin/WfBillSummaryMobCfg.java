/*
 * Edits a bill summary configuration in a form plugin. The user picks a bill (entity), a summary
 * template and a grid of field rows, each row carrying display settings. Choosing a template sets
 * the scene from the template's inheritpath or id and switches which buttons and fields are
 * visible. Changing the bill or the template clears the grid. Rows come back from a modal
 * field-config form in closedCallBack, can be deleted together with the rows that reference them,
 * and can be renamed per language from entity metadata. On save, validateRules and an app-admin
 * permission check can cancel the operation; after a successful save of a mobile summary, runtime
 * metadata is rebuilt. Each modal form and its close handling are tied together by an action id
 * ("configfieldcallback", "choosebillsummary", "showcontent" or the refresh bar item key).
 */
package kd.bos.workflow.management.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.formula.FormulaEngine;
import kd.bos.lang.Lang;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.BillTypeField;
import kd.bos.metadata.entity.businessfield.FlexField;
import kd.bos.metadata.entity.businessfield.RefBillField;
import kd.bos.metadata.entity.businessfield.UserAvatarField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.GeoPointField;
import kd.bos.metadata.entity.commonfield.LargeTextField;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.api.IWorkflowService;
import kd.bos.workflow.api.constants.ProcessType;
import kd.bos.workflow.bpmn.converter.util.CollectionUtils;
import kd.bos.workflow.design.util.BillSummaryUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.engine.impl.util.BillSummaryType;

/**
 * Also implements BeforeF7SelectListener so that registerListener can attach it to the bill field,
 * letting beforeF7Select narrow the bills offered.
 */
public class WfBillSummaryMobCfg extends AbstractBasePlugIn implements BeforeF7SelectListener {
    /**
     * Entry column that holds the id of the parent field a row's field refers to. closedCallBack
     * copies it into new rows, and advConbarItemapDel matches on it to delete the dependent rows
     * together with their parent.
     */
    private static final String REF_PARENT_PROP_FIELD_ID = "refparentpropfieldid";// 引用父属性字段id
    private static final String SUMMARYTPL = "summarytpl";// 摘要模板
    /**
     * Holds the template's form number, not a database id. afterBindData and propertyChanged look
     * it up in bos_formmeta through the NUMBER column.
     */
    private static final String SUMMARYTPLNUM = "summarytplnum";// 摘要模板Id
    private static final String NUMBER = "number";// 编码
    private static final String BILLTYPE = "billtype";// 单据
    private static final String ENTRYENTITY = "entryentity";// 字段信息
    private static final String FIELDNAME = "fieldname";// 字段名称
    private static final String FIELDID = "fieldid";// 字段id
    private static final String FIELDKEY = "fieldkey";// 字段Key
    private static final String FIELDTYPE = "fieldtype";// 字段类型
    private static final String ISHEADFIELD = "isheadfield";// 单据头/分录
    private static final String ENTRYLOCATION = "entrylocation";// 分录位置
    private static final String ENTRYLOCATIONID = "entrylocationid";// 分录id
    /**
     * Filled from the config form's return data in closedCallBack and overwritten per language by
     * doRefreshFieldName for entry fields.
     */
    private static final String ENTRYLOCATIONNAME = "entrylocationname";// 分录名称

    private static final String ISDEFAULTSHOW = "isdefaultshow";// 是否默认展示
    /**
     * Checked in validateRules: accepted forms are 1 to 3 digits plus "px" or 1 to 2 digits plus
     * "%".
     */
    private static final String FIELDPERCENT = "fieldpercent";// 字段占比
    private static final String FONTCOLOR = "fontcolor";// 字体颜色
    private static final String FONTSIZE = "fontsize";// 字体大小
    private static final String EDITABLE = "editable";// 可编辑
    private static final String AGGREGATEFUNCTION = "aggregatefunction";// 聚合函数
    /**
     * These three values are matched with contains in propertyChanged and with a "match" filter in
     * selectBillSummaryTpl. propertyChanged tests them in the order mobile, float chart, float
     * layer, so the first one found in a path decides the scene.
     */
    private static final String MOBILEBILLSUMMARYTPLID = "/Y1MTDFYI0H0"; // 移动单据摘要模板底模的inheritpath
    private static final String FLOATCHARTBILLSUMMARYTPLID = "0DAJMH01ONG/"; // 单据摘要浮动图底模的inheritpath
    private static final String FlOATLAYERSUMMARYTPLID = "0CI/=D/PV8F0"; // 单据摘要浮层底模inheritpath

    private static final String INHERITPATH = "inheritpath"; // 底模标识
    private static final String SCENE = "scene";// 适用场景
    private static final String SHOWCONTENT = "showcontent";// 单据摘要
    /**
     * Multilingual twin of showcontent. initContentByMulLang, propertyChanged, closedCallBack and
     * beforeDoOperation keep the two columns filled from each other.
     */
    public static final String SHOWCONTENT_MUL = "showcontent_mul";
    /**
     * Shown only when the scene is the mobile summary; afterBindData hides it otherwise and
     * propertyChanged shows it again when a mobile template is chosen.
     */
    private static final String FLEXDEFAULTROWS = "flex_defaultrows";// 可扩展区域默认显示几行

    /**
     * Metadata entity queried both for the template list and for a template's name and
     * inheritpath.
     */
    private static final String BOSFORMMETA = "bos_formmeta";// 元数据表唯一标识
    /**
     * The visibility of these three controls and of the refresh bar item is switched per scene in
     * afterBindData and propertyChanged.
     */
    private static final String BTN_CONFIGFIELD = "configfield";// 配置字段按钮
    private static final String BTN_ADDNEWENTRY = "addnewentry";// 新增分录按钮
    private static final String PANEL_TIPS = "tipspanel";
    private static final String OPERATION_REFRESH_FIELD_NAME = "refreshfieldname";//获取默认语言下的字段名称
    private static final String BARITEM_REFRESH_FIELDNAME = "baritem_refresh_fieldname";//获取所选语言下的字段名称
    /**
     * Form id of the modal language picker opened by updateNames.
     */
    private static final String WF_BILLSUMMARY_LANG = "wf_billsummary_lang";//获取所选语言
    /**
     * Key in the language picker's return map; its value is a comma-separated list of language
     * names, which mergeLocaleString splits.
     */
    private static final String SELECTED_LANGUAGES = "selectedLanguages";//所选语言

    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners(new String[]{"advcontoolbarap"});
        // click() acts only on the template and showcontent keys; the refresh bar item is handled
        // in itemClick.
        this.addClickListeners(new String[]{SUMMARYTPL,SHOWCONTENT, BARITEM_REFRESH_FIELDNAME});
        this.addItemClickListeners("tbmain");

        // Registering this plugin lets beforeF7Select add an app filter before the bill lookup
        // opens.
        BasedataEdit bill = (BasedataEdit)this.getControl(BILLTYPE);
        bill.addBeforeF7SelectListener(this);
    }

    /**
     * Runs after the data is bound. The steps are: template name (new or edit status only), admin
     * check on the bill's app, scene-based visibility, the editable column, then the multilingual
     * showcontent init.
     */
    public void afterBindData(EventObject e) {
        if (OperationStatus.ADDNEW.equals(this.getView().getFormShowParameter().getStatus())
            || OperationStatus.EDIT.equals(this.getView().getFormShowParameter().getStatus())) {
            // 摘要模板
            String summaryTplNum = (String)this.getModel().getValue(SUMMARYTPLNUM);
            // A blank template number skips only the template name lookup; the admin check, the
            // scene-based visibility, the editable column setting and the multilingual content
            // init below still run.
            if (StringUtils.isNotBlank(summaryTplNum)) {
                // Reads the template's form metadata row by number from the cache, only to show
                // its localized name in the summarytpl field.
                DynamicObject dynamicObject =
                    BusinessDataServiceHelper.loadSingleFromCache(BOSFORMMETA, new QFilter[] {new QFilter(NUMBER, "=", summaryTplNum)});
                String summaryTpl = dynamicObject.getLocaleString("name").getLocaleValue();
                this.getModel().setValue(SUMMARYTPL, summaryTpl);
            }
        }

        // The bill's app decides the permission check: a user without EDIT rights on that app gets
        // the whole view switched to VIEW status and the modify button disabled. An empty app id
        // skips the check.
        Object bill = this.getModel().getValue(BILLTYPE);
        if (bill != null) {
            String bizapp = ((DynamicObject)bill).getDynamicObject("bizappid").getString("id");
            if (WfUtils.isNotEmpty(bizapp) && !AdminLevelControlManager.get(this.getPageCache()).canDoOperationNew(null, bizapp,
                "wf_mbillsummary_cfg", WfAdminJurisdictionalLimitScene.EDIT.getValue())) {
                this.getView().setStatus(OperationStatus.VIEW);
                this.getView().setEnable(false, new String[] {"bar_modify"});
            }
        }

        // The scene is written by propertyChanged when the template changes; here it only restores
        // visibility for data that was already saved.
        String scene = (String)this.getModel().getValue(SCENE);
        // 非移动摘要时，“可扩展区域默认显示几行”属性隐藏
        if (!BillSummaryType.mobileSummary.name().equals(scene)) {
            this.getView().setVisible(Boolean.FALSE, new String[] {FLEXDEFAULTROWS});
        }
        // 单据关联卡片摘要显示新增分录按钮和提示，隐藏配置字段和刷新字段名称按钮
        if(BillSummaryUtil.isBillRelationCardSummary(scene)){
            this.getView().setVisible(Boolean.TRUE, new String[] {BTN_ADDNEWENTRY, PANEL_TIPS});
            this.getView().setVisible(Boolean.FALSE, new String[] {BTN_CONFIGFIELD,BARITEM_REFRESH_FIELDNAME});
        }
        if(BillSummaryUtil.isBillRelationStackedCardSummary(scene)){
            this.getView().setVisible(Boolean.TRUE, new String[] { PANEL_TIPS});
        }

        // When the configuration says the mobile bill summary can't be edited, the grid's editable
        // column gets its "vi" property set to false.
        if (!WfConfigurationUtil.getMBillSummaryIsEdit()){
            EntryGrid entry = ((EntryGrid) this.getControl(ENTRYENTITY));
            entry.setColumnProperty(EDITABLE, "vi", false);
        }
        // Runs last so that the rows just bound get their showcontent and showcontent_mul values
        // filled from each other before display.
        initContentByMulLang();
    }

    @Override
    public void click(EventObject evt) {
        // The control key decides the action; any other clicked key is ignored here.
        String key = ((Control)evt.getSource()).getKey();
        if (SUMMARYTPL.equals(key)) {
            this.selectBillSummaryTpl();
        } else if(SHOWCONTENT.equals(key)) {
            editShowContent(key);
        }
    }

    /**
     * 用此语言的内容初始化，“显示内容”字段值
     */
    private void initContentByMulLang(){
        // For each grid row, one of the two content columns is filled from the other. For example,
        // a row with showcontent "Amount" and an empty showcontent_mul gets "Amount" stored under
        // both the current language's name and "GLang".
        EntryGrid control = this.getControl("entryentity");
        EntryData entryData = control.getEntryData();
        for (DynamicObject dataEntity : entryData.getDataEntitys()) {
            ILocaleString localeString = dataEntity.getLocaleString("showcontent_mul");
            // A null showcontent becomes an empty string, so the new multilingual value never
            // holds null.
            String showContent = (String)Optional.ofNullable(dataEntity.get("showcontent")).orElseGet(()->"");
            if(emptyLocaleString(localeString)){
                LocaleString contentMul = new LocaleString();
                contentMul.put(RequestContext.get().getLang().name(), showContent);
                contentMul.put("GLang", showContent);
                dataEntity.set("showcontent_mul", contentMul);
            }else{
                // A multilingual value that is present wins, and its toString output replaces the
                // plain column.
                dataEntity.set("showcontent",localeString.toString());
            }
        }
        // The values were set on the row entities directly, so the grid is refreshed explicitly.
        this.getView().updateView("entryentity");
    }

    /**
     * Returns true for null, for no entries, or when every entry's value is empty; a single
     * non-empty value among several makes it false.
     */
    private boolean emptyLocaleString(ILocaleString localeString) {
        if(localeString == null || localeString.isEmpty()){
            return true;
        }
        for (String value : localeString.values()) {
            if(StringUtils.isNotEmpty(value)){
                return false;
            }
        }
        return true;
    }

    /**
     * key is "showcontent"; it becomes the close callback's action id, which closedCallBack
     * matches to store the edited content.
     */
    private void editShowContent(String key) {
        Object tpl = this.getModel().getValue(SUMMARYTPLNUM);
        //单据关联卡片摘要(堆叠)    仅支持输入，不支持选择表达式
        if(BillSummaryUtil.isBillRelationStackedCardSummaryForm(tpl)){
            this.getView().showTipNotification(ResManager.loadKDString("当前模板仅支持输入，不支持选择表达式。 ", "WfBillSummaryMobCfg_16",
                    "bos-wf-formplugin", new Object[0]));
            return;
        }
        //关联系统流程审批摘要 单据关联基础卡片摘要   显示内容 编辑/选择
        Map<String, Object> params = new HashMap<>();
        // The bill's number is passed as entityNumber, so this path expects a bill to be selected
        // already.
        DynamicObject dynamicObject = (DynamicObject)this.getModel().getValue(BILLTYPE);
        params.put("entityNumber", dynamicObject.get(NUMBER));
        params.put("FROM", "MSG");
        // The current multilingual content is sent as JSON under "value" only when it is not
        // empty, so the editor opens blank otherwise.
        ILocaleString value =(ILocaleString)this.getModel().getValue(SHOWCONTENT_MUL);
        if(WfUtils.isNotEmpty(value)){
            params.put("value", SerializationUtils.toJsonString(value));
        }

        // Modal editor whose return map carries the result under "customSubject", read in
        // closedCallBack.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCloseCallBack(new CloseCallBack(this, key));
        parameter.setFormId("wf_billsubject_light_mul");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParams(params);
        parameter.setCloseCallBack(new CloseCallBack(this, key));
        parameter.setCaption(ResManager.loadKDString("显示内容 ", "WfBillSummaryMobCfg_11",
            "bos-wf-formplugin", new Object[0]));
        parameter.setHasRight(true);
        // Added after setCustomParams, so it goes into the same params map passed above.
        parameter.getCustomParams().put("isIgnoreLicense", Boolean.TRUE);
        this.getView().showForm(parameter);
    }

    /**
     * Opens the bos_formmeta list in the wf_choosebillsummary form. Its close callback
     * "choosebillsummary" returns a JSONObject with formnumber and formname.
     */
    private void selectBillSummaryTpl() {
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(BOSFORMMETA, false);
        listShowParameter.setCaption(
            ResManager.loadKDString("单据摘要模板列表", "WfBillSummaryMobCfg_2", "bos-wf-formplugin", new Object[0]));
        listShowParameter.setFormId("wf_choosebillsummary");
        listShowParameter.setCloseCallBack(new CloseCallBack(this, "choosebillsummary"));
        ListFilterParameter filterParameter = new ListFilterParameter();
        QFilter qFilter1 = new QFilter(INHERITPATH, "match", MOBILEBILLSUMMARYTPLID); // 移动单据摘要
        QFilter qFilter2 = new QFilter(INHERITPATH, "match", FLOATCHARTBILLSUMMARYTPLID); // 单据摘要浮动图
        QFilter qFilter3 = new QFilter(INHERITPATH, "match", FlOATLAYERSUMMARYTPLID); // 单据摘要浮层
        //单据关联卡片摘要(1M=9GUOBIYOA)  单据关联堆叠卡片摘要(1WU107IES6MG)
        QFilter qFilter4 = new QFilter("id", "=", "1M=9GUOBIYOA");// 单据关联卡片摘要
        QFilter qFilter5 = new QFilter("id", "=", "1WU107IES6MG");// 单据关联堆叠卡片摘要
        // processType comes from the parent view's show parameters, so this form is expected to be
        // opened from a parent that sets it.
        String processType = (String)this.getView().getParentView().getFormShowParameter().getCustomParam("processType");
        // 系统流程审批摘要只选择移动单据摘要
        if (ProcessType.AuditFlow.name().equals(processType)) {
            filterParameter.setFilter(qFilter1);
        } else {
            // Every other process type may choose any template matching one of the three
            // inheritpaths, or either of the two fixed template ids.
            filterParameter.setFilter(qFilter1.or(qFilter2.or(qFilter3)).or(qFilter4).or(qFilter5));
        }
        // 选中当前的摘要模板
        List<String> selectFields = new ArrayList<>();
        // The current template number is passed both as the selected field and as "value", so the
        // list can mark the template already in use.
        selectFields.add((String)this.getModel().getValue(SUMMARYTPLNUM));
        filterParameter.setSelectFields(selectFields);
        listShowParameter.setListFilterParameter(filterParameter);
        // 选中当前的摘要模板
        listShowParameter.setCustomParam("value", this.getModel().getValue(SUMMARYTPLNUM));
        this.getView().showForm(listShowParameter);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        switch (key) {
            case BTN_CONFIGFIELD:
                this.showConfigFieldPage();
                break;
            // Deletes the selected rows together with any rows referencing them as parent (see
            // advConbarItemapDel).
            case "advconbaritemap_del":
                this.advConbarItemapDel();
                break;
            case BARITEM_REFRESH_FIELDNAME:
                updateNames(key);
                break;
            default:
                break;
        }
    }

    /**
     * Needs a bill first. It sends the bill, the scene and the current rows to the field-config
     * form; that form's return list replaces the grid in closedCallBack.
     */
    private void showConfigFieldPage() {
        DynamicObject billType = (DynamicObject)this.getModel().getValue(BILLTYPE);
        if (billType == null) {
            this.getView().showMessage(ResManager.loadKDString("请先选择“单据”。", "WfBillSummaryMobCfg_3", "bos-wf-formplugin", new Object[0]));
            return;
        }

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wf_configfield");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("billtype", billType);
        formShowParameter.setCustomParam("scene", this.getModel().getValue(SCENE));
        // 已配置的字段信息
        List<Map<String, Object>> configFields = this.getConfigFields();
        formShowParameter.setCustomParam("configfields", configFields);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "configfieldcallback"));
        this.getView().showForm(formShowParameter);
    }

    /**
     * 已配置的字段信息
     */
    private List<Map<String, Object>> getConfigFields() {
        // Builds one map per grid row, keyed by column name, so the config form can show which
        // fields are already chosen and with which settings.
        List<Map<String, Object>> configFields = new ArrayList<>();
        DynamicObjectCollection fields = this.getModel().getEntryEntity(ENTRYENTITY);
        for (DynamicObject field : fields) {
            Map<String, Object> map = new HashMap<>();
            map.put(FIELDNAME, field.get(FIELDNAME));
            map.put(FIELDID, field.get(FIELDID));
            map.put(FIELDKEY, field.get(FIELDKEY));
            map.put(FIELDTYPE, field.get(FIELDTYPE));
            map.put(ISHEADFIELD, field.get(ISHEADFIELD));
            map.put(ENTRYLOCATION, field.get(ENTRYLOCATION));
            map.put(ENTRYLOCATIONID, field.get(ENTRYLOCATIONID));
            map.put(ISDEFAULTSHOW, field.get(ISDEFAULTSHOW));
            map.put(FIELDPERCENT, field.get(FIELDPERCENT));
            map.put(FONTCOLOR, field.get(FONTCOLOR));
            map.put(FONTSIZE, field.get(FONTSIZE));
            map.put(EDITABLE, field.get(EDITABLE));
            map.put(SHOWCONTENT, field.get(SHOWCONTENT));
            map.put(SHOWCONTENT_MUL, field.get(SHOWCONTENT_MUL));
            map.put(AGGREGATEFUNCTION, field.get(AGGREGATEFUNCTION));
            configFields.add(map);
        }

        return configFields;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // A null return (the form closed without data) skips every branch, so the grid and fields
        // stay unchanged.
        if (e.getReturnData() != null && "configfieldcallback".equals(e.getActionId())) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> configFields = (List<Map<String, Object>>)e.getReturnData();// 所有已配置的字段信息
            // An empty returned list means every field was removed, so the grid is cleared and
            // nothing is created.
            if (configFields == null || configFields.isEmpty()) {
                this.getModel().deleteEntryData(ENTRYENTITY);
                return;
            }
            this.getModel().deleteEntryData(ENTRYENTITY);// 删除原有的数据
            // Between beginInit and endInit the view is not kept in step with the model, so
            // updateView(ENTRYENTITY) afterwards pushes the new rows to the grid.
            this.getModel().beginInit();
            TableValueSetter setter = new TableValueSetter();
            // Row i of the new grid takes the values of the i-th returned map, so the returned
            // order becomes the display order.
            for (int i = 0; i < configFields.size(); i++) {
                Map<String, Object> field = configFields.get(i);
                setter.set(FIELDKEY, field.get(FIELDKEY), i);
                setter.set(FIELDID, field.get(FIELDID), i);
                setter.set(FIELDNAME, field.get(FIELDNAME), i);
                setter.set(ISHEADFIELD, field.get(ISHEADFIELD), i);
                setter.set(FIELDTYPE, field.get(FIELDTYPE), i);
                setter.set(ENTRYLOCATION, field.get(ENTRYLOCATION), i);
                setter.set(ENTRYLOCATIONID, field.get(ENTRYLOCATIONID), i);
                setter.set(ENTRYLOCATIONNAME, field.get(ENTRYLOCATIONNAME), i);
                setter.set(ISDEFAULTSHOW, field.get(ISDEFAULTSHOW), i);
                setter.set(FIELDPERCENT, field.get(FIELDPERCENT), i);
                setter.set(FONTCOLOR, field.get(FONTCOLOR), i);
                setter.set(FONTSIZE, field.get(FONTSIZE), i);
                setter.set(EDITABLE, field.get(EDITABLE), i);
                setter.set(SHOWCONTENT, field.get(SHOWCONTENT), i);
                // The multilingual content may come back as a JSONObject or another object;
                // toLocalSting turns either into a LocaleString, and null stays null.
                setter.set(SHOWCONTENT_MUL, toLocalSting(field.get(SHOWCONTENT_MUL)), i);
                setter.set(AGGREGATEFUNCTION, field.get(AGGREGATEFUNCTION), i);
                setter.set(REF_PARENT_PROP_FIELD_ID, field.get(REF_PARENT_PROP_FIELD_ID), i);
            }
            AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
            model.batchCreateNewEntryRow(ENTRYENTITY, setter);
            model.endInit();

            this.getView().updateView(ENTRYENTITY);
        } else if (e.getReturnData() != null && "choosebillsummary".equals(e.getActionId())) {
            // Setting SUMMARYTPLNUM fires propertyChanged, which sets the scene, switches
            // visibility and clears the rows.
            JSONObject ret = (JSONObject)e.getReturnData();
            Object formId = ret.get("formnumber");
            this.getModel().setValue(SUMMARYTPL, ret.get("formname"));// 摘要模板
            this.getModel().setValue(SUMMARYTPLNUM, formId);// 摘要模板Id

            //单据关联卡片摘要(1M=9GUOBIYOA)  单据关联堆叠卡片摘要(1WU107IES6MG)
            if(BillSummaryUtil.isBillRelationCardSummaryForm(formId) || BillSummaryUtil.isBillRelationStackedCardSummaryForm(formId)){
                this.getModel().deleteEntryData(ENTRYENTITY);
            }
        } else if(e.getReturnData() != null && "showcontent".equals(e.getActionId())) {
            //单据关联基础卡片摘要  显示内容编辑
            Map<String, Object> ret = (Map) e.getReturnData();
            // Both columns are set. Setting SHOWCONTENT also fires propertyChanged, which writes
            // the same text into showcontent_mul for the current language.
            ILocaleString customSubject = (ILocaleString) ret.get("customSubject");
            this.getModel().setValue(SHOWCONTENT_MUL, customSubject);
            this.getModel().setValue(SHOWCONTENT, customSubject.toString());
        } else if(e.getReturnData() != null && BARITEM_REFRESH_FIELDNAME.equals(e.getActionId())) {
            // The language picker returns the chosen languages as one comma-separated string,
            // handed on to the name refresh.
            Map<String, Object> ret = (Map) e.getReturnData();
            String selectedLangs = (String) ret.get(SELECTED_LANGUAGES);
            doRefreshFieldName(selectedLangs);

        }

    }

    /**
     * Converts config-form data to a LocaleString. A JSONObject such as {"GLang":"A"} becomes a
     * map and goes through LocaleString.fromMap; any other value, such as the number 5, becomes
     * new LocaleString("5").
     */
    public ILocaleString toLocalSting(Object o){
        if(o == null){
            return null;
        }
        if(o instanceof JSONObject){
            JSONObject json = (JSONObject)o;
            Map map = json.toJavaObject(Map.class);
            return LocaleString.fromMap(map);
        }else{
            return new LocaleString(o+"");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The changed property's name selects which of the three dependent updates runs.
        String fieldId = e.getProperty().getName();
        // 单据
        if (BILLTYPE.equals(fieldId)) {
            // Configured field keys belong to the old bill, so the rows are dropped before the
            // bill's app id is copied into "bizapp".
            this.resetConfigFields();// 重置已配置字段
            Object bill = e.getChangeSet()[0].getNewValue();
            if (bill instanceof DynamicObject) {
                this.getModel().setValue("bizapp", ((DynamicObject)bill).get("bizappid.id"));
            }
        }
        // 模板
        else if (SUMMARYTPLNUM.equals(fieldId)) {
            // Only the inheritpath column of the template's metadata row is loaded; it decides the
            // scene.
            String summaryTplNum = (String)this.getModel().getValue(SUMMARYTPLNUM);
            QFilter qFilter = new QFilter(NUMBER, "=", summaryTplNum);
            DynamicObject billInfo =
                BusinessDataServiceHelper.loadSingle(BOSFORMMETA, INHERITPATH, new QFilter[] {qFilter});
            String inheritPath = billInfo.getString(INHERITPATH);
            // 移动端底模
            if (inheritPath != null && inheritPath.contains(MOBILEBILLSUMMARYTPLID)) {
                this.getModel().setValue(SCENE, BillSummaryType.mobileSummary.name());
                // 移动摘要隐藏新增分录按钮、提示文字
                this.getView().setVisible(Boolean.FALSE, new String[] {BTN_ADDNEWENTRY, PANEL_TIPS});
                // 显示可扩展区域默认显示几行
                this.getView().setVisible(Boolean.TRUE, new String[] {FLEXDEFAULTROWS, BTN_CONFIGFIELD,BARITEM_REFRESH_FIELDNAME});
            }
            // 单据摘要浮动图底模、单据摘要浮层底模
            else if (inheritPath != null && inheritPath.contains(FLOATCHARTBILLSUMMARYTPLID)) {
                this.getModel().setValue(SCENE, BillSummaryType.flowchartSummary.name());
                // 图摘要隐藏新增分录按钮、可扩展区域默认显示几行
                this.getView().setVisible(Boolean.FALSE, new String[] {FLEXDEFAULTROWS, BTN_ADDNEWENTRY, PANEL_TIPS});
                this.getView().setVisible(Boolean.TRUE, new String[] {BTN_CONFIGFIELD,BARITEM_REFRESH_FIELDNAME});
            } else if (inheritPath != null && inheritPath.contains(FlOATLAYERSUMMARYTPLID)) {
                this.getModel().setValue(SCENE, BillSummaryType.floatlayerSummary.name());
                // 图摘要隐藏新增分录按钮、可扩展区域默认显示几行
                this.getView().setVisible(Boolean.FALSE, new String[] {FLEXDEFAULTROWS, BTN_ADDNEWENTRY, PANEL_TIPS});
                this.getView().setVisible(Boolean.TRUE, new String[] {BTN_CONFIGFIELD,BARITEM_REFRESH_FIELDNAME});
            }else if(BillSummaryUtil.isBillRelationCardSummary(billInfo)){
                this.getModel().setValue(SCENE, BillSummaryType.billRelationCardSummary.name());
                this.getView().setVisible(Boolean.FALSE, new String[] {FLEXDEFAULTROWS, BTN_CONFIGFIELD,BARITEM_REFRESH_FIELDNAME});
                this.getView().setVisible(Boolean.TRUE, new String[] {BTN_ADDNEWENTRY, PANEL_TIPS});
            }else if(BillSummaryUtil.isBillRelationStackedCardSummary(billInfo)){
                this.getModel().setValue(SCENE, BillSummaryType.billRelationStackedCardSummary.name());
                this.getView().setVisible(Boolean.FALSE, new String[] {FLEXDEFAULTROWS, BTN_ADDNEWENTRY});
                this.getView().setVisible(Boolean.TRUE, new String[] {BTN_CONFIGFIELD,BARITEM_REFRESH_FIELDNAME, PANEL_TIPS});
            }
            // Every template change clears the rows, since the allowed fields and settings depend
            // on the scene.
            this.resetConfigFields();
        } else if(SHOWCONTENT.equals(fieldId)){
            //单据关联基础卡片摘要
            //修改“显示内容”内容后，自动更新当前语言对应的“显示内容(多语)”字段，单据标题只对所选语言生效。
            Object newValue = e.getChangeSet()[0].getNewValue();
            ILocaleString contentMul = (ILocaleString)this.getModel().getValue(SHOWCONTENT_MUL);
            contentMul.put(RequestContext.get().getLang().name(),newValue+"");
            //若“字段信息”存在默认中文取gb语言，则对gb语言的字段也生效。
            if(contentMul.containsKey("GLang")){
                contentMul.put("GLang",newValue+"");
            }
        }

    }

    /** 重置配置字段信息：删除已配置字段 */
    private void resetConfigFields() {
        // 已选择字段
        this.getModel().deleteEntryData(ENTRYENTITY);
    }

    /**
     * On Save, validation errors cancel the save and are shown. Otherwise the app permission is
     * checked and the name's missing languages are filled. The showcontent fill-in below also runs
     * after validation errors, but not after the permission failure's return.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // 存在校验规则进行阻断操作
        if (args.getSource() instanceof Save) {
            // 校验配置规则
            List<String> resultList = validateRules();
            if (CollectionUtils.isNotEmpty(resultList)) {
                args.setCancel(true);
                this.showOperationResult(resultList);
            } else {
                // Same permission rule as afterBindData, but enforced here by cancelling the save
                // rather than by switching to view status.
                DynamicObject bizApp = ((DynamicObject)this.getModel().getValue(BILLTYPE)).getDynamicObject("bizappid");
                if (bizApp != null && !AdminLevelControlManager.get(this.getPageCache()).canDoOperationNew(null,
                    bizApp.getString("id"), "wf_mbillsummary_cfg", WfAdminJurisdictionalLimitScene.EDIT.getValue())) {
                    args.setCancel(true);
                    this.getView().showErrorNotification(WFMultiLangConstants.getNotAdminAppForOperation());
                    return;
                }
                // 名称为多语文本，未填写的语言取当前语言下的名称。
                OrmLocaleValue name = (OrmLocaleValue)this.getModel().getValue("name");
                ILocaleString content = new LocaleString();
                for (Lang lang : WfUtils.getSupportLangs()) {
                    if (WfUtils.isEmpty(name.get(lang.name()))) {
                        content.put(lang.name(), name.getLocaleValue());
                    } else {
                        content.put(lang.name(), name.get(lang.name()));
                    }
                }
                // The name is replaced by a new value holding exactly the supported languages.
                this.getModel().setValue("name", content);
            }

            // Rows whose plain showcontent is empty take the text of their multilingual value, so
            // the plain column is filled when saved.
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRYENTITY);
            for (DynamicObject item : entryEntity) {
                if (StringUtils.isEmpty(item.getString(SHOWCONTENT))) {
                    ILocaleString localeString = item.getLocaleString(SHOWCONTENT_MUL);
                    item.set(SHOWCONTENT,localeString.toString());
                }
            }
        } else if (args.getSource() instanceof NewEntry) {
            if (this.getModel().getValue(BILLTYPE) == null) {
                args.setCancel(true);
                this.getView()
                    .showMessage(ResManager.loadKDString("请先选择“单据”。", "WfBillSummaryMobCfg_3", "bos-wf-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Only the mobile summary scene needs runtime metadata rebuilt; other scenes return at
        // once, since the save has already stored their configuration.
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String scene = (String)this.getModel().getValue(SCENE);
        // 非移动单据摘要，不需进行执行运行时元数据重建，只进行单据摘要配置的保存
        if (!BillSummaryType.mobileSummary.name().equals(scene)) {
            return;
        }
        if ("save".equals(operate.getType())) {
            // The rebuild runs only for the "save" operation type and only when it succeeded,
            // using the form's whole data entity.
            if (args.getOperationResult().isSuccess()) {// 保存成功后才同步。
                DynamicObject billSummaryConfigObjects = this.getModel().getDataEntity();
                IWorkflowService wfService = ServiceFactory.getService(IWorkflowService.class);
                wfService.rebuildBillSummaryConfigRuntimeMeta(billSummaryConfigObjects);// （实体、表单、分录实体）
            }
        }
    }

    /**
     * Collects every failed rule as a message rather than stopping at the first one; an empty list
     * means the save may go on.
     */
    private List<String> validateRules() {
        // 规则一、开发平台或单据摘要列表存在编码重复
        List<String> errList = Lists.newArrayList();
        String number = (String)this.getModel().getValue(NUMBER);
        // A true result from MetadataDao.checkNumber is reported as a duplicate number.
        if (MetadataDao.checkNumber(number)) {
            errList.add(ResManager.loadKDString("开发平台或单据摘要列表存在编码重复。", "WfBillSummaryMobCfg_4", "bos-wf-formplugin",
                new Object[0]));
        }
        if (WfUtils.isNotEmpty(number) && number.endsWith("_mob")) {
            errList.add(ResManager.loadKDString("“编码”不能以“_mob”结尾。", "WfBillSummaryMobCfg_17", "bos-wf-formplugin", new Object[0]));
        }

        String scene = (String)this.getModel().getValue(SCENE);
        // 单据基本信息
        List<String> fieldKeys = new ArrayList<>();
        // Reads the full data entity, including its entry collection, for the row checks.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection configFields = dataEntity.getDynamicObjectCollection(ENTRYENTITY);
        if (configFields == null || configFields.isEmpty()) {
            errList.add(ResManager.loadKDString("请按要求填写“字段信息”。", "WfBillSummaryMobCfg_5", "bos-wf-formplugin",
                new Object[0]));
        } else {
            // The first pass collects all field keys for the reference checks and counts head
            // fields and fields per entry. For example, entry rows A, A, B give {A:2, B:1}. In the
            // float layer scene, each entry row adds its own error instead of being counted.
            int headField = 0;// 单据头字段计数
            Map<String, Integer> entryColumn = new HashMap<>();// 分录配置字段计数，单个分录最多配置30个字段。
            for (DynamicObject dynamicObject : configFields) {
                fieldKeys.add(dynamicObject.getString(FIELDKEY));
                if (dynamicObject.getBoolean(ISHEADFIELD)) {
                    headField++;
                } else if (BillSummaryType.floatlayerSummary.name().equals(scene)) {
                    errList.add(ResManager.loadKDString("浮动层单据摘要不能选分录字段。", "WfBillSummaryMobCfg_15", "bos-wf-formplugin",
                            new Object[0]));
                } else {
                    // 分录名称计数
                    String entryKey = dynamicObject.getString(ENTRYLOCATION);
                    Integer integer = entryColumn.get(entryKey);
                    if (integer != null) {
                        integer++;
                        entryColumn.put(entryKey, integer);
                    } else {
                        entryColumn.put(entryKey, 1);
                    }
                }
            }

            // Resolves the bill's entity number to its runtime metadata and indexes its items by
            // key, so each row's field can be looked up.
            String entityNum = (String)this.getModel().getValue("billtype_Id");
            MetadataReader reader = new MetadataReader();
            String entityId = reader.loadIdByNumber(entityNum, MetaCategory.Entity);
            EntityMetadata entityMetadata = (EntityMetadata)MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);
            List<EntityItem<?>> items = entityMetadata.getItems();
            // 缓存实体属性key -> EntityItem
            Map<String, EntityItem<?>> mapItems = new HashMap<>(items.size());
            for (EntityItem<?> item : items) {
                mapItems.put(item.getKey(), item);
            }

            // The second pass checks each row's formatting, then the scene-specific rules.
            for (DynamicObject dynamicObject : configFields) {
                // 字段占比
                String fieldName = dynamicObject.getString(FIELDNAME);
                String fieldPercent = dynamicObject.getString(FIELDPERCENT);
                if (StringUtils.isNotBlank(fieldPercent)) {
                    // "120px" and "30%" pass. "100%" fails because only two digits are allowed
                    // before "%", and "1234px" fails because only three are allowed before "px".
                    boolean percentIsMatch = Pattern.matches("^[0-9]{1,3}px$", fieldPercent);
                    if (!percentIsMatch) {
                        percentIsMatch = Pattern.matches("^[0-9]{1,2}%$", fieldPercent);
                        if (!percentIsMatch) {
                            errList
                                .add(String
                                    .format(
                                        ResManager.loadKDString(
                                            "字段“%1$s”的“字段占比”只能是整数，例如30%2$s或30px。", "WfBillSummaryMobCfg_7",
                                            "bos-wf-formplugin", new Object[0]),
                                        fieldName, '%'));
                        }
                    }
                }
                // 字体颜色
                String fontColor = dynamicObject.getString(FONTCOLOR);
                // Only the leading "#" is checked: "#ffffff" passes, "ffffff" fails, and the
                // length is not checked.
                if (StringUtils.isNotBlank(fontColor) && !fontColor.startsWith("#")) {
                    errList.add(String.format(ResManager.loadKDString("字段“%s”的颜色必须以“#”开头，比如“#ffffff”。",
                        "WfBillSummaryMobCfg_8", "bos-wf-formplugin", new Object[0]), fieldName));
                }
                // 字体大小
                String fontSize = dynamicObject.getString(FONTSIZE);
                if (StringUtils.isNotBlank(fontSize)) {
                    // Integer.parseInt throws NumberFormatException on non-integer text such as
                    // "12.5"; nothing here catches it.
                    int parseInt = Integer.parseInt(fontSize);
                    // Values from 0 to 30 pass; -1 and 31 each add one message.
                    if (parseInt < 0) {
                        errList.add(String.format(
                            ResManager.loadKDString("字段 %s 字体大小必须正数，比如12。", "WfBillSummaryMobCfg_9",
                                "bos-wf-formplugin", new Object[0]),
                            fieldName));
                    }
                    if (parseInt > 30) {
                        errList.add(String.format(
                            ResManager.loadKDString("字段“%s”的字号最大可设置为30。", "WfBillSummaryMobCfg_10",
                                "bos-wf-formplugin", new Object[0]),
                            fieldName));
                    }
                }

                // Mobile only: if the row's field refers to another field by id, that field's key
                // must also be among the configured keys.
                if (BillSummaryType.mobileSummary.name().equals(scene)) {
                    // 引用父属性字段也必须一起使用。
                    String fieldKey = dynamicObject.getString(FIELDKEY);
                    EntityItem<?> entityItem = mapItems.get(fieldKey);
                    String refBaseFieldId = WFBillSummaryUtil.getRefPropFieldId(entityItem);
                    if (WfUtils.isNotEmpty(refBaseFieldId)) {
                        Field<?> fieldById = entityMetadata.getFieldById(refBaseFieldId);
                        if (null != fieldById && !fieldKeys.contains(fieldById.getKey())) {
                            errList.add(String.format(
                                ResManager.loadKDString("“%1$s”关联的字段“%2$s”需要一起使用。", "WfBillSummaryMobCfg_12",
                                    "bos-wf-formplugin", new Object[0]),
                                fieldName, fieldById.getName()));
                        }
                    }

                    // Mobile only: for an editable required field whose required condition has a
                    // RuleCondition, every variable in that condition must be configured too. For
                    // example, a condition using keys a and b with only a configured adds one
                    // message for b. The message is the unsupported-type text when b is one of the
                    // listed field types (large text only in "largeText" editing mode), and the
                    // not-configured text otherwise.
                    if (dynamicObject.getBoolean(EDITABLE) && entityItem instanceof Field) {
                        // 可编辑的必录字段，其必录条件引用的字段也必须一起配置。
                        Field field = ((Field)entityItem);
                        if (field.isMustInput()) {
                            Map<String, Object> mustInputConditionObj = field.getMustInputCondition();
                            if (WfUtils.isNotEmptyForMap(mustInputConditionObj)
                                    && Objects.nonNull(mustInputConditionObj.get("RuleCondition"))) {
                                String[] vars = FormulaEngine.extractVariables(String.valueOf(mustInputConditionObj.get("RuleCondition")));
                                for (String curField : vars) {
                                    if (fieldKeys.contains(curField)) {
                                        continue;
                                    }
                                    EntityItem<?> entryItemField = mapItems.get(curField);
                                    if (entryItemField instanceof Field
                                            && (entryItemField instanceof RefBillField
                                            || entryItemField instanceof UserAvatarField
                                            || entryItemField instanceof BillTypeField
                                            || entryItemField instanceof FlexField
                                            || entryItemField instanceof GeoPointField
                                            || (entryItemField instanceof LargeTextField
                                                    && "largeText".equals(((LargeTextField)entryItemField).getEditingMode()))
                                    )) {
                                        errList.add(String.format(
                                                ResManager.loadKDString("请检查“%1$s”的必录条件是否引用了移动单据摘要不支持配置的字段。", "WfBillSummaryMobCfg_18",
                                                        "bos-wf-formplugin", new Object[0]),
                                                field.getName(), curField));
                                    } else {
                                        errList.add(String.format(
                                                ResManager.loadKDString("请检查是否未配置“%1$s”必录条件引用的字段。", "WfBillSummaryMobCfg_19",
                                                        "bos-wf-formplugin", new Object[0]),
                                                field.getName()));
                                    }
                                }
                            }
                        }
                    }

                } else if (BillSummaryType.flowchartSummary.name().equals(scene)) {
                    // 单据头字段不能超40个。
                    if (headField >= 40) {
                        errList.add(ResManager.loadKDString("单据头字段不能超过40个。", "WfBillSummaryMobCfg_13", "bos-wf-formplugin",
                            new Object[0]));
                    }
                    // 分录字段不能超30个。
                    for (Map.Entry<String, Integer> entry : entryColumn.entrySet()) {
                        if (entry.getValue() > 30) {
                            errList.add(String.format(ResManager.loadKDString("分录(%s)字段不能超过30个。",
                                "WfBillSummaryMobCfg_14", "bos-wf-formplugin", new Object[0]), entry.getKey()));
                        }
                    }
                }

            }
        }
        return errList;
    }

    /**
     * A single error goes to an error notification. Two or more are listed in a modal
     * bos_operationresult form as a JSON array, with title and hint texts.
     */
    private void showOperationResult(List<String> errList) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_operationresult");
        // A random page id makes each call open its own result page.
        parameter.setPageId(UUID.randomUUID().toString());
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(false);
        // 存放错误消息
        JSONArray jsonArray = new JSONArray();
        int errorSize = 0;
        Map<String, Object> customParams = new HashMap<>(8);
        for (String errMsg : errList) {
            jsonArray.add(errMsg);
            errorSize++;
        }
        if (errorSize == 1) {
            this.getView().showErrorNotification(jsonArray.get(0).toString());
            return;
        }
        // 前端显示异常信息
        customParams.put("title",
            ResManager.loadKDString("保存失败", "WfBillSummaryMobCfg_20", "bos-wf-formplugin", new Object[0]));
        customParams.put("errorMsg", jsonArray);
        customParams.put("message", ResManager.loadKDString("请根据校验结果调整配置后重新保存。", "WfBillSummaryMobCfg_21", "bos-wf-formplugin", new Object[0]));
        customParams.put("hasMore", false);
        parameter.setCustomParams(customParams);
        this.getView().showForm(parameter);
    }

    /**
     * Deletes the selected grid rows. When a selected row's field can be referenced and has no
     * parent of its own, other rows whose parent field id matches it are deleted as well. No
     * selection, or an empty grid, shows the "no row selected" tip.
     */
    private void advConbarItemapDel() {
        AbstractGrid grid = (AbstractGrid)this.getView().getControl(ENTRYENTITY);
        int[] rows = grid.getEntryState().getSelectedRows();

        DynamicObjectCollection fields = this.getModel().getEntryEntity(ENTRYENTITY);
        if (rows == null || rows.length == 0 || null == fields || fields.isEmpty()) {
            StandardTips.view(this.getView()).notSelectRow();
            return;
        }

        // 单据关联堆叠卡片摘要不做删除联动，直接删除所选行
        boolean isStackedCardTpl = BillSummaryUtil.isBillRelationStackedCardSummary(String.valueOf(this.getModel().getValue(SCENE)));

        // 引用父属性字段联动删除
        Set<Integer> rowsForRefChildPropFieldSet = new HashSet<>(rows.length);// 要删除的行
        StringBuilder refParentPropFieldIdsSb = new StringBuilder();// 引用父属性字段ids
        Object refParentPropFieldIdsObj = null;
        Object fieldType = null;
        for (int row : rows) {
            // A negative index ends the scan, so selected rows listed after it are not examined
            // for dependants.
            if (row < 0) {
                break;
            }
            if (isStackedCardTpl) {
                continue;
            }

            rowsForRefChildPropFieldSet.add(row);
            fieldType = this.getModel().getValue(FIELDTYPE, row);
            // 只有基础资料、币别、类型、单选、计量单位字段可以被引用
            if ("BasedataField".equals(fieldType) || "CurrencyField".equals(fieldType)
                || "ItemClassTypeField".equals(fieldType) || "RadioGroupField".equals(fieldType)
                || "UnitField".equals(fieldType)) {
                // Only rows without a parent reference of their own contribute their field id,
                // each followed by a comma.
                refParentPropFieldIdsObj = this.getModel().getValue(REF_PARENT_PROP_FIELD_ID, row);
                if (!WfUtils.isNotEmptyString(refParentPropFieldIdsObj)) {
                    refParentPropFieldIdsSb.append(this.getModel().getValue(FIELDID, row)).append((","));
                }
            }
        }
        // No selected row can have dependants, so exactly the selected rows are deleted.
        if (0 == refParentPropFieldIdsSb.length()) {
            this.getModel().deleteEntryRows(ENTRYENTITY, rows);
            return;
        }

        String refParentPropFieldIdsStr = refParentPropFieldIdsSb.toString();
        int fieldsSize = fields.size();
        DynamicObject refChildPropFieldDynObj = null;
        Object refParentPropFieldIdObj = null;
        // For example, if the selected row 0 is a BasedataField with fieldid F1 and row 3 has
        // refparentpropfieldid F1, then row 3 joins row 0 and both are deleted.
        for (int row = 0; row < fieldsSize; row++) {
            if (rowsForRefChildPropFieldSet.contains(row)) {
                continue;
            }
            refChildPropFieldDynObj = fields.get(row);
            if (null == refChildPropFieldDynObj) {
                continue;
            }
            refParentPropFieldIdObj = refChildPropFieldDynObj.getString(REF_PARENT_PROP_FIELD_ID);
            if (WfUtils.isEmptyString(refParentPropFieldIdObj)) {
                continue;
            }
            if (refParentPropFieldIdsStr.contains(refParentPropFieldIdObj.toString())) {
                rowsForRefChildPropFieldSet.add(row);
            }
        }
        if (rowsForRefChildPropFieldSet.isEmpty()) {
            return;
        }

        // The set is copied to an array, so the delete order follows the set's iteration order,
        // not the order of selection.
        rows = new int[rowsForRefChildPropFieldSet.size()];
        int index = 0;
        for (Object rowObj : rowsForRefChildPropFieldSet) {
            rows[index] = (int)rowObj;
            index++;
        }
        this.getModel().deleteEntryRows(ENTRYENTITY, rows);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        IDataEntityProperty property = beforeF7SelectEvent.getProperty();
        if (BILLTYPE.equals(property.getName())) {
            Set<String> apps = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalAppOfCurrentUser();
            if(WfUtils.isNotEmptyForCollection(apps)) {//存在业务应用管理员
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("bizappid.id", "in", apps));
            }
        }
    }

    /**
     * For each row whose field key is found in the bill's runtime metadata, the chosen languages
     * of the field name are replaced with the metadata's name. Entry fields also get their entry
     * name replaced.
     */
    private void doRefreshFieldName(String selectedLanguages) {
        // 单据基本信息
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRYENTITY);
        if(entryEntity.isEmpty()) {
            return;
        }
        // 按单据刷新
        DynamicObject billType = (DynamicObject)this.getModel().getValue(BILLTYPE);
        if (billType == null) {
            this.getView().showMessage(ResManager.loadKDString("请先选择“单据”。", "WfBillSummaryMobCfg_3", "bos-wf-formplugin", new Object[0]));
            return;
        }

        // 刷新后的merged本地化字符串
        LocaleString mergedFieldName;
        LocaleString mergedEntryName;
        // 获取元数据中的文本
        String entityNumber = billType.getString("number");
        // The bill number is resolved to its entity id, then to its runtime metadata, which holds
        // the current field and entry names.
        String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity);
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(entityId, MetaCategory.Entity);

        // 开始初始化的状态，使ui和model不同步
        this.getModel().beginInit();

        for (DynamicObject item : entryEntity) {
            // 先按fieldkey找
            String fieldKey = item.getString("fieldkey");
            // Rows with a blank key, or with a key no longer in the metadata, keep their names
            // unchanged.
            if(StringUtils.isBlank(fieldKey)) { continue; }
            Field<?> fieldKeyFld = entityMetadata.getFieldByKey(fieldKey);
            if(fieldKeyFld == null) { continue; }

            OrmLocaleValue value = (OrmLocaleValue)item.get(FIELDNAME);
            // The stored multilingual name is turned into a LocaleString so it can be merged entry
            // by entry.
            LocaleString lsValue = LocaleString.fromMap(value);

            // 用元数据中所选语言的字段名覆盖表格中的字段名
            mergedFieldName = this.mergeLocaleString(selectedLanguages, lsValue, fieldKeyFld.getName());
            item.set(FIELDNAME, mergedFieldName);

            // 如果是分录字段，同样合并分录名称
            if(!item.getBoolean("isheadfield") && StringUtils.isNotBlank(fieldKeyFld.getParentId())){
                EntryEntity entity = entityMetadata.getEntryById(fieldKeyFld.getParentId());
                OrmLocaleValue valueEntry = (OrmLocaleValue)item.get(ENTRYLOCATIONNAME);
                LocaleString lsValueEntry = LocaleString.fromMap(valueEntry);
                mergedEntryName = this.mergeLocaleString(selectedLanguages, lsValueEntry, entity.getName());
                item.set(ENTRYLOCATIONNAME,mergedEntryName);
            }

        }

        // 初始化结束后进行同步
        this.getModel().endInit();

        // The changes exist only in the model until saved, so the message asks the user to save.
        this.getView().showSuccessNotification(ResManager.loadKDString("已获取所选语言的“字段名称”、“分录名称”，请保存。", "WfBillSummaryCfg_Lang_2", "bos-wf-formplugin", new Object[0]));
        this.getView().updateView(ENTRYENTITY);

    }

    /**
     * 合并表格中现有的多语文本与元数据中所选语言的多语文本
     * @param selectedLanguages 所选语言，逗号分隔
     * @param current 表格中现有的多语文本
     * @param formMeta 元数据中的多语文本
     * @return 合并后的多语文本，任一入参为空时返回null
     */
    private LocaleString mergeLocaleString(String selectedLanguages,
                                           LocaleString current, LocaleString formMeta) {
        if(current == null || formMeta == null){
            return null;
        }

        if(current == null && formMeta != null){
            return formMeta;
        }
        if(current != null && formMeta == null){
            return current;
        }

        // Starts from every current language value, then overwrites only the selected languages
        // whose metadata text is not blank. For example, current {L1:"Qty", L2:"Qty"}, metadata
        // {L1:"Quantity", L2:"Menge"} and selection "L2" give {L1:"Qty", L2:"Menge"}.
        LocaleString result = new LocaleString();
        // 所选语言列表
        List<String> selLangs = Arrays.asList(selectedLanguages.split(","));
        // 先在所有结果里添加当前表格所有多语文本
        for (Map.Entry<String, String> currentEntry : current.entrySet()) {
            String key = currentEntry.getKey();
            String value = currentEntry.getValue();
            result.setItem(key, value);
        }
        // 在所有元数据多语文本里取出所选语言子集放入结果里
        for (String selLang : selLangs) {
            String selLangValue = formMeta.get(selLang);
            if(StringUtils.isNotBlank(selLangValue)){
                result.setItem(selLang,selLangValue);
            }
        }
        return result;
    }

    /**
     * Opens the language picker. The bar item key is the callback id, which closedCallBack matches
     * in order to run doRefreshFieldName with the chosen languages.
     */
    private void updateNames(String key){
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId(WF_BILLSUMMARY_LANG);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, key));
        this.getView().showForm(formShowParameter);
    }

}
