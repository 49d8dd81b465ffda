/*
 * Builds and manages a two-level tree of enabled node template groups, and lets the user add, edit
 * and delete groups from it. constructorData reloads the groups and nests each parentless group's
 * direct children under a fixed root keyed "0". It also caches, for each top-level id, a JSON list
 * of that id plus its children's ids. Tree clicks store the bare selected id under selectNodeId
 * and a serialized groupid filter under treeQFilter, then fire a "tree" custom event so other
 * plugins on the view can filter by it. The add, edit and delete paths read the selected id from
 * the page cache and check a specific permission first. The tree is rebuilt after the add or edit
 * dialog closes and after a delete runs.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.plugin.nodetemplatelibrary.util.NodeTemplateLibraryUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateGroupEntityConstants;

/**
 * Node clicks come from its own tree control; button and toolbar clicks reach the inherited click
 * and itemClick hooks only once registerListener has wired them.
 */
public class NodeTemplateLibraryTreePlugin extends AbstractWorkflowPlugin implements TreeNodeClickListener {
    private static final String PARENT = "parent";
    private static final String ID = "id";
    private static final String NAME = "name";
    
    private static final String BTN_ADDDIM = "btn_adddim";
    private static final String BTN_DELDIM = "btn_deldim";
    private static final String BTN_EDITDIM = "btn_editdim";
    /**
     * Page cache key for the selected group's bare id, which is the tree node key with its parent
     * path removed; "0" means the root.
     */
    private static final String SELECTNODEID = "selectNodeId";
    private static final String WF_NODETEMPLATEGROUP = "wf_nodetemplategroup";
    private static final String TREEVIEWAP = "treeviewap";
    public static final String TOOLBARAP = "toolbarap";
    public static final String TOOLBARAP_REFRESH = "refresh";
    
    
    @Override
    public void registerListener(EventObject e) {
        // Without these registrations, click, treeNodeClick and itemClick are never called for
        // these controls.
        addClickListeners(new String[] { BTN_ADDDIM, BTN_DELDIM, BTN_EDITDIM });
        TreeView dimtree = this.getControl("treeviewap");
        dimtree.addTreeNodeClickListener(this);
        addItemClickListeners(new String[] { TOOLBARAP});
    }
    
    @Override
    public void afterCreateNewData(EventObject e) {
    	// The initial build focuses the root, so no group is selected until the user clicks one.
    	this.constructorData("initialize");
    	
    	// When the ISV check returns true, the extendbutton control is hidden.
    	boolean kingdeeISV = ISVServiceHelper.isKingdeeISV();
    	if (kingdeeISV) {
    		this.getView().setVisible(false, "extendbutton");
    	}
    }
    
