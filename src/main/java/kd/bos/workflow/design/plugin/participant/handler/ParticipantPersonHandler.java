/*
 * Handles the "person" participant type with a user lookup list shown in the flex1 container.
 * Opening builds a list show parameter directly instead of using the parent's, and preselects
 * users from an existing person part. The list is limited to enabled, not forbidden users, plus
 * any filters from the beforeSelectPerson custom event. Saving reads the selected rows of that
 * list through the page id cached under the list form id and stores their primary keys as one
 * comma-separated string. When no child model is found, it falls back to the existing part.
 */
package kd.bos.workflow.design.plugin.participant.handler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.design.plugin.participant.ParticipantUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.taskcenter.plugin.validate.BeforeSelectParticipantCustomEvent;

/**
 * 人员处理类
 * 
 */
public class ParticipantPersonHandler extends AbstractParticipantHandler {

	private static final String PARTICIPANTTYPE = "person";
	private static final String FORMID = "bos_usertreelistf7_part";
	private final static String TAB = "tab1";
	private final static String TARGET_FLEX = "flex1";
	private static final char PERSONSPLITCHAR = ',';

	public ParticipantPersonHandler(AbstractFormPlugin formPlugin) {
		super(formPlugin);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected FormShowParameter showSelectedParticipantTypeForm(FormShowParameter selfFormShowParameter, Map<String, Object> context,
			Map<String, Object> part) {

		ListShowParameter parameter = new ListShowParameter();
		formPlugin.getView().setFormTitle(ResManager.getLocaleString("参与人-人员", "PartAssistPlugin_16", "bos-wf-formplugin"));
		// When the parent form is evt_participantplugin, the title shows the receiver caption
		// instead of the participant one.
		if ("evt_participantplugin".equals(selfFormShowParameter.getParentFormId())) {
			formPlugin.getView().setFormTitle(ResManager.getLocaleString("接收人-人员", "PartAssistPlugin_21", "bos-wf-formplugin"));
		}
		parameter.getOpenStyle().setTargetKey(TARGET_FLEX);
		parameter.setShowTitle(false);
		parameter.getOpenStyle().setShowType(ShowType.InContainer);
		parameter.setFormId(FORMID);
		parameter.getOpenStyle().setTargetKey(TARGET_FLEX);
		parameter.setCustomParam("context", context);
		parameter.setCustomParam("externalUserType", "all");
		parameter.setShowQuickFilter(false);
		parameter.setBillFormId("bos_user");

		StyleCss sc = new StyleCss();
		sc.setHeight("500px");
		parameter.getOpenStyle().setInlineStyleCss(sc);

		if ((part != null) && !part.isEmpty()) {
			parameter.setCustomParam("part", part);
			// Preselection happens only when the existing part is of type person. Its value is
			// split on commas and each trimmed piece parsed as a Long, so "101, 102" gives 101 and
			// 102, and a non-numeric piece throws NumberFormatException.
			if (PARTICIPANTTYPE.equals(part.get("type"))) {
				String value = part.get("value").toString();
				String[] pks = value.split(",");
				Long[] pkIds = new Long[pks.length];
				for (int i = 0; i < pks.length; i++) {
					pkIds[i] = Long.valueOf(pks[i].trim());
				}
				parameter.setSelectedRows(pkIds);
			}
		}

		parameter.setLookUp(true);

		ListFilterParameter listFilterParameter = new ListFilterParameter();
		List<QFilter> filters = new ArrayList<>();

		// Filters from the event's arguments are added first and the enable and isforbidden
		// conditions after them, so those two are applied whatever the event returns.
		BeforeSelectParticipantCustomEvent args = beforeSelectParticipantCustomEvent("beforeSelectPerson", filters);

		if (WfUtils.isNotEmptyForCollection(args.getQFilters())) {
			filters.addAll(args.getQFilters());
		}
		filters.add(new QFilter("enable", "=", true));// 用户启用
		filters.add(new QFilter("isforbidden", "=", false));// 用户未禁用

		parameter.setShowTitle(false);

		listFilterParameter.setQFilters(filters);
		parameter.setListFilterParameter(listFilterParameter);

		return parameter;

	}

	@Override
	public boolean storeSelectedParticipantTypeData(Map<String, Object> map) {
		return storePersonData(FORMID, map);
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
		ParticipantUtil.refreshButtons(formId, type, "operation_edit", formPlugin);

	}

	private boolean storePersonData(String formId, Map<String, Object> map) {

		IDataModel model = ParticipantUtil.getChildModel(formId, formPlugin);
		if (model == null) {
			// Without a child model the previous person part is reused, copying its value and
			// valueshowtext. If there is no part, or it has another type, the save fails with a
			// tip.
			Map<String, Object> part = (Map) formPlugin.getView().getFormShowParameter().getCustomParam("part");
			if ((part != null) && !part.isEmpty() && "person".equals(part.get("type"))) {
				putIfCheck(map, "value", part.get("value"));
				putIfCheck(map, "valueshowtext", part.get("valueshowtext"));
				return true;
			}
			formPlugin.getView().showTipNotification(ResManager.loadKDString("当前参与人类型为人员，未设置具体的参与人。", "PartAssistPlugin_11", "bos-wf-formplugin"),
					1500);
			return false;
		}

		String pageId = formPlugin.getPageCache().get(FORMID);
		BillList billList = (BillList) formPlugin.getView().getView(pageId).getControl("billlistap");
		ListSelectedRowCollection collectionRep = billList.getSelectedRows();
		ListSelectedRowCollection collection = new ListSelectedRowCollection();
		if ((collectionRep != null) && !collectionRep.isEmpty()) {
			// Drops rows whose primary key was already seen, keeping the first occurrence and the
			// selection order.
			Set<Long> pkSet = new HashSet(collectionRep.size());
			for (ListSelectedRow listSelectedRow : collectionRep) {
				if (pkSet.contains(listSelectedRow.getPrimaryKeyValue())) {
					continue;
				}
				pkSet.add((Long) listSelectedRow.getPrimaryKeyValue());
				collection.add(listSelectedRow);
			}
		}
		if (collection.isEmpty()) {
			formPlugin.getView().showTipNotification(ResManager.loadKDString("当前参与人类型为人员，未设置具体的参与人。", "PartAssistPlugin_11", "bos-wf-formplugin"),
					1500);
			return false;
		}
		StringBuilder value = new StringBuilder();
		for (ListSelectedRow row : collection) {
			// Each key is followed by a comma, so rows 7 and 8 give "7,8,". The length check
			// counts that trailing comma before it is removed, leaving "7,8".
			value.append(row.getPrimaryKeyValue()).append(',');
		}

		int valueLength = value.length();
		if (valueLength > 0) {
			// A string longer than 2000 characters, trailing comma included, is rejected with a
			// tip rather than cut short.
			if (valueLength > 2000) {
				formPlugin.getView().showTipNotification(ResManager.loadKDString(
						"当前设置“参与人”过多，超出长度最大限制：2000。请适当减少“参与人”设置数量。",
						"PartAssistPlugin_23", "bos-wf-formplugin"));
				return false;
			}
			value.deleteCharAt(value.length() - 1);
		}
		// Only value is written on this path; valueshowtext is set only on the fallback path
		// above.
		map.put("value", value.toString());
		return true;
	}

}
