/*
 * Builds a two-level picker of enabled node templates grouped by template group, preselects the
 * templates already stored in the default toolbox record, and on confirm rewrites that record's
 * entry rows in the order the user chose. afterCreateNewData queries the groups, then the
 * templates inside them, filters some out, regroups them by group id in group sequence order,
 * converts them to tree nodes and hands those plus the saved selection to the transfer control.
 * click checks a specific permission, reads the selection back from the same control and delegates
 * to saveNodeToolboxConfiguration. It returns a result map to the parent view on success or
 * failure before closing, while the preview button opens a modal form.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.TransferContainer;
import kd.bos.form.transfer.TransferNode;
import kd.bos.form.transfer.TransferTreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateGroupEntityConstants;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeToolBoxEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeToolBoxEntityConstants;

/**
 * 节点工具箱配置插件
 */
public class NodeToolBoxConfigPlugin extends AbstractWorkflowPlugin {
	private static final String CONFIRM = "btnok";
	private static final String NUMBER = "number";
	private static final String PREVIEW = "preview";

	@Override
	public void registerListener(EventObject evt) {
		// Both buttons are handled by click, which branches on the control key.
		this.addClickListeners(new String[] { CONFIRM, PREVIEW });
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// The preview button is hidden whenever the request language is anything other than zh_CN.
		if (!"zh_CN".equals(RequestContext.get().getLang().toString())) {
			this.getView().setVisible(Boolean.FALSE, new String[] { PREVIEW });
		}

		TransferContainer transferContainer = this.getControl("nodeselection");

		// Keeps enabled groups only, excluding the NOCODEGROUPID group itself and any group whose
		// parent is that group.
		QFilter[] nodeGroupFilters = new QFilter[] { new QFilter("enable", "=", "1"),
				new QFilter("id", "!=", NodeTemplateGroupEntityConstants.NOCODEGROUPID),
				new QFilter("parent", "!=", NodeTemplateGroupEntityConstants.NOCODEGROUPID) };

		// Rows come back sorted by sequence, and that order, kept in nodeGroupIdList, decides the
		// final order of groups in the tree.
		DynamicObjectCollection nodeGroups = QueryServiceHelper.query("wf_nodetemplategroup", "number,name,id", nodeGroupFilters,
				"sequence");

		// Lookup from group id to its row, used later to label each group node.
		Map<Long, DynamicObject> nodeGroupMap = new LinkedHashMap<Long, DynamicObject>(nodeGroups.size());

		List<Long> nodeGroupIdList = new ArrayList<Long>(nodeGroups.size());
		Long groupId;
		for (DynamicObject nodeGroup : nodeGroups) {
			groupId = nodeGroup.getLong("id");
			nodeGroupMap.put(groupId, nodeGroup);
			nodeGroupIdList.add(groupId);
		}

		// Only templates belonging to the collected groups qualify; hidden templates and
		// development type B are dropped.
		QFilter[] nodeTemplateFilters = new QFilter[] { new QFilter("enable", "=", "1"),
				new QFilter("groupid", "in", nodeGroupIdList), new QFilter("ishidden", "!=", "1"),
				new QFilter("developmenttype", "!=", "B") };

		List<NodeTemplateEntity> includeHrNodeTemplates = this.getRepositoryService()
				.findEntitiesByFilters("wf_nodetemplate", nodeTemplateFilters);
		List<NodeTemplateEntity> enableNodeTemplates = new ArrayList<>(includeHrNodeTemplates.size());

		for (NodeTemplateEntity nodeTemplateEntity : includeHrNodeTemplates) {
			// HRActivity templates carrying a business identification are left out of the picker,
			// as is the template numbered Diagram.
			if ("HRActivity".equals(nodeTemplateEntity.getStencilType()) && WfUtils.isNotEmpty(nodeTemplateEntity.getBizIdentification())) {
				continue;
			}
			if("Diagram".equals(nodeTemplateEntity.getNumber())){
				continue;
			}
			enableNodeTemplates.add(nodeTemplateEntity);
		}

		// 节点模板 扁平数据转换为组-节点层级数据
		Map<Long, List<NodeTemplateEntity>> enableNodeTemplateAndGroupMap = new LinkedHashMap<Long, List<NodeTemplateEntity>>();
		List<NodeTemplateEntity> enableNodeTemplateList;
		// Each template is appended to its group's list in query order; a group with no remaining
		// templates gets no key at all.
		for (NodeTemplateEntity enableNodeTemplate : enableNodeTemplates) {
			long groupId1 = enableNodeTemplate.getGroupId();
			enableNodeTemplateList = enableNodeTemplateAndGroupMap.get(groupId1);
			if (enableNodeTemplateList == null) {
				enableNodeTemplateList = new ArrayList<NodeTemplateEntity>();
				enableNodeTemplateAndGroupMap.put(groupId1, enableNodeTemplateList);
			}
			enableNodeTemplateList.add(enableNodeTemplate);
		}

		// 组-节点层级数据，按照nodeGroupIdList顺序排序
		Map<Long, List<NodeTemplateEntity>> orderEnableNodeTemplateAndGroupMap = new LinkedHashMap<Long, List<NodeTemplateEntity>>(
				enableNodeTemplateAndGroupMap.size());
		// Rebuilds the map in group sequence order; groups without templates are put with a null
		// value and skipped when the tree is built.
		for (Long nodeGroupId : nodeGroupIdList) {
			orderEnableNodeTemplateAndGroupMap.put(nodeGroupId, enableNodeTemplateAndGroupMap.get(nodeGroupId));
		}

		// 转换为前端树控件识别格式
		Set<Map.Entry<Long, List<NodeTemplateEntity>>> entrySet = orderEnableNodeTemplateAndGroupMap.entrySet();
		List<TransferNode> transferTreeNodes = new ArrayList<TransferNode>(orderEnableNodeTemplateAndGroupMap.size());
		for (Map.Entry<Long, List<NodeTemplateEntity>> entry : entrySet) {
			Long groupId2 = entry.getKey();
			List<NodeTemplateEntity> childrenNodes = entry.getValue();
			// A group whose templates were all filtered out produces no tree node, so empty groups
			// never appear in the picker.
			if (childrenNodes == null || childrenNodes.isEmpty()) {
				continue;
			}
			DynamicObject nodeGroupDynamicObject = nodeGroupMap.get(groupId2);
			// Group node ids are prefixed, e.g. group number approval becomes group_approval,
			// while leaf node ids are the bare template numbers that the save path reads back.
			String groupNumber = String.format("%s_%s", "group", nodeGroupDynamicObject.getString(NUMBER));
			TransferTreeNode groupNode = new TransferTreeNode(groupNumber,
					nodeGroupDynamicObject.getString("name"), true);
			// Group nodes are shown expanded.
			groupNode.setIsOpened(Boolean.TRUE);
			for (NodeTemplateEntity childrenNode : childrenNodes) {
				TransferTreeNode childNode = new TransferTreeNode(childrenNode.getNumber(), childrenNode.getName(), false);
				groupNode.addChild(childNode);
			}
			transferTreeNodes.add(groupNode);
		}

		List<String> selectList = new ArrayList<String>();
		// The toolbox configuration is a single record identified by DEFAULTID;
		// saveNodeToolboxConfiguration rewrites this same record.
		QFilter[] selectedNodeTemplateFilters = new QFilter[] { new QFilter("id", "=", NodeToolBoxEntityConstants.DEFAULTID) };
		List<NodeToolBoxEntity> nodeToolBoxEntitys = this.getRepositoryService()
				.findEntitiesByFilters("wf_nodetoolbox", selectedNodeTemplateFilters);
		DynamicObjectCollection nodeToolBoxConfigs = null;
		if (nodeToolBoxEntitys != null && !nodeToolBoxEntitys.isEmpty()) {
			// Each entry row references a template; rows whose reference is null are skipped.
			nodeToolBoxConfigs = nodeToolBoxEntitys.get(0).getNodeTemplateEntry();

			List<Long> nodeTemplateIds = new ArrayList<>(16);
			for (DynamicObject nodeToolBoxConfig : nodeToolBoxConfigs) {
				DynamicObject nodeTemplate = nodeToolBoxConfig.getDynamicObject("nodetemplate");
				if (nodeTemplate != null) {
					nodeTemplateIds.add(nodeTemplate.getLong("id"));
				}
			}

			// Re-queries with enable = 1, so templates disabled since they were saved drop out of
			// the preselection.
			QFilter selectedNodeFilter1 = new QFilter("id", "in", nodeTemplateIds);
			QFilter selectedNodeFilter2 = new QFilter("enable", "=", "1");
			QFilter[] selectedNodeFilters = new QFilter[] { selectedNodeFilter1, selectedNodeFilter2 };
			List<NodeTemplateEntity> selectedNodeTemplates = this.getRepositoryService()
					.findEntitiesByFilters("wf_nodetemplate", selectedNodeFilters);
			// Capacity falls back to 1 when the query returns null.
			int size = selectedNodeTemplates == null ? 1 : selectedNodeTemplates.size();
			Map<Long, String> selectedNodeTemplateMap = new HashMap<Long, String>(size);
			if (selectedNodeTemplates != null) {
				for (NodeTemplateEntity nodeTemplateEntity : selectedNodeTemplates) {
					selectedNodeTemplateMap.put(nodeTemplateEntity.getId(), nodeTemplateEntity.getNumber());
				}
				// The presized list replaces the empty one only when the query returned a list;
				// otherwise the selection stays empty.
				selectList = new ArrayList<String>(selectedNodeTemplates.size());
			}
			// Walking the saved ids rather than the query result keeps the saved entry order, e.g.
			// saved ids 7 then 3 with 3 now disabled yield a selection holding only the number of
			// 7.
			for (Long nodeTemplateId : nodeTemplateIds) {
				if (WfUtils.isNotEmpty(selectedNodeTemplateMap.get(nodeTemplateId))) {
					selectList.add(selectedNodeTemplateMap.get(nodeTemplateId));
				}
			}
		}

		// Preselected values are template numbers, matching the leaf node ids built above.
		transferContainer.setTransferListData(transferTreeNodes, selectList);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if (CONFIRM.equals(key)) {
			// Without this permission the user gets a tip and the dialog stays open with nothing
			// saved.
			if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
					"a479ec06000000ac",
					"wf_nodetemplatelibrary",
					"2QY6K1GEB8LR")) {
				this.getView().showTipNotification(ResManager.loadKDString("您没有“节点工具箱配置”的权限。",
						"NodeTemplateLibraryTablePlugin_17", "bos-wf-formplugin", new Object[0]));
				return;
			}

