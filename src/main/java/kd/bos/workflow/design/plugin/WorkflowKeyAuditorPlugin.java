/*
 * Handles the edit form for one key auditor record. Org lookups are limited to the orgs the admin
 * may see, and auditor lookups to users that are not forbidden. Before saving, it checks the
 * admin's right over the chosen org and the format of the number. After a successful save, it
 * writes a change log, using a separate overload when the form was opened as a copy through the
 * "iscopy" parameter. It then warns if any selected auditor is disabled. When data is bound, a
 * copy loses its org; an existing record instead has its view state set from its org.
 */
package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.design.util.BaseChangeLogsUtil;
import kd.bos.workflow.design.util.IBaseChangeLogCallBack;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.engine.WFMultiLangConstants;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;

public class WorkflowKeyAuditorPlugin extends AbstractWorkflowPlugin implements BeforeF7SelectListener {
	private static final String KEYAUDITOR = "keyauditor";

	public static final String FORM_ID = "wf_keyauditor";
	public static final String ORGUNIT = "orgunit";

	@Override
	public void registerListener(EventObject e) {
		OrgEdit org = this.getControl("orgunit");
		// The same listener instance serves both fields; beforeF7Select tells them apart by
		// property name.
		org.addBeforeF7SelectListener(this);

		BasedataEdit bosUserF7 = this.getControl(KEYAUDITOR);
		bosUserF7.addBeforeF7SelectListener(this);

	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		Object isCopy = this.getView().getFormShowParameter().getCustomParam("iscopy");
		// A missing or empty "iscopy" parameter means not a copy; otherwise Boolean.valueOf is
		// applied to its text, so only "true", in any case, counts.
		boolean copy = WfUtils.isEmptyString(isCopy) ? Boolean.FALSE : Boolean.valueOf(isCopy.toString());
		if (args.getSource() instanceof Save && args.getOperationResult().isSuccess()) {
			// The first successfully saved primary key identifies the record in the change log.
			String baseFormId = args.getOperationResult().getSuccessPkIds().get(0).toString();
			if (copy) {
				BaseChangeLogsUtil.addBaseLog(this.getView(), KEYAUDITOR, "wf_keyauditor", baseFormId,
						new IBaseChangeLogCallBack() {
							@Override
							public JSONArray getModelArray() {
								return new JSONArray();
							}
						}, true);
			} else {
				BaseChangeLogsUtil.addBaseLog(this.getView(), KEYAUDITOR, "wf_keyauditor", baseFormId,
						new IBaseChangeLogCallBack() {
							@Override
							public JSONArray getModelArray() {
								return new JSONArray();
							}
						});
			}

			// The save has already succeeded, so an error while checking for disabled auditors is
			// only logged.
			try {
				List<String> details = doValidate();
				// A single result is the bare "name（number）" label from doValidate, put into the
				// single-user message.
				if (details != null && details.size() == 1) {
					FormOperate source = (FormOperate) args.getSource();
					// The operation option's isshowmessage variable is set to "false" before this
					// plugin shows its own tip.
					source.getOption().setVariableValue("isshowmessage", "false");
					this.getView()
							.showTipNotification(
									String.format(
											ResManager.loadKDString(
													"“%s”已禁用，保存后当前设置可能未生效，请谨慎操作。",
													"WorkflowKeyAuditorPlugin_3", "bos-wf-formplugin", new Object[0]),
											details.get(0)));
				} else if (details != null && details.size() > 1) {
					FormOperate source = (FormOperate) args.getSource();
					source.getOption().setVariableValue("isshowmessage", "false");
					String title = ResManager.loadKDString("存在人员数据被禁用，请谨慎操作。",
							"WorkflowDelegateSettingListPlugin_28", "bos-wf-formplugin", new Object[0]);
					StringBuilder tail = new StringBuilder();
					for (String detail : details) {
						tail.append(detail);
					}
					// Each detail ends with \r\n, which is turned into </br> so the batch message
					// shows one line per user.
					StandardTips.view(this.getView()).batchOptionMsg(title, tail.toString().replaceAll("\r\n", "</br>"));
				}
			} catch (Exception e) {
				logger.error("WorkflowKeyAuditorPlugin doValidate error", e);
			}

		}

	}

