/*
 * Handles the "position" participant type. It opens a lookup list of position records inside the
 * flex1 container on tab1. Positions stored earlier are preselected, and the list is limited to
 * enabled positions plus any filters supplied by a beforeSelectPosition event. Storing has two
 * paths. With a child page, it joins the primary keys of the rows selected in that list into one
 * comma-separated value. Without one, it copies from the "part" custom parameter.
 */
package kd.bos.workflow.design.plugin.participant.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.design.plugin.participant.ParticipantUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeSelectParticipantCustomEvent;

/**
 * 设置参与人-"岗位"-处理器类
 */
public class ParticipantPositionHandler extends AbstractParticipantHandler {

	private final static String PARTICIPANTTYPE = "position";

	private static final String FORMID = "wf_positiontreef7_part";
	
	private final static String TAB = "tab1";
	
	private final static String TARGET_FLEX = "flex1";

	public ParticipantPositionHandler(AbstractFormPlugin formPlugin) {
		super(formPlugin);
	}

	@Override
	protected FormShowParameter showSelectedParticipantTypeForm(FormShowParameter selfFormShowParameter,
			Map<String, Object> context, Map<String, Object> part) {
		// Builds its own list parameter instead of calling the base implementation, so the title,
		// container and lookup behaviour are all set here.
		ListShowParameter parameter = new ListShowParameter();
		parameter.getOpenStyle().setTargetKey(TARGET_FLEX);
		formPlugin.getView()
				.setFormTitle(ResManager.getLocaleString("参与人-岗位", "PartAssistPlugin_22", "bos-wf-formplugin"));
		parameter.setShowTitle(false);
		parameter.getOpenStyle().setShowType(ShowType.InContainer);
		parameter.setFormId(FORMID);
		parameter.setCustomParam("context", context);
		parameter.setShowQuickFilter(false);
		parameter.setBillFormId("bos_position");
		if (part != null && !part.isEmpty()) {
			parameter.setCustomParam("part", part);
			if (PARTICIPANTTYPE.equals(part.get("type"))) {
				// A stored value such as "101, 102" splits into "101" and " 102", and trimming
				// yields the ids 101 and 102 to preselect. A non-numeric entry throws
				// NumberFormatException.
				String value = part.get("value").toString();
				String[] pks = value.split(",");
				Long[] pkIds = new Long[pks.length];
				for (int i = 0; i < pks.length; i++) {
					pkIds[i] = Long.valueOf(pks[i].trim());
				}
				parameter.setSelectedRows(pkIds);
			}

		}
		// Lookup mode opens the list for picking rows rather than for editing.
		parameter.setLookUp(true);
		ListFilterParameter listFilterParameter = new ListFilterParameter();
		List<QFilter> filters = new ArrayList<>();
		// The event receives the filters list, and any filters it returns are appended before the
		// enable filter.
		BeforeSelectParticipantCustomEvent args = beforeSelectParticipantCustomEvent("beforeSelectPosition", filters);
		if (WfUtils.isNotEmptyForCollection(args.getQFilters())) {
			filters.addAll(args.getQFilters());
		}
		// Added last and unconditionally, so disabled positions never appear, whatever the event
		// contributed.
		filters.add(new QFilter("enable", "=", Boolean.TRUE));
		listFilterParameter.setQFilters(filters);
		parameter.setListFilterParameter(listFilterParameter);
		return parameter;
	}
	
	/**
	 * 暂存-岗位类型储存数据
	 */
	@Override
	public boolean storeSelectedParticipantTypeData(Map<String, Object> map) {
		return storePositionData(FORMID, map);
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
		return PARTICIPANTTYPE;
	}

	@Override
	protected String getTargetKey() {
		return TARGET_FLEX;
	}

	@Override
	public void showModifyPage(String formId, String type, String selectedType) {
		super.showModifyPage(formId, type, selectedType);
		showParticipantForm();
		// 设置按钮可用性
		ParticipantUtil.refreshButtons(formId, type, "operation_edit", formPlugin);
	}

	/**
	 * 设置岗位类型参与人
	 */
	private boolean storePositionData(String formId, Map<String, Object> map) {
		// A null child model means the list page was never opened, so the previously stored part
		// is reused.
		IDataModel model = ParticipantUtil.getChildModel(formId, formPlugin);
		if (model == null) {// 如果没有子页面，说明数据的流转由本页面处理。
			Map<String, Object> part = (Map<String, Object>) formPlugin.getView().getFormShowParameter()
					.getCustomParam("part");
			if (part == null || part.isEmpty() || !PARTICIPANTTYPE.equals(part.get("type"))) {
				formPlugin.getView()
						.showTipNotification(
								ResManager.loadKDString("当前参与人类型为岗位，未设置具体的岗位。", "PartAssistPlugin_24", "bos-wf-formplugin"),
								1500);
				return false;
			}
			putIfCheck(map, "value", part.get("value"));
			putIfCheck(map, "valueshowtext", part.get("valueshowtext"));
			return true;
		}

		// The page id is looked up by the FORMID constant, which matches the formId argument
		// because storeSelectedParticipantTypeData passes FORMID.
		String pageId = formPlugin.getPageCache().get(FORMID);
		BillList billList = (BillList) formPlugin.getView().getView(pageId).getControl("billlistap");
		ListSelectedRowCollection collectionRep = billList.getSelectedRows();
		if (collectionRep.isEmpty()) {
			formPlugin.getView().showTipNotification(
					ResManager.loadKDString("当前参与人类型为岗位，未设置具体的岗位。", "PartAssistPlugin_24", "bos-wf-formplugin"), 1500);
			return false;
		}
		// For selected rows with keys 7 and 9, the resulting value is "7,9".
		StringJoiner value = new StringJoiner(",");
		collectionRep.forEach(row -> value.add(row.getPrimaryKeyValue().toString()));
		// More than 50 selected rows fails the store. This check runs before the map is written,
		// so nothing is stored.
		if (collectionRep.size() > 50) {
			formPlugin.getView()
					.showTipNotification(ResManager.loadKDString("当前设置“岗位”过多，最多可设置90个。",
							"PartAssistPlugin_25", "bos-wf-formplugin"));
			return false;
		}
		// Only "value" is written on this path; no display text is set.
		map.put("value", value.toString());
		return true;
	}

}
