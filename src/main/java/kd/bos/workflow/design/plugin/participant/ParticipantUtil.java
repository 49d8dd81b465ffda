/*
 * Helps the participant-configuration form plugin run its step-by-step panels. refreshButtons sets
 * the Prev, Next and OK buttons from the newly shown panel, the participant type and the
 * operation. It reads the base panel's condition checkbox through the child-view lookup. Child
 * views are found through page ids cached in the parent page cache under each child form id.
 * createRelationPageParameter builds the open parameter for the embedded relation page from the
 * caller's own custom params, and checkCooperationRelationUsable checks that an enabled
 * cooperation definition exists.
 */
package kd.bos.workflow.design.plugin.participant;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.WfConfigurationUtil;

/**
 * 参与者辅助工具
 */
public class ParticipantUtil {
	public static final String CURRENT_PANEL = "currentPanel";
	
	private static final String BTN_PREV = "btnprev";
	private static final String BTN_NEXT = "btnnext";
	private static final String BTN_OK = "btnok";
	private static final String KEY_TABAP = "tabap";
	private static final String OPERATION_EDIT = "operation_edit";
	
	//不同面板刷新不同操作按钮
	public static void refreshButtons(String newPanel, String type, String operation, AbstractFormPlugin formPlugin){
		// isOk decides only OK's visibility, applied at the end; the base type, bill and extension
		// panels clear it, and every other panel keeps it true.
		boolean isOk = true;
		if("wf_part_type_new".equals(newPanel)){//基础参与者界面
			formPlugin.getView().setVisible(Boolean.FALSE, new String[] { BTN_PREV });
			formPlugin.getView().setVisible(Boolean.TRUE, new String[] { BTN_NEXT });
			isOk = false;
		}else if("wf_conditionrule_update".equals(newPanel)){//条件界面
			formPlugin.getView().setVisible(Boolean.TRUE, new String[] { BTN_PREV });
			formPlugin.getView().setVisible(Boolean.FALSE, new String[] { BTN_NEXT });
		}else if("wf_participantbill".equals(newPanel)){//单据
			formPlugin.getView().setVisible(Boolean.TRUE, new String[] { BTN_PREV });
			formPlugin.getView().setVisible(Boolean.TRUE, new String[] { BTN_NEXT });
			isOk = false;
		}else if("wf_participantproc".equals(newPanel)){//流程
			formPlugin.getView().setVisible(Boolean.TRUE, new String[] { BTN_PREV });
			formPlugin.getView().setVisible(Boolean.FALSE, new String[] { BTN_NEXT });
			// When the page cache holds "true" under openByModify, Prev is hidden again right
			// after being shown.
			if("true".equals(formPlugin.getPageCache().get("openByModify"))){
				formPlugin.getView().setVisible(Boolean.FALSE, new String[] { BTN_PREV });
			}
		}else if("wf_part_type_ext".equals(newPanel)){//扩展性配置
            formPlugin.getView().setVisible(Boolean.TRUE, new String[] { BTN_PREV });
            formPlugin.getView().setVisible(Boolean.TRUE, new String[] { BTN_NEXT });
            isOk = false;
        }else{
			// Any panel not named above shows Next only when the base panel's condition checkbox
			// is ticked.
			formPlugin.getView().setVisible(Boolean.TRUE, new String[] { BTN_PREV });
			if(needCondition(formPlugin)){
				formPlugin.getView().setVisible(Boolean.TRUE, new String[] { BTN_NEXT });
			}else{
				formPlugin.getView().setVisible(Boolean.FALSE, new String[] { BTN_NEXT });
			}
		}
		
		// The extend type overrides every panel result: for example, newPanel "wf_part_type_new"
		// with type "extend" ends with Prev shown, Next hidden and OK shown.
		if("extend".equals(type)){//扩展性参与者为最后一个页签
			formPlugin.getView().setVisible(Boolean.TRUE, new String[] { BTN_PREV }); 
			formPlugin.getView().setVisible(Boolean.FALSE, new String[] { BTN_NEXT });
			isOk = true;
		}
		// The edit operation is checked after the type rule, so it hides Prev for every panel and
		// type.
		if(null != operation){
			if(OPERATION_EDIT.equals(operation)){
				formPlugin.getView().setVisible(Boolean.FALSE, new String[] { BTN_PREV });
			}
		}
		formPlugin.getView().setVisible(isOk, new String[] { BTN_OK });
	}

	/**
	 * Returns FALSE when the base panel view cannot be found; otherwise it returns the model's
	 * checkbox_condition value cast to Boolean.
	 */
	private static Boolean needCondition(AbstractFormPlugin formPlugin){
		IDataModel model = ParticipantUtil.getChildModel("wf_part_type_new", formPlugin);
		if(model == null)
			return Boolean.FALSE;

		Boolean needCondition=(Boolean)model.getValue("checkbox_condition");
		return needCondition;
	}

