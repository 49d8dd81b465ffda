/*
 * Backs a field-picker dialog. When new data is created, it reads an entity number and an optional
 * preselected field from the show parameters, builds a tree of the entity's physical fields, and
 * focuses the preselected field. A single click stores the focused node as JSON in the page cache.
 * The OK button reads that cached node, adds the matching entry name when the node belongs to an
 * extendable entry, returns it to the parent and closes. A double click on a leaf returns the node
 * directly and closes.
 */
package kd.bos.workflow.bpm.ext.plugin;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.workflow.bizflow.graph.util.RelaExtInnerHelper;

/**
 * 相关性扩展点-字段选择列表-表单插件
 */
public class RelaExtFieldSelectPlugin extends AbstractFormPlugin implements TreeNodeQueryListener, TreeNodeCheckListener, TreeNodeClickListener {
	private static final String FIELD_TREE = "fieldtree";
	private static final String NODE_MAP = "nodeMap";
	/**
	 * Holds the extendable entry names joined by commas; afterCreateNewData writes it and
	 * closeAndReturn matches a key prefix against it.
	 */
	private static final String CACHE_SELECTED_ENTITIES = "selectedEntities";

	@Override
	public void initialize() {
		this.addClickListeners(new String[]{"btnok"});
		TreeView tree = (TreeView) this.getView().getControl(FIELD_TREE);
		tree.addTreeNodeQueryListener(this);
		tree.addTreeNodeCheckListener(this);
		tree.addTreeNodeClickListener(this);
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if (key.equalsIgnoreCase("btnok")) {
			closeAndReturn();
		}

	}

	private void closeAndReturn() {
		// If no node was clicked, nothing is cached, so the dialog closes without returning data
		// to the parent.
		if (this.getPageCache().get(NODE_MAP) != null) {
			Map<String, Object> selectedMap = (Map<String, Object>) SerializationUtils.fromJsonString(this.getPageCache().get(NODE_MAP), Map.class);
			String id = (String) selectedMap.get("id");
			// A dotted id such as entry.field comes from a key-prefixed entry field. Its first
			// segment, entry, is compared case-insensitively with the cached names, and the cached
			// spelling is returned as selectEntry.
			if (id.contains(".")) {
				String entry = id.split("\\.")[0];
				String selectedEntities = this.getPageCache().get(CACHE_SELECTED_ENTITIES);
				String selectEntry = Arrays.stream(selectedEntities.split(","))
						.filter(entry::equalsIgnoreCase).findFirst().orElse(null);
				if (StringUtils.isNotBlank(selectEntry)) {
					selectedMap.put("selectEntry", selectEntry);
				}
			}
			this.getView().returnDataToParent(selectedMap);
		}
		this.getView().close();
	}

	@Override
	public void afterCreateNewData(EventObject e) {

		String entityNumber = (String) this.getView().getFormShowParameter().getCustomParam("entitynumber");
		Object field = this.getView().getFormShowParameter().getCustomParam("field");
		TreeNode node = null;
		// Without an entity number, no tree is built and the entry cache is never written.
		if (StringUtils.isBlank(entityNumber)) {
			return;
		}
		//加载可支持拓展的分录
		HashSet<String> selectedEntity = RelaExtInnerHelper.getEntries2Ext(entityNumber);
		this.getPageCache().put(CACHE_SELECTED_ENTITIES, String.join(",", selectedEntity));
		//构建树节点数据
		PropTreeBuildOption option = new PropTreeBuildOption();
		option.setIncludePKField(true);
		// Prefixing entry fields with their entry key produces the dotted ids that closeAndReturn
		// splits.
		option.setIncludeEntryEntityAsKeyPrefix(true);
		option.setIncludePKField(true);
		option.setOnlyPhysicsField(true);
		// Both the entry classes and the field classes the helper reports are excluded from the
		// tree through the same option.
		Set<Class<?>> invalidEntryClasses2Ext = RelaExtInnerHelper.getInvalidEntryClasses2Ext();
		for (Class<?> aClass : invalidEntryClasses2Ext) {
			option.addInvalidClassTypes(aClass);
		}
		Set<Class<?>> invalidFieldClasses2Ext = RelaExtInnerHelper.getInvalidFieldClasses2Ext();
		for (Class<?> aClass : invalidFieldClasses2Ext) {
			option.addInvalidClassTypes(aClass);
		}
		option.setTestIncludeFiledNumber(true);
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
		node = FormTreeBuilder.buildDynamicPropertyTree(type, option);
		//下发数据、选中指定字段
		TreeView tree = (TreeView) this.getView().getControl(FIELD_TREE);
		tree.addNode(node);
		if (StringUtils.isNotBlank(field)) {
			// The preselected field is looked up in the built tree; if it is not found, or no tree
			// was built, nothing is focused.
			TreeNode checkedNode = node == null ? null : node.getTreeNode((String) field, 16);
			if (checkedNode != null) {
				tree.focusNode(checkedNode);
			}
		}
	}

	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		if (StringUtils.isNotBlank(evt.getNodeId())) {
			TreeView tree = (TreeView) this.getView().getControl(FIELD_TREE);
			// Each click overwrites the cached node, so OK always returns the most recently
			// clicked node.
			Map<String, Object> nodeMap = tree.getTreeState().getFocusNode();
			this.getPageCache().put(NODE_MAP, SerializationUtils.toJsonString(nodeMap));
		}
	}

	@Override
	public void treeNodeDoubleClick(TreeNodeEvent evt) {
		if (StringUtils.isNotBlank(evt.getNodeId())) {
			TreeView tree = (TreeView) this.getView().getControl(FIELD_TREE);
			Map<String, Object> nodeMap = tree.getTreeState().getFocusNode();
			//只有叶子节点可直接返回
			if (nodeMap.get("isParent") == null || Boolean.parseBoolean(String.valueOf(nodeMap.get("isParent")))) {
				return;
			}
			this.getView().returnDataToParent(nodeMap);
			this.getView().close();
		}
	}

	/**
	 * Check events and child-query events are registered in initialize, but their handlers do
	 * nothing.
	 */
	@Override
	public void treeNodeCheck(TreeNodeCheckEvent evt) {
	}

	@Override
	public void queryTreeNodeChildren(TreeNodeEvent evt) {
	}

}
