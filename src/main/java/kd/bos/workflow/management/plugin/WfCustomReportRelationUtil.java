/*
 * Static helpers that open workflow forms from a form view. They open a custom report relation
 * list or detail tab, keyed by id so that a second request for the same id brings back the tab
 * already open. They also build base data list pickers and open a modal dimension filter dialog
 * whose result comes back through a close callback. openCustomReport routes on the pageType
 * parameter to one of two tab openers. Each opener shows its form in the tab control view and
 * returns the new page id, which is stored against the id in the page cache as JSON.
 */
package kd.bos.workflow.management.plugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.design.plugin.WorkflowModelManagePlugin;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cmd.task.BasedataFormListType;
import kd.bos.workflow.management.plugin.basedatafiltertools.FilterDimemsionParam;

/**
 * Custom report relation utility class
 */
public class WfCustomReportRelationUtil {
    /**
     * Shared logger; in the shown code only failed opens in openCustomReport write to it, as
     * warnings.
     */
    protected static Log logger = LogFactory.getLog(WorkflowModelManagePlugin.class);
    private static final String CAPTION = "caption";
    /**
     * Default close callback tag used by the two-argument openWindow, so the calling plugin
     * receives the filter dialog's close event under this key.
     */
    protected static final String REFERFILTER = "referfilter";

 
	/**
	 * Private constructor: the class only holds static methods.
	 */
	private WfCustomReportRelationUtil() {
         
    }

    /**
     * Open the current business data relationship, or activate it if it is already open
     * @param params
     * @param view
     * @param pageCache 
     */
    @SuppressWarnings("unchecked")
	public static void openCustomReport(Map<String, Object> params, IFormView view, IPageCache pageCache) {
        // params must carry id as a Long and may carry ids, a JSON object that maps each id's
        // string form to the page id of its open tab.
        Long id = (Long) params.get("id");
        String ids =  (String)params.get("ids");
         
        // With no ids an empty map is used, so the first request always opens a new page.
        Map<String, String> idsMap = ids!=null?SerializationUtils.fromJsonString(ids, Map.class):new HashMap<>();
        String idStr = String.valueOf(id);

        String pageId = null;
        IFormView openedView = null;
		// Example: id 1001 with ids mapping 1001 to p1 activates page p1 if the view still finds
		// it; if getView returns null, a new page is opened and its id is stored under 1001.
		if ((pageId = idsMap.get(idStr)) != null
		    && (openedView = view.getView(pageId)) != null) {
		    openedView.activate();
            // The activated view is sent through this view's form action so the change reaches the
            // client in this request.
            view.sendFormAction(openedView);
            return;
        }
        try {
			pageId = openWindow(params, view);
			// A blank page id, which comes from an unrecognised pageType, leaves the map
			// unchanged, but the map is still written back.
			if (StringUtils.isNotBlank(pageId)) {
				idsMap.put(idStr, pageId);
			}
            // The map is saved under customreport_ids in the page cache as JSON, in the same form
            // that ids is parsed from.
            pageCache.put("customreport_ids", SerializationUtils.toJsonString(idsMap));
        }
        catch (Exception e) {
        	// Any failure while opening is shown as an error notification with the exception
        	// message and logged with its stack trace; the cache is then not updated.
        	view.showErrorNotification(String.format(
        	    ResManager.loadKDString("打开失败。原因：%s。", "WfCustomReportRelationUtil_0", "bos-wf-formplugin", new Object[0]),
        	    e.getMessage()));
            logger.warn(WfUtils.getExceptionStacktrace(e));
        }
    }

