/*
 * Fills the mobile selected-person list from the selectedUserIds show parameter: the value is
 * split on "、", one entry row is created per id with the id written into userfield, and the title
 * label shows how many were selected.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;

/**
 * 人员选择（手机端）已选人员列表
 *
 */
public class ApprovalAssignPersonSelectMobPlugin extends AbstractWorkflowPlugin { 
		
	/**已选分录*/
	private final static String ENTRYENTITY_ASSIGNPERSON_SELECTED = "assignperson_selected";
	/**人员*/
	private final static String ENTRYENTITY_USERFIELD = "userfield";
	/**自定义参数，selectedUserIds*/
	private final static String SELECTED_USERIDS = "selectedUserIds";
	/**已选个数的描述*/
	private final static String LABELAP_TITLE = "labelap_title";

	public static final String BOS_WF_FORMPLUGIN = "bos-wf-formplugin";
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		
		final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		//获取传递过来的自定义参数，拼装已选人员
		final String selectedUserIds = (String) formShowParameter.getCustomParam(SELECTED_USERIDS);
		// With an empty parameter, no rows are made and the title label keeps its default text,
		// since createEntryData is not called.
		if (WfUtils.isNotEmpty(selectedUserIds)) {
			// For example, "1001、1002" splits into two ids, giving two rows.
			final String[] userIds = selectedUserIds.split("、");
			this.createEntryData(userIds);
		}
		
	}
	
	/**
	 * 生成entryEntity数据
	 * @param userIds
	 */
	private void createEntryData(final String[] userIds){
		if (userIds == null) {
			return;
		}
		final int userCount = userIds.length;
		if (userCount > 0 ) {
			//创建分录数据
			this.getView().getModel().batchCreateNewEntryRow(ENTRYENTITY_ASSIGNPERSON_SELECTED, userCount);
			//给每条分录数据赋值
			for (int i=0; i < userCount; i++) {
				// Row index i matches creation order, so the row at index i gets the id at
				// position i.
				this.getView().getModel().setValue(ENTRYENTITY_USERFIELD, userIds[i], i);
			}
		}
		//更新已选的人员个数
		final Label label = (Label) this.getView().getControl(LABELAP_TITLE);
		// The count fills the %s placeholder; two ids give "已选（2）".
		label.setText(String.format(ResManager.loadKDString("已选（%s）", 
				"ApprovalAssignPersonSelectMobPlugin_1", BOS_WF_FORMPLUGIN, new Object[0]), userCount));
		
	}
	
}