    /**
     * Rebuilds the tree from scratch, and type only affects focus: ADDNEW tries to refocus the
     * cached selection, and every other value focuses the root. Node keys carry the ancestor path,
     * e.g. the root is "0", group 3 is "0-3" and its child 7 is "0-3-7".
     */
    private void constructorData(String type) {   //initialize, delete, ADDNEW, EDIT
        TreeView treeView = this.getView().getControl("treeviewap");
        // Clearing first keeps repeated rebuilds from stacking duplicate nodes.
        treeView.deleteAllNodes();
        String rootId = "0";
        TreeNode rootNode = new TreeNode(null, rootId, ResManager.loadKDString("全部", "NodeTemplateLibraryTreePlugin_1", "bos-wf-formplugin", new Object[0]), true);        
        rootNode.setIsOpened(true);
        
        //设置筛选试图
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // Rows whose id or parent equals NOCODEGROUPID are filtered out, so neither that group nor
        // its direct children appear in the tree.
        enableFilter.and(new QFilter("id", "!=", NodeTemplateGroupEntityConstants.NOCODEGROUPID));
        enableFilter.and(new QFilter("parent", "!=", NodeTemplateGroupEntityConstants.NOCODEGROUPID));
        QFilter[] filters = { enableFilter };
        // Rows are loaded in sequence order, and that order sets the order of siblings in the
        // tree.
        DynamicObject[] nodeTemplateGroups = BusinessDataServiceHelper.load(WF_NODETEMPLATEGROUP,
                "id,number,name,parent,isinitialization", filters ,"sequence");
        Map<String,String> nodeTemplateGroupParentAndChildren = new HashMap<>();
        Map<String, TreeNode> treeNodesMap = new HashMap<>();
        // With no rows the root is never added, so the tree stays empty and the page cache keeps
        // its earlier group lists.
        if (nodeTemplateGroups == null || nodeTemplateGroups.length == 0) {
            logger.debug("Select the nodeTemplateGroup by t_wf_nodetemplategroup is null.Data is abnormal");
            return;
        }
        
        // Only groups with no parent start a branch. The inner loop rescans every row for their
        // direct children, so deeper descendants never reach the tree.
        for (DynamicObject firstNodeTemplateGroup : nodeTemplateGroups) {
            Object groupDynamicObject = firstNodeTemplateGroup.get("parent");
            if(groupDynamicObject == null) {
            	List<Long> parentAndChildrenIdList = new ArrayList<>();
            	Long primaryNodeGroupId = 0L;
            	Long primaryNodeId = firstNodeTemplateGroup.getLong("id");
            	parentAndChildrenIdList.add(primaryNodeId);
            	
            	String primaryNodeKey = primaryNodeGroupId +"-"+primaryNodeId;
            	
            	ILocaleString primaryNodeName = firstNodeTemplateGroup.getLocaleString("name");
            	String primaryNodeText = firstNodeTemplateGroup.getString("name");
                if (WfUtils.isNotEmpty(primaryNodeName)) {
                	// The name in the current locale wins; the default item is used when that
                	// value is empty.
                	primaryNodeText = WfUtils.isEmpty(primaryNodeName.getLocaleValue()) ? primaryNodeName.getDefaultItem() : primaryNodeName.getLocaleValue();
                }
                TreeNode primaryNode = new TreeNode(rootId,primaryNodeKey, primaryNodeText, false);
                // Top-level nodes are mapped by bare id and children by full key. The ADDNEW
                // lookup uses the bare id, so it only finds a selected top-level group: selecting
                // child 7 looks up "7" while its key is "0-3-7", and focus falls back to the root.
                treeNodesMap.put(String.valueOf(primaryNodeId), primaryNode);
                primaryNode.setIsOpened(false);

                for (DynamicObject secNodeTemplateGroup : nodeTemplateGroups) {
                    DynamicObject secGroupDynamicObject = secNodeTemplateGroup.get("parent") == null ? null
                            : (DynamicObject) secNodeTemplateGroup.get("parent");
                    if (secGroupDynamicObject != null
                            && secGroupDynamicObject.getLong("id") == primaryNodeId.longValue()) {
                    	// This list becomes the cache entry written below, which the delete and
                    	// click paths use to cover a group together with its children.
                    	parentAndChildrenIdList.add(secNodeTemplateGroup.getLong("id"));
                    	String secNodeKey =  primaryNodeKey + "-" + secNodeTemplateGroup.getLong("id");
                    	
                    	ILocaleString secNodeName = secNodeTemplateGroup.getLocaleString("name");
                    	String secNodeTemplateText = secNodeTemplateGroup.getString("name");
                        if (WfUtils.isNotEmpty(secNodeName)) {
                        	secNodeTemplateText = (WfUtils.isEmpty(secNodeTemplateGroup.getLocaleString("name"))) ||
                        			(WfUtils.isEmpty(secNodeTemplateGroup.getLocaleString("name").getLocaleValue())) ? secNodeName.getDefaultItem() : secNodeTemplateGroup.getLocaleString("name").getLocaleValue();
                        }
                        
                        TreeNode secTreeNode = new TreeNode(primaryNodeKey,secNodeKey,secNodeTemplateText, false);
                        treeNodesMap.put(secNodeKey, secTreeNode);
                        primaryNode.addChild(secTreeNode);
                    }
                }
                rootNode.addChild(primaryNode);
                // Keyed by bare id so that treeNodeClick and confirmCallBack can look the list up
                // with the selected id.
                nodeTemplateGroupParentAndChildren.put(String.valueOf(primaryNodeId), SerializationUtils.toJsonString(parentAndChildrenIdList));
            }
        }
        treeView.addNode(rootNode);
        if("ADDNEW".equals(type)) {
        	// treeNodeClick stored this id before the add dialog opened, and the ADDNEW path
        	// leaves it in the cache.
        	String selectNodeId = this.getPageCache().get(SELECTNODEID);  //不能用selectedId
    		TreeNode tageTreeNode = null;
        	if (treeNodesMap.containsKey(selectNodeId)) {
        		tageTreeNode  = treeNodesMap.get(selectNodeId);
        	}
            if (tageTreeNode == null) {
            	tageTreeNode = rootNode;
            }
            treeView.focusNode(tageTreeNode);
        }
        else {
        	treeView.focusNode(rootNode);
        }
        // Each entry maps a top-level id to a JSON array, e.g. "3" to [3,7,8] for group 3 with
        // children 7 and 8.
        this.getPageCache().put(nodeTemplateGroupParentAndChildren);
    }
    
    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        // Only the three registered buttons reach here; any other key is ignored.
        switch (key) {
            case BTN_ADDDIM:
                addGroup();
                break;
            case BTN_DELDIM:
                deleteGroup();
                break;
            case BTN_EDITDIM:
                changeGroup();
                break;
            default:
            	break;
        }
    }
    
    /**
     * Opens the selected group in a modal form; the EDIT close callback then rebuilds the tree.
     */
    private void changeGroup() {
    	//权限校验
        if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
                "a479ec06000000ac", WF_NODETEMPLATEGROUP, "4715a0df000000ac")){
            this.getView().showTipNotification(ResManager.loadKDString("您没有“节点模板分组”的“修改”权限。", "NodeTemplateLibraryTreePlugin_11", "bos-wf-formplugin", new Object[0]));
            return;
        }

        String selectNodeIdStr = this.getPageCache().get("selectNodeId");
        // An empty id means nothing has been clicked yet, and "0" is the root node.
        if (WfUtils.isEmpty(selectNodeIdStr) || "0".equals(selectNodeIdStr)) {
            this.getView().showErrorNotification(ResManager.loadKDString("根节点不能修改。", "NodeTemplateLibraryTreePlugin_2", "bos-wf-formplugin", new Object[0]));
            return;
        }

        QFilter[] filters = { new QFilter("id", "=", Long.valueOf(selectNodeIdStr)) };
        DynamicObject nodeTemplateGroup = QueryServiceHelper.queryOne(WF_NODETEMPLATEGROUP, "isinitialization", filters);

        Long selectNodeId = Long.valueOf(selectNodeIdStr);
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setPkId(selectNodeId);
        parameter.setFormId(WF_NODETEMPLATEGROUP);
        // Groups whose isinitialization is "A" open read-only; any other value, or no matching
        // row, opens them editable.
        if ((nodeTemplateGroup == null) || (!("A".equals(nodeTemplateGroup.getString("isinitialization"))))) {
            parameter.setStatus(OperationStatus.EDIT);
        } else {
            parameter.setStatus(OperationStatus.VIEW);
        }
        parameter.setCustomParam("selectedId", selectNodeIdStr);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The action id EDIT routes closedCallBack to the rebuild that resets the selection.
        parameter.setCloseCallBack(new CloseCallBack(this, "EDIT"));
        this.getView().showForm(parameter);
    }
    
    /**
     * Only validates and asks for confirmation; the actual delete happens in confirmCallBack when
     * the user answers Yes to the "delete" callback.
     */
    private void deleteGroup() {
    	//权限校验
    	if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
                "a479ec06000000ac", WF_NODETEMPLATEGROUP, "4715e1f1000000ac")){
            this.getView().showTipNotification(ResManager.loadKDString("您没有“节点模板分组”的“删除”权限。", "NodeTemplateLibraryTreePlugin_9", "bos-wf-formplugin", new Object[0]));
            return;
        }
    	
    	String selectNodeIdStr = this.getPageCache().get("selectNodeId");
    	if (WfUtils.isEmpty(selectNodeIdStr) || "0".equals(selectNodeIdStr)) {
            this.getView().showTipNotification(ResManager.loadKDString("根节点不可删除。","NodeTemplateLibraryTreePlugin_4", "bos-wf-formplugin", new Object[0]));
            return;
        }
        
        QFilter[] filters = { new QFilter("id", "=", Long.valueOf(selectNodeIdStr)) };
        // Only the name is read, for use in the messages below.
        DynamicObject nodeTemplate = QueryServiceHelper.queryOne(WF_NODETEMPLATEGROUP, "name", filters);
        String name = nodeTemplate.getString("name");
        // Groups that NodeTemplateLibraryUtil reports as system-initialized are refused before any
        // prompt.
        if(NodeTemplateLibraryUtil.isSystemInitializationGroup(selectNodeIdStr)) {
        	this.getView().showErrorNotification(String.format(ResManager.loadKDString("“%s”为预置分组，不允许删除。",
                  "NodeTemplateLibraryTreePlugin_7", "bos-wf-formplugin", new Object[0]), name));
        }
        else {
        	this.getView().showConfirm(String.format(ResManager.loadKDString("您确定要删除分组“%s”？",
                  "NodeTemplateLibraryTreePlugin_8", "bos-wf-formplugin", new Object[0]), name), MessageBoxOptions.YesNo, new ConfirmCallBackListener("delete"));
        }
    }
    
    /**
     * Deletes the selected group, plus its direct children when it is a top-level group, but only
     * if no wf_nodetemplate row references any of those ids.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    	String callBackId = messageBoxClosedEvent.getCallBackId();
        if (("delete".equals(callBackId)) && (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult()))) {
            String selectNodeIdStr = this.getPageCache().get("selectNodeId");
            // A top-level id finds its cached list, e.g. [3,7,8]; a child id has no entry, so the
            // list falls back to just that id below.
            String parentAndChildrenIdListStr = this.getPageCache().get(selectNodeIdStr);
            List<Long> parentAndChildrenIdList = WfUtils.isEmpty(parentAndChildrenIdListStr) ?  new ArrayList<>() : SerializationUtils.fromJsonString(parentAndChildrenIdListStr, List.class);
        	if(parentAndChildrenIdList.isEmpty()) {
        		parentAndChildrenIdList.add(Long.valueOf(selectNodeIdStr));
        	}
            
            QFilter nodeTemplateFilter = new QFilter("groupid","in",parentAndChildrenIdList );
            QFilter[] nodeTemplateFilters = { nodeTemplateFilter };
            // The check covers every id in the list, so a single template in any child blocks the
            // whole delete.
            if(QueryServiceHelper.exists("wf_nodetemplate", nodeTemplateFilters)) {
            	this.getView().showErrorNotification(
            			ResManager.loadKDString("无法删除分组。选中的分组或其子分组存在节点模板，请先删除节点模板，再删除分组。",
                    "NodeTemplateLibraryTreePlugin_5", "bos-wf-formplugin", new Object[0]));
                return;
            }
            
            QFilter groupFilter = new QFilter("id","in",parentAndChildrenIdList );
            QFilter[] groupFilters = { groupFilter };
            DeleteServiceHelper.delete(WF_NODETEMPLATEGROUP, groupFilters);

            // Clearing the selection and filter before rebuilding makes listeners of the tree
            // event show the unfiltered list, which matches the root focus set by the rebuild.
            this.getPageCache().remove(SELECTNODEID);
            this.getPageCache().remove("treeQFilter");
            this.constructorData("delete");
        	CustomEventArgs customEvent = new CustomEventArgs(this.getView(), "tree", "tree", null);
            FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
            proxy.fireCustomEvent(customEvent);
        }
    }

    
    /**
     * Opens an empty group form in a modal and passes the selected id as selectedId; the ADDNEW
     * callback then rebuilds the tree and refocuses that selection.
     */
    private void addGroup() {
    	//权限校验
    	if (!PermissionServiceHelper.hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()),
                "a479ec06000000ac", WF_NODETEMPLATEGROUP, "47156aff000000ac")){
            this.getView().showTipNotification(ResManager.loadKDString("您没有“节点模板分组”的“新增”权限。", "NodeTemplateLibraryTreePlugin_10", "bos-wf-formplugin", new Object[0]));
            return;
        }
    	
    	String selectNodeId = this.getPageCache().get("selectNodeId");
    	// Adding a group under the system node group is refused.
    	if(NodeTemplateLibraryUtil.isSystemNodeGroup(selectNodeId)) {
    		this.getView().showErrorNotification(
                  ResManager.loadKDString("不能在“系统节点”分组下新增分组。",
                  "NodeTemplateLibraryTreePlugin_6", "bos-wf-formplugin", new Object[0]));
          return;
    	}
    	
        BaseShowParameter parameter = new BaseShowParameter();

        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId(WF_NODETEMPLATEGROUP);
        parameter.setStatus(OperationStatus.ADDNEW);

        // This value is null when nothing has been clicked yet.
        parameter.setCustomParam("selectedId", this.getPageCache().get("selectNodeId"));
        parameter.setCloseCallBack(new CloseCallBack(this, "ADDNEW"));
        this.getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String key = closedCallBackEvent.getActionId();
        
        // After an add, the selection is kept so the rebuild can refocus it. After an edit, it is
        // cleared and the tree event is fired so the list reloads unfiltered.
        if ("ADDNEW".equals(key)) {
            this.constructorData("ADDNEW");
        } else if ("EDIT".equals(key)) {
            this.getPageCache().remove(SELECTNODEID);
            this.constructorData("EDIT");
        	CustomEventArgs customEvent = new CustomEventArgs(this.getView(), "tree", "tree", null);
            FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
            proxy.fireCustomEvent(customEvent);
        }
    }
    
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        // Turns the focused tree node into a cached selection and list filter, then notifies
        // listeners with a "tree" custom event.
        TreeView tree = (TreeView) evt.getSource();
        TreeView.TreeState state = tree.getTreeState();
        @SuppressWarnings("unchecked")
        Map<String, Object> focusNode = state.getFocusNode();
        String selectNodeIdStr = "";
        if ((focusNode != null) && (!focusNode.isEmpty())) {
            String id = focusNode.get(ID).toString();
            String parentId = focusNode.get("parentid").toString();
            // Stripping the parent key plus a dash leaves the bare id: "0-3" with parent "0" gives
            // "3", and "0-3-7" with parent "0-3" gives "7".
            selectNodeIdStr = id.replace(parentId + "-", "");
            this.getPageCache().put(SELECTNODEID,selectNodeIdStr);
        }
        
        // For a top-level group this returns its cached id list; with no focus node, the lookup
        // key is empty.
        String parentAndChildrenIdListStr = this.getPageCache().get(selectNodeIdStr);
        if (WfUtils.isNotEmpty(selectNodeIdStr) && !"0".equals(selectNodeIdStr)) {
            @SuppressWarnings("unchecked")
			List<Long> parentAndChildrenIdList = WfUtils.isEmpty(parentAndChildrenIdListStr) ? new ArrayList<>() : (List<Long>) SerializationUtils.fromJsonString(parentAndChildrenIdListStr, List.class);
        	if(parentAndChildrenIdList.isEmpty()) {
        		parentAndChildrenIdList.add(Long.valueOf(selectNodeIdStr));
        	}
            QFilter qFilter = new QFilter("groupid", "in",parentAndChildrenIdList);
            this.getPageCache().put("treeQFilter", SerializationUtils.toJsonString(qFilter));
        }
        else if("0".equals(selectNodeIdStr)) {
        	// Selecting the root stores null so that listeners show the templates of all groups.
        	this.getPageCache().put("treeQFilter", null);
        }
        //发送事件，列表根据菜单树过滤
    	CustomEventArgs customEvent = new CustomEventArgs(this.getView(), "tree", "tree", null);
        // The event fires even when no node is focused, and in that case the cached filter is left
        // as it was.
        FormViewPluginProxy proxy = this.getView().getService(FormViewPluginProxy.class);
        proxy.fireCustomEvent(customEvent);
    }
    
    @Override
    public void itemClick(ItemClickEvent evt) {
    	String key = evt.getItemKey();
        // Refresh rebuilds the tree, which focuses the root, then replays a node click.
        // treeNodeClick reads the focus from the tree state rather than the event's node, so the
        // cached filter follows what that state reports.
        if (TOOLBARAP_REFRESH.equals(key)) {
        	this.constructorData("initialize");
        	
        	TreeView tree = this.getControl("treeviewap");
            TreeNodeEvent event = new TreeNodeEvent(tree, null, 0L);
        	this.treeNodeClick(event);
        }
    }
    
}
