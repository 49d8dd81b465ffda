/*
 * Configures a position role: each Save forces roletype to approvalposition, and before binding,
 * the alternatetype combo is reduced to the single item "designatedPerson". The remaining
 * overrides have empty bodies.
 */
package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

/**
 *  岗位角色配置插件
 *  保存时角色类型固定为审批岗位，替代类型下拉项仅提供“由指定人员审批”
 */
public class WorkflowPositionRolePlugin  extends AbstractWorkflowPlugin implements BeforeF7SelectListener {
	private static final String ROLETYPE = "roletype";
	private static final String ALTERNATETYPE = "alternatetype";
	private static final String ALTERNATETYPE_ITEM_DESIGNATEDPERSON = "designatedPerson";
	private static final String APPROVALPOSITION = "approvalposition";
    @Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		// Only the Save operation sets the role type; other operations leave roletype as the user
		// set it.
		if (args.getSource() instanceof Save) {
			this.getModel().setValue(ROLETYPE,APPROVALPOSITION);  //保存时角色类型设置为审批岗位
		}
	}

	@Override
	public void beforeBindData(EventObject e) {
		ComboEdit comBox=(ComboEdit)this.getControl(ALTERNATETYPE);
		List<ComboItem> items = new ArrayList<ComboItem>(1);
		// The localized label "由指定人员审批" maps to the value designatedPerson, the only choice left
		// in the combo.
		ComboItem item = new ComboItem(ResManager.getLocaleString("由指定人员审批", "WorkflowPositionRolePlugin_0", "bos-wf-formplugin"), ALTERNATETYPE_ITEM_DESIGNATEDPERSON);
		items.add(item);
		// setComboItems replaces whatever items the combo had with this one-item list.
		comBox.setComboItems(items);
	}
	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
	}
	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		
	}
}
