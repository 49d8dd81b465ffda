/*
 * Handles the "role" participant type. Without a child page, the store copies role fields from the
 * "part" custom parameter. With one, it requires a role, stores the role id and localized name,
 * and reads businessOrgField and dimensionField from the child page cache. The store then succeeds
 * only if a reference organization or a non-empty dimension selection is set. Otherwise it builds
 * a list of the missing options and shows it in a tip.
 */
package kd.bos.workflow.design.plugin.participant.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.design.plugin.participant.ParticipantUtil;
import kd.bos.workflow.engine.WfRoleDimensionUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.calculator.RoleDimension;

/**
 * 设置参与人-"角色"-处理器类
 */
public class ParticipantRoleHandler extends AbstractParticipantHandler {

	private final static String PARTICIPANTTYPE = "role";

	private static final String FORMID = "wf_part_role";
	
	private final static String TAB = "tab1";
	
	private final static String TARGET_FLEX = "flex1";

	public ParticipantRoleHandler(AbstractFormPlugin formPlugin) {
		super(formPlugin);
	}

	/**
	 * 暂存--储存角色类型数据
	 */
	@Override
	public boolean storeSelectedParticipantTypeData(Map<String, Object> map) {
		return storeRoleData(FORMID, map);
	}
	
	/**
	 * 储存角色数据
	 */
	private boolean storeRoleData(String formId, Map<String, Object> map) {
		IDataModel model = ParticipantUtil.getChildModel(formId, formPlugin);
		if (model == null) {// 如果没有子页面，说明数据的流转由本页面处理。
			Map<String, Object> part = (Map<String, Object>) formPlugin.getView().getFormShowParameter()
					.getCustomParam("part");
			if (part == null || part.isEmpty() || !PARTICIPANTTYPE.equals(part.get("type"))) {
				formPlugin.getView()
						.showTipNotification(ResManager.loadKDString("当前参与人类型为“角色”，请设置具体的参与人。",
								"PartAssistPlugin_8", "bos-wf-formplugin"), 1500);
				return false;
			}
			putIfCheck(map, "orgUnitId", part.get("orgUnitId"));
			putIfCheck(map, "roleId", part.get("roleId"));
			putIfCheck(map, "businessOrgField", part.get("businessOrgField"));
			putIfCheck(map, "value", part.get("value"));
			putIfCheck(map, "valueshowtext", part.get("valueshowtext"));
			return true;
		}

		// Maps the model field key to the label used in checkNull's message.
		Map<String, String> fields = new HashMap<>();
		fields.put("role", ResManager.loadKDString("角色", "PartAssistPlugin_9", "bos-wf-formplugin"));
		boolean passCheck = checkNull(model, fields);
		if (!passCheck) {
			return false;
		}

		DynamicObject role = (DynamicObject) model.getValue("role");
		// roleId holds the id while value holds the localized role name.
		map.put("roleId", getBaseDataId(role));
		map.put("value", WfUtils.getLocaleValue(role.getLocaleString("name")));

		// The model value is replaced by the child page cache entry when a cache exists. Without a
		// cache, businessOrgField is never put into the map, so the check below sees it as empty.
		Object businessOrgField = model.getValue("bos_org");
		IPageCache childPageCache = ParticipantUtil.getChildPageCache(formId, formPlugin);
		if (childPageCache != null) {
			businessOrgField = childPageCache.get("bos_org");
			map.put("businessOrgField", businessOrgField);
			map.put("dimensionField", childPageCache.get("selectinfomap"));
		}
		
		String dimensions = (String)role.get("roledimension");
		Map<String, Object> dimensionInfos = WfRoleDimensionUtil.getDimensionInfos(dimensions);
		// A dimension config without isOrgFieldEnable is treated as org-field enabled.
		Boolean isOrgFieldEnable = (Boolean)Optional.ofNullable(dimensionInfos.get("isOrgFieldEnable")).orElseGet(() -> true);
		// Either an enabled org field with a non-empty businessOrgField, or a dimension selection
		// that is neither empty nor "{}", is enough. For example, org disabled and dimensionField
		// "{}" falls through to the error path.
		if((isOrgFieldEnable && !WfUtils.isEmptyString(map.get("businessOrgField")))
				|| (!WfUtils.isEmptyString(map.get("dimensionField")) && !"{}".equals(map.get("dimensionField")))) {
			return true;
		}

		// Labels of the options the user could fill in, joined with "、" for the message.
		StringJoiner sj = new StringJoiner("、");
		if(isOrgFieldEnable) {
			sj.add(ResManager.loadKDString("参照组织", "PartAssistPlugin_26", "bos-wf-formplugin"));
		}
		
		// Stays an empty list unless the page cache holds "partRoleDimension" JSON; each entry's
		// name is added to the message.
		List<RoleDimension> roledimensions = new ArrayList<>(4);
		if (WfUtils.isNotEmptyString(formPlugin.getPageCache().get("partRoleDimension"))) {
			roledimensions = SerializationUtils.fromJsonStringToList(formPlugin.getPageCache().get("partRoleDimension"),
					RoleDimension.class);
			roledimensions.forEach(roledimension -> {
				sj.add(roledimension.getName().toString());
			});
		}
		
		// When an org field and dimensions both apply, the message asks for at least one of them;
		// otherwise it says the listed items cannot be empty.
		if(isOrgFieldEnable && WfUtils.isNotEmptyForCollection(roledimensions)) {
			formPlugin.getView().showTipNotification(String.format(ResManager.loadKDString("维度选项为%s，请至少设置一项。",
					"PartAssistPlugin_27", "bos-wf-formplugin"), sj.toString()));
		} else {
			formPlugin.getView()
			.showTipNotification(ResManager.loadKDString("%s不能为空。", "PartAssistPlugin_28","bos-wf-formplugin", sj.toString()));
		}
		return false;
	}

	/**
	 * Takes a DynamicObject's "id" or casts a plain value to Long, so other types throw
	 * ClassCastException. Returns null when WfUtils.isNotEmpty rejects the id.
	 */
	private String getBaseDataId(Object bd) {
		String baseDataId = null;
		Long dataId = null;
		if (bd instanceof DynamicObject) {
			dataId = ((DynamicObject) bd).getLong("id");
		} else {
			dataId = (Long) bd;
		}
		if (WfUtils.isNotEmpty(dataId)) {
			baseDataId = dataId.toString();
		}
		return baseDataId;
	}

	@Override
	protected FormShowParameter showSelectedParticipantTypeForm(FormShowParameter selfFormShowParameter,
			Map<String, Object> context, Map<String, Object> part) {
		FormShowParameter parameter = super.showSelectedParticipantTypeForm(selfFormShowParameter, context, part);
		formPlugin.getView()
				.setFormTitle(ResManager.getLocaleString("参与人-角色", "PartAssistPlugin_32", "bos-wf-formplugin"));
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

}
