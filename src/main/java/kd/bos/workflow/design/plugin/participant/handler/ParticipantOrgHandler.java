/*
 * Handles the "org" participant type, where an organization and a relation to it are picked on the
 * wf_part_org form. Saving requires both fields. It then writes the raw relation value, a
 * serialized organization selection and a relationType of "org". When the relation combo has items
 * it also writes a display text built from the organization name and the relation's caption. The
 * organization name is added on its own only when the new relation form is enabled. Editing shows
 * the participant form and refreshes the edit buttons.
 */
package kd.bos.workflow.design.plugin.participant.handler;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.design.plugin.participant.ParticipantUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.management.plugin.basedatafiltertools.FilterDimemsionParam;

public class ParticipantOrgHandler extends AbstractParticipantHandler {

	private final static String PARTICIPANT_TYPE = "org";
	private static final String FORMID = "wf_part_org";
	private final static String TAB = "tab1";
	private final static String TARGET_FLEX = "flex1";

	public ParticipantOrgHandler(AbstractFormPlugin formPlugin) {
		super(formPlugin);
	}

	@Override
	public boolean storeSelectedParticipantTypeData(Map<String, Object> map) {
		return storeRoleData(FORMID, map);
	}

	private boolean storeRoleData(String formId, Map<String, Object> map) {
		boolean enableNewPartRelationForm = WfConfigurationUtil.isEnableNewPartRelationForm();
		IDataModel model = ParticipantUtil.getChildModel(formId, formPlugin);
		if (model == null) {
			// Without a child model nothing is validated or written, and the save still counts as
			// successful.
			return true;
		}
		// Both org and relation_list must be set; a missing one shows a tip and returns false
		// before anything is written to the map.
		if (model.getValue("org") == null) {
			formPlugin.getView().showTipNotification(
					ResManager.loadKDString("请填写组织。", "ParticipantOrgHandler_1", "bos-wf-formplugin"), 1500);
			return false;
		}
		if (model.getValue("relation_list") == null) {
			formPlugin.getView().showTipNotification(
					ResManager.loadKDString("请填写关系。", "ParticipantOrgHandler_2", "bos-wf-formplugin"), 1500);
			return false;
		}
		// 拼装展示文字
		String entityNumber = "bos_org";
		// The selection info records entity bos_org, option "1", the organization's localized name
		// and its primary key as text; its toString form is stored as referenceOrg.
		String option = "1";
		String showName = ((DynamicObject) model.getValue("org")).getLocaleString("name").getLocaleValue();
		String parseInfo = ((DynamicObject) model.getValue("org")).getPkValue().toString();
		FilterDimemsionParam.SelectInfo selectInfo = new FilterDimemsionParam.SelectInfo(entityNumber, option, showName, parseInfo);

		IFormView childView = ParticipantUtil.getChildView(formId, formPlugin);
		if (childView != null && childView.getControl("relation_list") != null) {
			ComboEdit comboEdit = (ComboEdit) childView.getControl("relation_list");
			ComboProp comboProp = (ComboProp) comboEdit.getProperty();
			String selectStr = "";
			if (null != comboProp && WfUtils.isNotEmptyForCollection(comboProp.getComboItems())) {
				List<ValueMapItem> comboVItems = comboProp.getComboItems();
				// The stored relation value is compared as a string with each combo item's value.
				// The first match supplies the caption, and with no match the caption stays empty.
				String select = model.getValue("relation_list").toString();
				for (ValueMapItem c : comboVItems) {
					if (null != c && StringUtils.equals(select, c.getValue())) {
						selectStr = c.getName() != null ? c.getName().getLocaleValue() : "";
						break;
					}
				}
				// %1s and %2s are minimum widths, so organization "Head Office" with caption
				// "Manager" gives "Head Office的Manager", while an empty caption becomes one space.
				// Both value and valueshowtext receive this text.
				String valueShowText = String.format(
						ResManager.loadKDString("%1s的%2s", "ParticipantOrgHandler_3", "bos-wf-formplugin"), showName, selectStr);
				map.put("valueshowtext", valueShowText);
				map.put("value", valueShowText);
			}
		}

		map.put("orgRelation", model.getValue("relation_list"));
		map.put("referenceOrg", selectInfo.toString());

		// 新页面加入显示使用值字段
		if (enableNewPartRelationForm) {
			map.put("referenceOrgShowValue", showName);
		}
		map.put("relationType", PARTICIPANT_TYPE);
		return true;
	}

	@Override
	protected FormShowParameter showSelectedParticipantTypeForm(FormShowParameter parameter, Map<String, Object> context, Map<String, Object> part) {
		parameter = super.showSelectedParticipantTypeForm(parameter, context, part);
		formPlugin.getView().setFormTitle(ResManager.getLocaleString("参与人-组织", "ParticipantOrgHandler_4", "bos-wf-formplugin"));
		return parameter;
	}

	@Override
	protected String getTabPageKey() {
		return TAB;
	}

	@Override
	public String getFormId() {
		return FORMID;
	}

	@Override
	public String getParticipantType() {
		return PARTICIPANT_TYPE;
	}

	@Override
	protected String getTargetKey() {
		return TARGET_FLEX;
	}

	@Override
	public void showModifyPage(String formId, String type, String selectedType) {
		super.showModifyPage(formId, type, selectedType);
		showParticipantForm();
		ParticipantUtil.refreshButtons(formId, type, "operation_edit", formPlugin);
	}

}
