/*
 * Sets up a form for a common audit comment and handles its Save. The form is set to open modally
 * both after new data is created and when data loads. Before a Save, the entered number must match
 * a pattern, and a mismatch cancels the Save. After a successful Save, a change log is written
 * through BaseChangeLogsUtil, and the "iscopy" custom parameter picks a copy save or a new save.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.workflow.design.util.BaseChangeLogsUtil;
import kd.bos.workflow.design.util.IBaseChangeLogCallBack;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WfUtils;

public class CommonAuditCommentPlugin extends AbstractWorkflowPlugin {
	/**
	 * 动态表单标识
	 */
	public static final String FORM_ID = "wf_commonauditcommenttree";

	private static final String COMMENT = "comment";

	private static final String TBMAIN = "tbmain";
	private static final String BAR_SAVE = "bar_save";
	private static final String ORGUNIT = "orgunit";

	/**
	 * Registers no listeners, and because super is not called, the parent class's registration
	 * does not run for this form.
	 */
	@Override
	public void registerListener(EventObject e) {
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		//定义弹框方式
		OpenStyle openStyle = formShowParameter.getOpenStyle();
		//组织控件可编辑
		this.getView().setEnable(true, new String[] { ORGUNIT });

		// The show type is set on the open style of the parameter this view was opened with, after
		// the organisation field has been made editable.
		openStyle.setShowType(ShowType.Modal);
		super.afterCreateNewData(e);
	}

	/**
	 * Applies the same modal show type when existing data is loaded, not only for newly created
	 * data.
	 */
	public void loadData(LoadDataEventArgs e) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		//定义弹框方式
		OpenStyle openStyle = formShowParameter.getOpenStyle();
		openStyle.setShowType(ShowType.Modal);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		//处理保存成功后的日志
		if(args.getSource() instanceof Save && args.getOperationResult().isSuccess()){
			// Only the first saved primary key is logged, so a successful Save is expected to
			// report at least one key.
			String baseFormId = args.getOperationResult().getSuccessPkIds().get(0).toString();
			Object isCopy = this.getView().getFormShowParameter().getCustomParam("iscopy");
			// When the parameter is absent or empty, copy is false; otherwise its text goes
			// through Boolean.valueOf, so "TRUE" gives true while "yes" or "1" give false.
			boolean copy = WfUtils.isEmptyString(isCopy)?Boolean.FALSE:Boolean.valueOf(isCopy.toString());
			if (copy) {
				//复制保存
				BaseChangeLogsUtil.addBaseLog(this.getView(), COMMENT, FORM_ID, baseFormId, new IBaseChangeLogCallBack() {
					@Override
					public JSONArray getModelArray() {
						return new JSONArray();
					}
				}, true);
			}else{
				//新增保存
				BaseChangeLogsUtil.addBaseLog(this.getView(), COMMENT, FORM_ID, baseFormId, new IBaseChangeLogCallBack() {
					@Override
					public JSONArray getModelArray() {
						return new JSONArray();
					}
				});
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		if (args.getSource() instanceof Save) {
			
			//重新设置名称值
			Object name = this.getModel().getValue("name");
			this.getModel().setValue("name", name);
			
			String number = (String) this.getModel().getValue("number");
			// For example "A1_b" passes, while "1abc" (starts with a digit) and "ab-c" (has a
			// hyphen) fail.
			String pattern = "^[A-Za-z][A-Za-z0-9_]*$";  //正则规则
			if(!PluginUtil.matchPattern(pattern,number)){
				String result = ResManager.loadKDString("“编码”只能包含字母、数字、下划线，且必须以字母开头。", "CommonAuditCommentPlugin_1", "bos-wf-formplugin");
				this.getView().showTipNotification(result);
				// Cancelling here stops the Save after the tip is shown, so the after-save log is
				// not written for it.
				args.setCancel(true);
			}
			
		}
	}

}