    /**
     * Dispatches on pageType: pageType_List opens the relation list, pageTypeInfo opens a relation
     * detail page, and any other value returns null.
     */
    private static String openWindow(Map<String, Object> params, IFormView view) {
        String pageType = (String) params.get("pageType");
        String pageId = null;
		switch (pageType) {
            case "pageType_List":
                pageId = openRelationListInfoWindow(params, view);
                break;
            case "pageTypeInfo":
                pageId = openRelationInfoWindow(params, view);
                break;

            default:
                break;
        }
		return pageId;
    }
    /**
    * Open the custom report relation list
    * @param params
    * @param view
    */
	private static String openRelationListInfoWindow(Map<String, Object> params, IFormView view) {
        // name becomes the tab caption; cooperanumber and cooperaid are passed through unchanged
        // as custom parameters of the list.
        String cooperationName = (String) params.get("name");
        String cooperaNumber = (String) params.get("cooperanumber");
        Object coopId = params.get("cooperaid");

        // The list is shown from the tab control view as a new tab in its _submaintab_ target, and
        // that view's actions are then sent with this request.
        IFormView tabView = DesignerModelUtil.getTabControlView(view);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("wf_customreportrelation");
        parameter.setFormId("bos_templatetreelist");
        parameter.getOpenStyle().setTargetKey("_submaintab_");
        parameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        parameter.setCaption(cooperationName);
        parameter.setCustomParam("cooperanumber", cooperaNumber);
        parameter.setCustomParam("cooperaid", coopId);
        tabView.showForm(parameter);
        view.sendFormAction(tabView);
		// The page id is read after showForm, so it belongs to the tab just opened, and the caller
		// caches it.
		return parameter.getPageId();
    }

    /**
    * Open the custom report relation detail page
    * @param params
    * @param view
    */
	private static String openRelationInfoWindow(Map<String, Object> params, IFormView view) {
        // Shows the wf_customreportrelation form for one id in a main new tab with a fixed
        // localized caption.
        IFormView tabView = DesignerModelUtil.getTabControlView(view);
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("wf_customreportrelation");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCaption(
            ResManager.loadKDString("自定义汇报关系", "WfCustomReportRelationUtil_1", "bos-wf-formplugin", new Object[0]));
        parameter.setCustomParam("id", params.get("id"));
		tabView.showForm(parameter);
        view.sendFormAction(tabView);
		return parameter.getPageId();
    }

    /**
     * Prefix the number of the custom report with its random number
     * @param customreport
     */
    public static void addNumberPrefix(DynamicObject customreport) {
        // Overwrites number on the object, e.g. randomnumber R7 and number 001 give R7_001.
        String coopRandomNumber = customreport.getString("randomnumber");
        String number = customreport.getString("number");
        customreport.set("number", addNumberPrefix(coopRandomNumber, number));
    }

    /**
     * Join prefix and suffix with an underscore
     * @param prefix
     * @param suffix
     * @return
     */
    public static String addNumberPrefix(String prefix, String suffix) {
        return String.format("%s_%s", prefix, suffix);
    }