	/** 获取子界面 **/
	public static IDataModel getChildModel(String childFormId, AbstractFormPlugin formPlugin) {
		IFormView view = ParticipantUtil.getChildView(childFormId, formPlugin);
		return view == null ? null : view.getModel();
	}

	/** 获取子界面 **/
	public static IFormView getChildView(String childFormId, AbstractFormPlugin formPlugin) {
		// Uses the page id cached under the child form id. If that id is null or empty, it builds
		// one from the parent page id: parent "abc" and child "wf_part_type_new" give
		// "abc_wf_part_type_new". getChildModel turns a null view into a null model.
		String pageId = formPlugin.getPageCache().get(childFormId);
		if (StringUtils.isEmpty(pageId)) {
			return formPlugin.getView().getView(formPlugin.getView().getPageId() + "_" + childFormId);
		}
		return formPlugin.getView().getView(pageId);
	}

	/** 获取子界面缓存 **/
	public static IPageCache getChildPageCache(String childFormId, AbstractFormPlugin formPlugin) {
		// Unlike getChildView, only a null cached id returns null, and there is no fallback id.
		String pageId = formPlugin.getPageCache().get(childFormId);
		if (pageId == null) {
			return null;
		}
		IFormView view = formPlugin.getView().getView(pageId);
		return view.getService(IPageCache.class);
	}
	
	/** 生成参与者关系页面的打开参数 **/  
	public static FormShowParameter createRelationPageParameter(String type, AbstractFormPlugin formPlugin) {
		FormShowParameter selfFormShowParameter = formPlugin.getView().getFormShowParameter();
		// The context and part maps are read from this form's custom params and handed unchanged
		// to the relation page.
		Map<String, Object> context = (Map<String, Object>) selfFormShowParameter.getCustomParam("context");
		Map<String, Object> part =(Map<String, Object>) selfFormShowParameter.getCustomParam("part");
		
		String formId = getRelationFormId();
		FormShowParameter parameter = new FormShowParameter();
		parameter.setShowTitle(false);
		// The relation page opens embedded in the container keyed "flex1", without a title.
		parameter.getOpenStyle().setShowType(ShowType.InContainer);
		parameter.getOpenStyle().setTargetKey("flex1");
		parameter.setFormId(formId); 
		// Only "bill" copies the three bill type values from the page cache. "process" and
		// "customrelation" set only partTypeNew, and any other type sets no partTypeNew.
		if("bill".equals(type)){
			parameter.setCustomParam("partTypeNew", "bill");//单据
			parameter.setCustomParam("billPartReportType", formPlugin.getPageCache().get("billPartReportType"));//单据业务域
			parameter.setCustomParam("billBasicType", formPlugin.getPageCache().get("billBasicType"));//单据基础类型
			parameter.setCustomParam("billHrType", formPlugin.getPageCache().get("billHrType"));//单据基础类型（人力任职经历的类型）
		}else if("process".equals(type)){
			parameter.setCustomParam("partTypeNew", "process");//流程
		}else if("customrelation".equals(type)) {
            parameter.setCustomParam("partTypeNew", "customrelation");
        }
		parameter.setCustomParam("openType", formPlugin.getView().getFormShowParameter().getCustomParam("openType"));//父子引出还是审批流中引出。
		parameter.setCustomParam("context", context);//单据上下文
		parameter.setCustomParam("part", part);//参与者数据
		parameter.setCustomParam("needSourceElement", formPlugin.getView().getFormShowParameter().getCustomParam("needSourceElement"));//需要发起环节
		// referencePersonScene is passed on only when the caller supplied it.
		Object scene = formPlugin.getView().getFormShowParameter().getCustomParam("referencePersonScene");
		if (scene != null) {
			parameter.setCustomParam("referencePersonScene", scene);
		}
		// The relation page is opened with rights granted and isIgnoreLicense set to TRUE.
		parameter.setHasRight(true);
		parameter.getCustomParams().put("isIgnoreLicense", Boolean.TRUE);
		return parameter;
	}

	public static String getRelationFormId(){
		// A configuration switch picks which relation form id is opened.
		return WfConfigurationUtil.isEnableNewPartRelationForm()?"wf_part_relation_new":"wf_part_relation";
	}

    /**
     * 校验协同关系是否可用
     * @param number 协同关系编码
     * @return 是否可用
     */
	public static boolean checkCooperationRelationUsable(String number) {
	    // 默认校验为不可用
        boolean usable = false;
        // True only when some wf_cooperation_def record has this number and enable equal to "1";
        // otherwise false.
        if (QueryServiceHelper
                .exists("wf_cooperation_def",
                        new QFilter[] {new QFilter("number", "=", number)
                                .and(new QFilter("enable", "=", "1"))})) {
           usable = true;
        }
        return usable;
    }
}