	/**
	 * A user counts as disabled when its enable flag is false or its isforbidden flag is true, and
	 * each disabled user adds one formatted line. For example, two disabled users give two lines.
	 */
	private List<String> doValidate() {
		DynamicObjectCollection keyauditors = (DynamicObjectCollection) this.getModel().getValue(KEYAUDITOR);
		List<String> details = new ArrayList<>(10);
		String userInfo = "";
		if (keyauditors != null && keyauditors.size() > 0) {
			for (DynamicObject dym : keyauditors) {
				DynamicObject bosUser = (DynamicObject) dym.get("fbasedataid");
				if (bosUser != null) {
					boolean enable = bosUser.getBoolean("enable");
					boolean userenable = bosUser.getBoolean("isforbidden");
					if (enable && !userenable) {
						continue;
					}
					userInfo = bosUser.get("name") + "（" + bosUser.get("number") + "）";
					details.add(String.format(ResManager.loadKDString("关键审批人“%s”使用状态已禁用或用户状态已禁用；\r\n",
							"WorkflowKeyAuditorPlugin_2", "bos-wf-formplugin", new Object[0]), userInfo));
				}
			}
		}
		// With exactly one disabled user, the formatted line is replaced by userInfo, which still
		// holds that user's label, so the caller can use its own single-user message.
		if (details.size() == 1) {
			List<String> onlyDetails = new ArrayList<>(1);
			onlyDetails.add(userInfo);
			return onlyDetails;
		}
		return details;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {

		if (args.getSource() instanceof Save) {

			DynamicObject orgUnit = (DynamicObject) getModel().getValue(ORGUNIT);

			// A save with no org skips the jurisdiction check; a denied org cancels the save with
			// an error and stops further checks.
			if (orgUnit != null && !AdminLevelControlManager.get(this.getPageCache()).canDoOperationNew(
					(Long) orgUnit.getPkValue(), null, FORM_ID, WfAdminJurisdictionalLimitScene.EDIT.getValue())) {
				args.cancel = true;
				this.getView().showErrorNotification(WFMultiLangConstants.getNotAdminForOperation());
				return;
			}

			String number = (String) getModel().getValue("number");

			// 检查当前编号是否符合规范：字母、数字、下划线，且第一个字母必须是大写或者小写 字母
			if (!PluginUtil.matchPattern("^[A-Za-z][A-Za-z0-9_]*$", number)) {
				String result = ResManager.loadKDString("“编码”只能包含字母、数字、下划线，且必须以字母开头。",
						"WorkflowKeyAuditorPlugin_1", "bos-wf-formplugin", new Object[0]);
				this.getView().showTipNotification(result);
				args.setCancel(true);
			}
		}

	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		Object isCopy = this.getView().getFormShowParameter().getCustomParams().get("iscopy");
		boolean copy = WfUtils.isEmptyString(isCopy) ? Boolean.FALSE : Boolean.valueOf(isCopy.toString());
		if (copy) {
			// A copied record starts with no org, so the user has to pick one again.
			this.getModel().setValue(ORGUNIT, null);
		} else {
			// View state is set only when an org is present, using that org's primary key.
			if (getModel().getValue(ORGUNIT) != null) {
				this.controlViewState(
						(Long) ((DynamicObject) getModel().getValue(ORGUNIT)).getPkValue(),
						null, FORM_ID);
			}
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String fieldKey = evt.getProperty().getName();
		// 所属组织字段
		if (ORGUNIT.equals(fieldKey)) {
			List<Long> orgIds = AdminLevelControlManager.get(this.getPageCache())
					.getJurisdictionalOrgByEntity(FORM_ID, WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
			if (WfUtils.isNotEmptyForCollection(orgIds)) {
				evt.getCustomQFilters().add(new QFilter("id", "in", orgIds));
			}
		}

		if (KEYAUDITOR.equals(fieldKey)) {
			// Auditor lookups show only users whose isforbidden flag is false.
			evt.getCustomQFilters().add(new QFilter("isforbidden", "=", Boolean.FALSE));
		}
	}
}