    /**
     * Create generic list type
     * @param formId
     * @param isMultiSelect
     * @return
     */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style) {
        // Defaults to lookup mode, which is the modal F7 picker branch.
        return createShowListForm(formId, isMultiSelect, f7Style, true);
    }
    
    /**
     * Lookup mode opens a fixed 960 by 580 pixel modal whose F7 list form is chosen from f7Style.
     * Otherwise the entity's configured list form opens in a main new tab and f7Style is not used.
     * Both modes hide the title and set hasRight.
     */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style, boolean isLookUP) {
        ListShowParameter para = new ListShowParameter();
        para.setLookUp(isLookUP);
        para.setBillFormId(formId);
        if (isLookUP) {
            para.getOpenStyle().setShowType(ShowType.Modal);
            // fixed dialog size
            StyleCss formConfig = new StyleCss();
            formConfig.setWidth("960px");
            formConfig.setHeight("580px");
            para.getOpenStyle().setInlineStyleCss(formConfig);
            para.setFormId(getListFormId(formId, f7Style));
            para.setF7Style(f7Style);
        }
        else {
            para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            FormConfig formConfig = FormMetadataCache.getListFormConfig(formId);
            para.setFormId(formConfig.getListFormId());
        }
        para.setMultiSelect(isMultiSelect);
        para.setShowTitle(false);
        para.setHasRight(true);
        return para;
    }

    private static String getListFormId(String formId, int f7Style) {
        FormConfig formConfig = FormMetadataCache.getListFormConfig(formId);
        // Two F7 styles map to fixed tree list forms, one for users and one for administrative
        // organizations; every other style falls back to the F7 list form configured for formId.
        if (BasedataFormListType.BOS_USERTREELISTF7.getNumber().equals(f7Style)) {
            return "bos_usertreelistf7";
        }
        else if(BasedataFormListType.BOS_ADMINORGLISTF7.getNumber().equals(f7Style)) {
        	return "bos_adminorg_treelistf7";
        }
        return formConfig.getF7ListFormId();
    }
    
    /**
	 * 打开维度过滤弹框-关闭事件回调id默认为referfilter
	 * @param plugin
	 * @param params
	 */
    public static void openWindow(IFormPlugin plugin, FilterDimemsionParam params) {
    	openWindow(plugin, params, REFERFILTER);
    }

    /**
	 * 打开维度过滤弹框-关闭事件回调id和传入id一致。
	 * 
	 * @param plugin
	 * @param params
	 * @param closeCallBackTag
	 */
	public static void openWindow(IFormPlugin plugin, FilterDimemsionParam params, String closeCallBackTag) {
		// plugin must be an AbstractFormPlugin, because its view is obtained through this cast;
		// any other implementation fails with ClassCastException.
		IFormView view = ((AbstractFormPlugin) plugin).getView();

		FormShowParameter parameter = new FormShowParameter();
		// The close callback targets the calling plugin with closeCallBackTag, so the dialog's
		// result returns to that plugin under that tag.
		parameter.setCloseCallBack(new CloseCallBack(plugin, closeCallBackTag));
		parameter.setFormId("wf_filter_dimensions");
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setCaption(params.getCaption());
		parameter.setCustomParams(covertCustomParams(params));
		parameter.setHasRight(true);
		// These two entries are added after the converted map is set, so they sit alongside the
		// converted entries.
		parameter.getCustomParams().put("isIgnoreLicense", Boolean.TRUE);
		parameter.getCustomParams().put("isHiddenFixedValue", params.getHiddenFixedValue());
		view.showForm(parameter);
	}
    
    private static Map<String, Object> covertCustomParams(FilterDimemsionParam params) {
    	Map<String, Object> dataMap = new HashMap<>();
    	// Maps the parameter object onto the key names that the wf_filter_dimensions form
    	// receives.
    	dataMap.put("filterdimension", params.getFilterDimension());

		// getSelectInfo is used without a null check, so params must carry select info.
		FilterDimemsionParam.SelectInfo selectInfo = params.getSelectInfo();
		dataMap.put("radio_option", selectInfo.getSelectType());
		dataMap.put("name_option", selectInfo.getShowName());
		dataMap.put("info_option", selectInfo.getParseInfo());

    	FilterDimemsionParam.ControlName controlName = params.getControlName();
    	// Without control names no control keys are set. With them, caption is always set, and
    	// each control name is added only when not empty, so the dialog sees a missing key rather
    	// than an empty value.
    	if (controlName != null) {
    		dataMap.put(CAPTION, controlName.getCaption());
    		String businessControlName = controlName.getBusinessControlName();
        	String constantControlName = controlName.getConstantControlName();
        	String expressControlName  = controlName.getExpressControlName();
        	if(WfUtils.isNotEmpty(businessControlName)) {
        		dataMap.put("businessControlName", businessControlName);
        	}
        	if(WfUtils.isNotEmpty(constantControlName)) {
        		dataMap.put("constantControlName", constantControlName);
        	}
        	if(WfUtils.isNotEmpty(expressControlName)) {
        		dataMap.put("expressControlName", expressControlName);
        	}
    	}
    	
		// The BPMN model JSON, entity number and multi-select flag are passed on as given.
		dataMap.put("bpmnModel", params.getModelJson());
		dataMap.put("entityNumber", params.getEntityNumber());
		dataMap.put("isMultiSelect", params.getIsMultiSelect());
    	return dataMap;
    }
}