			Map<String, String> resultMap = new HashMap<String, String>();
			try {
				TransferContainer transferContainer = this.getControl("nodeselection");

				// A null selection closes the dialog without saving; an empty one shows an error
				// and keeps the dialog open.
				List<Object> selectedDatas = transferContainer.getSelectedData();
				if (selectedDatas == null) {
					this.getView().close();
					return;
				}

				if (selectedDatas.isEmpty()) {
					this.getView().showErrorNotification(
							ResManager.loadKDString("没有选中行。", "NodeToolBoxConfigPlugin_3", "bos-wf-formplugin", new Object[0]));
					return;
				}

				this.saveNodeToolboxConfiguration(selectedDatas);

				resultMap.put("result", "success");
				resultMap.put("resultMessage",
						ResManager.loadKDString("修改成功。", "NodeToolBoxConfigPlugin_1", "bos-wf-formplugin", new Object[0]));
				this.getView().returnDataToParent(resultMap);
			}
			 catch (Exception e) {
				 logger.error(WfUtils.getExceptionStacktrace(e));
				resultMap.put("result", "failed");
				resultMap.put("resultMessage",
						String.format(ResManager.loadKDString("修改失败，原因：%s。", "NodeToolBoxConfigPlugin_2",
								"bos-wf-formplugin", new Object[0]), e.getMessage()));
				this.getView().returnDataToParent(resultMap);
			}
			this.getView().close();
		} else if (PREVIEW.equals(key)) {
			// Preview opens a separate form modally and does not touch the current selection.
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.setFormId("wf_nodeworkboxpreview");
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			this.getView().showForm(formShowParameter);
		}
	}

	/**
	 * Turns the selected items into template numbers read from each item's id key, loads the
	 * matching templates, and replaces all entry rows of the default toolbox record with one row
	 * per selection. Each row's seq is its position in the selection; the record is then saved and
	 * an operation log lists the saved numbers.
	 */
	private void saveNodeToolboxConfiguration(List<Object> selectedDatas) {

		// 处理选中的节点模板
		List<String> selectedNumbers = new ArrayList<String>(selectedDatas.size());
		for (Object selectedData : selectedDatas) {
			Map<String, Object> map = (Map<String, Object>) selectedData;
			selectedNumbers.add((String) map.get("id"));
		}

		QFilter[] filters = new QFilter[] { new QFilter(NUMBER, "in", selectedNumbers) };

		List<NodeTemplateEntity> nodeTemplatesOutOfOrder = this.getRepositoryService()
				.findEntitiesByFilters("wf_nodetemplate", filters);

		// Capacity falls back to 1 when the query returns null.
		int size = nodeTemplatesOutOfOrder == null ? 1 : nodeTemplatesOutOfOrder.size();
		Map<String, NodeTemplateEntity> nodeTemplateMap = new HashMap<String, NodeTemplateEntity>(size);
		if (nodeTemplatesOutOfOrder != null) {
			for (NodeTemplateEntity nodeTemplateEntity : nodeTemplatesOutOfOrder) {
				nodeTemplateMap.put(nodeTemplateEntity.getNumber(), nodeTemplateEntity);
			}
		}

		List<NodeTemplateEntity> nodeTemplates = new ArrayList<NodeTemplateEntity>(16);

		// Query results carry no guaranteed order; mapping by number and then walking
		// selectedNumbers restores the order the user arranged.
		for (String selectedNumber : selectedNumbers) {
			nodeTemplates.add(nodeTemplateMap.get(selectedNumber));
		}

		QFilter[] nodeToolBoxFilters = new QFilter[] { new QFilter("id", "=", NodeToolBoxEntityConstants.DEFAULTID) };
		DynamicObject nodeToolBox = BusinessDataServiceHelper.loadSingle("wf_nodetoolbox",
				nodeToolBoxFilters);

		DynamicObjectCollection nodeTemplateEntry = nodeToolBox
				.getDynamicObjectCollection("nodetemplateentryentity");
		// Clearing first makes the stored rows exactly the new selection, discarding every
		// previous row.
		nodeTemplateEntry.clear();

		List<String> nodeTemplateNumbers = new ArrayList<String>(nodeTemplates.size());
		for (int i = 0; i < nodeTemplates.size(); i++) {
			NodeTemplateEntity nodeTemplate = nodeTemplates.get(i);
			DynamicObject dynamicObject = nodeTemplateEntry.addNew();
			dynamicObject.set("nodetemplate", nodeTemplate.getId());
			// seq is zero-based, e.g. the third selected template gets seq 2.
			dynamicObject.set("seq", i);
			nodeTemplateNumbers.add(nodeTemplate.getNumber());
		}

		DynamicObject[] nodeToolBoxs = new DynamicObject[] { nodeToolBox };
		SaveServiceHelper.save(nodeToolBoxs);

		// The logged action name takes the zh_CN value of the localized string regardless of the
		// user's language.
		WfUtils.addOpLog("wf_nodetemplate", "modify",
				ResManager.getLocaleString("修改", "NodeToolBoxConfigPlugin_6", "bos-wf-formplugin").getLocaleValue_zh_CN(),
				new MultiLangEnumBridge("操作成功。", "NodeToolBoxConfigPlugin_7", "bos-wf-formplugin"), new Object[] { nodeTemplateNumbers });
	}
}
