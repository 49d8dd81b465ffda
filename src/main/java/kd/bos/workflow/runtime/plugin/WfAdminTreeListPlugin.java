/*
 * Drives a page that shows a tree of workflow data-administrator groups beside a list of
 * administrators filtered by the focused group. Add, edit, delete and authorize actions first pass
 * permission, focus, scope and existence checks. They then open a modal form, a new tab or a
 * confirm box, and the results return through closedCallBack and confirmCallBack. Those callbacks
 * refresh the tree and move focus with a focusNode then treeNodeClick pair. The page cache carries
 * state between events: search text, search index and the initially focused group. On page
 * creation, a pending data update opens a blocking modal before any tree initialization.
 */
package kd.bos.workflow.runtime.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.AbstractTreeListView;
import kd.bos.list.BillList;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.Pair;
import kd.bos.workflow.design.util.BaseChangeLogsUtil;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.runtime.update.WfAdminDataUpdater;
import kd.bos.workflow.service.WfAdminGroupService;
import kd.bos.workflow.service.WfAdminGroupUserService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * Plugin instance bound to one list page; it supplies its own tree view and answers tree-button
 * clicks, confirm results, filter-container searches and list hyperlink clicks.
 */
public class WfAdminTreeListPlugin extends AbstractTreeListPlugin
                                   implements TreeNodeClickListener, ClickListener, IConfirmCallBack, AfterSearchClickListener {
    
    /**
     * Used both as the list filter field in click(SearchClickEvent) and as the administrator
     * record field read in billListHyperLinkClick.
     */
    public static final String GROUP_ID = "groupId";
    protected static Log logger = LogFactory.getLog(WfAdminTreeListPlugin.class);
    
    private static final String FID = "id";
    private static final String FTYPE = "type";
    private static final String NUMBER = "number";
    private static final String GROUP_NAME = "groupname";
    private static final String PARENT_ID = "parentid";
    private static final String ORG_VIEW_TYPE = "orgviewtype";
    private static final String LEVEL = "level";
    
    /**
     * Set to true on a parent group once its last child group has been deleted.
     */
    private static final String IF_LEFT = "ifleft";
    private static final String DESCRIPTION = "description";
    private static final String CREATE_ID = "creatorid";
    /**
     * Operation key that beforeDoOperation handles itself and then cancels.
     */
    private static final String DONOTHING_GROUPAUTH = "donothing_groupauth";
    
    /**
     * Action ids carried by the modal forms' close callbacks and routed in closedCallBack.
     */
    private static final String EDIT_TREE_NODE_CALL_BACK = "edittreenodecallback";
    private static final String ADD_TREE_NODE_CALL_BACK = "addtreenodecallback";
    
    /**
     * confirmCallBack closes the page for this callback id whatever button was pressed.
     */
    private static final String CLOSE_PAGE_CALL_BACK = "closePageCallBack";
    
    /**
     * Close-callback id of the blocking data-update modal opened in afterCreateNewData.
     */
    private static final String ADMIN_UPDATE_CALL_BACK = "wfAdminUpdateCallBack";
    
    private static final String GROUP_SEARCH = "groupsearch";
    
    private static final String ADD_TREE_NODE = "addtreenode";
    private static final String EDIT_TREE_NODE = "edittreenode";
    private static final String DELETE_TREE_NODE = "deletetreenode";
    private static final String TREEVIEW = "treeview";
    
    private static final String LOG_TYPE_ADMIN_GROUP = "adminGroup";
    
    /**
     * Permission item ids passed to checkPermission together with the same fixed app id and the
     * wf_admin_user entity in each check.
     */
    private static final String PERMISSION_ADD_GROUP = "5+C9A30BF89N"; // 新增分组
    private static final String PERMISSION_EDIT_GROUP = "5+C=7POPXWN/"; // 修改分组
    private static final String PERMISSION_DELETE_GROUP = "5+C=ATRTMFSW"; // 删除分组
    private static final String PERMISSION_GROUP_AUTH = "5+C=D1Z8CT+N"; // 分组授权
    // 管理员分组总数上限
    private static final Integer MAX_GROUP_SIZE = 20000;
    
    /**
     * Handed to the framework in createTreeListView; each plugin instance owns its own view.
     */
    private final AbstractTreeListView treelistView = new WfAdminTreeListView();
    private final WfAdminGroupService wfAdminGroupService = ServiceFactory.getService(WfAdminGroupService.class);
    private final WfAdminGroupUserService wfAdminGroupUserService =
        ServiceFactory.getService(WfAdminGroupUserService.class);
    
    /**
     * Registers the three tree buttons, the filter container's after-search hook and the group
     * search box's enter handler.
     */
    public void registerListener(EventObject e) {
        // 监听树相关操作
        addClickListeners(new String[] {ADD_TREE_NODE, EDIT_TREE_NODE, DELETE_TREE_NODE});
        
        // Because this class implements AfterSearchClickListener, searches from this container
        // arrive in click(SearchClickEvent).
        FilterContainer search = this.getControl("filtercontainerap");
        search.addAfterSearchClickListener(this);
        
        registerGroupSearch();
    }
    
    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // When an update is pending, only the modal is shown and the rest of initialization is
        // skipped. The modal has no close button, so the page continues only through the
        // ADMIN_UPDATE_CALL_BACK branch of closedCallBack.
        boolean needUpdate = WfAdminDataUpdater.get().needUpdate();
        if (needUpdate) {
            // 旧数据更新提示
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("wf_admin_update");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCloseCallBack(new CloseCallBack(this, ADMIN_UPDATE_CALL_BACK));
            parameter.setShowClose(false);
            this.getView().showForm(parameter);
            return;
        }
        // 刷新分组树
        this.refreshTreeListView();
        
        // 若未更新，进行必要的提示
        List<Long> groupIdList = WfDataAdminUtils.getUserGroupIdList(RequestContext.get().getCurrUserId());
        // 分组没数据 且为超管角色下的人才提示
        List<Long> userIdList = PermissionServiceHelper.getUsersByRoleID("1GB7AW=QYD2S");
        // The role is given by an opaque id; membership of the current user in that role is one
        // half of the condition below.
        Long userId = RequestContext.get().getCurrUserId();
        // The sync prompt appears only when the user is in that role and either belongs to no
        // group or their group list lacks group id 100000.
        if (WfUtils.isNotEmptyForCollection(userIdList) && userIdList.contains(userId) // 有超管权限
            && (WfUtils.isEmptyForCollection(groupIdList) || !groupIdList.contains(100000L))) { // 没分组数据
            this.getView().showMessage(
                ResManager.loadKDString("请点击“同步流程数据管理员数据”按钮更新数据。", "WfAdminTreeListPlugin_28", "bos-wf-formplugin"));
        }
        
        // 默认选中自己所在分组
        if (WfUtils.isNotEmptyForCollection(groupIdList)) {
            // Only the first record returned is focused, so the focused group depends on the order
            // the service returns.
            DynamicObjectCollection groupInfoList = wfAdminGroupService.listGroupInfoByPkId(groupIdList);
            if (groupInfoList != null && !groupInfoList.isEmpty()) {
                TreeView tree = (TreeView) this.getView().getControl(TREEVIEW);
                TreeNode focusNode = new TreeNode();
                focusNode.setParentid(String.valueOf(groupInfoList.get(0).getLong(PARENT_ID)));
                focusNode.setId(String.valueOf(groupInfoList.get(0).getLong(FID)));
                tree.focusNode(focusNode);
                this.getView().getPageCache().put("initGroupId", groupInfoList.get(0).getString(FID));
            }
        }
    }
    
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }
    
    /**
     * Replaces the framework's default tree view with the instance held in treelistView.
     */
    public void createTreeListView(CreateTreeListViewEvent e) {
        e.setView(treelistView);
    }
    
    /**
     * Add and edit share one handler that refreshes and refocuses. The update branch either resets
     * the page to the group from getRootGroupInfo or may close it.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        switch (e.getActionId()) {
            case ADD_TREE_NODE_CALL_BACK:
            case EDIT_TREE_NODE_CALL_BACK:
                this.closeCallBackForAddEditTreeNode(e);
                break;
            case ADMIN_UPDATE_CALL_BACK:
                // Empty or null return data means the update modal was left without updating, so
                // the tree is built and focused here instead of in afterCreateNewData.
                Map<String, Object> returnData = (Map<String, Object>) e.getReturnData();
                // 未更新，刷新界面
                if (WfUtils.isEmptyForMap(returnData)) {
                    ListView listView = (ListView) this.getView();
                    listView.getTreeListView().refreshTreeView();
                    TreeView tree = (TreeView) this.getView().getControl(TREEVIEW);
                    TreeNode focusNode = new TreeNode();
                    DynamicObject groupInfo = wfAdminGroupService.getRootGroupInfo();
                    focusNode.setParentid(String.valueOf(groupInfo.getLong(PARENT_ID)));
                    focusNode.setId(String.valueOf(groupInfo.getLong(FID)));
                    tree.focusNode(focusNode);
                    // As elsewhere in this class, focusNode is followed by treeNodeClick so the
                    // selection and the node click both move to the new node.
                    tree.treeNodeClick(groupInfo.getString(PARENT_ID), groupInfo.getString(FID));
                    return;
                }
                // 已更新，需要判断是否需要强制关闭
                String isNeedUpdate = (String)returnData.get("isNeedUpdate");
                // Only the value "0" closes the page; any other value, or a missing key, leaves it
                // open without a refresh.
                if (StringUtils.equals(isNeedUpdate, "0")) {
                    this.getView().close();
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        
        // Checked before the Yes test, so No or Cancel on this box still closes the page.
        if (StringUtils.equals(CLOSE_PAGE_CALL_BACK, messageBoxClosedEvent.getCallBackId())) {
            this.getView().close();
            return;
        }
        if (!MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            return;
        }
        // Deletion runs only after Yes on the confirm box opened from click().
        if (StringUtils.equals(DELETE_TREE_NODE, messageBoxClosedEvent.getCallBackId())) {
            deleteTreeNode();
        }
    }
    
    /**
     * Handles the three tree buttons. When the workflow service check fails, nothing else runs,
     * including super.click.
     */
    @Override
    public void click(EventObject evt) {
        // 流程服务不可用时直接返回
        if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
            return;
        }

        super.click(evt);
        Button button = (Button)evt.getSource();
        String key = button.getKey();
        switch (key) {
            case ADD_TREE_NODE:
                this.addTreeNode();
                break;
            case EDIT_TREE_NODE:
                this.editTreeNode();
                break;
            case DELETE_TREE_NODE:
                // The focus id is read here, again in checkCanDoDelete and again in
                // deleteTreeNode. The delete therefore acts on whatever node is focused when the
                // user confirms.
                String nodeId = getTreeFocusId();
                if (nodeId == null) {
                    break;
                }
                // The group name is shown in the confirm text, so the group is loaded before the
                // checks run.
                DynamicObject groupInfo = wfAdminGroupService.getGroupInfoByPkId(Long.valueOf(nodeId));
                if (Objects.isNull(groupInfo)) {
                    this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "WfAdminTreeListPlugin_11", "bos-wf-formplugin"));
                    return;
                }
                // checkCanDoDelete shows its own message on each refusal, so a false result needs
                // no further handling here.
                if (checkCanDoDelete()) {
                    this.getView()
                        .showConfirm(
                            String.format(ResManager.loadKDString("确定要删除数据管理分组“%s”吗？", "WfAdminTreeListPlugin_5", "bos-wf-formplugin"),
                                groupInfo.get(GROUP_NAME)),
                            MessageBoxOptions.YesNo, new ConfirmCallBackListener(DELETE_TREE_NODE));
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Sets the list filter from the filter model first. When neither quick nor scheme filter has
     * values, that filter is replaced by a group filter. Tree focus then always moves to the group
     * from getRootGroupInfo, whichever filter applied.
     */
    public void click(SearchClickEvent evt) {
        BillList list = (BillList)this.getView().getControl("billlistap");
        list.setFilter(evt.getFilterModel().getFilterObject().getFilterResult().getQFilter());
        try {
            List<Map<String, List<Object>>> fastFilterValue =
                (List<Map<String, List<Object>>>)evt.getFilterValues().get("fastfilter");
            List<Map<String, List<Object>>> schemeFilterValue =
                (List<Map<String, List<Object>>>)evt.getFilterValues().get("schemefilter");
            // 无快速过滤和方案过滤时，按当前选中分组过滤
            if (WfUtils.isEmptyForCollection(fastFilterValue) && WfUtils.isEmptyForCollection(schemeFilterValue)) {
                // Falls back to group id 100000 when nothing is focused; getTreeFocusId also shows
                // its select-a-node error in that case.
                Long focusGroupId = this.getTreeFocusId() != null ? Long.parseLong(getTreeFocusId()) : 100000L;
                list.setFilter(new QFilter(GROUP_ID, "=", focusGroupId));
            }
        } catch (Exception e) {
            logger.error("流程数据管理快速搜索发生异常，e = ", e);
        }
        // 切换树节点选中
        TreeView tv = this.getControl("treeview");
        DynamicObject rootGroupInfo = wfAdminGroupService.getRootGroupInfo();
        // TreeNode arguments are parent id, node id and display text, the order used throughout
        // this class.
        TreeNode treeNode = new TreeNode(rootGroupInfo.getString(PARENT_ID), rootGroupInfo.getString(FID), rootGroupInfo.getString(GROUP_NAME));
        tv.focusNode(treeNode);
    }
    
    /*************** Inner Methods *****************/
    
    // 关闭新增、修改弹窗后的勾子
    private void closeCallBackForAddEditTreeNode(ClosedCallBackEvent e) {
        // Expects the modal to return id, parentid, groupname and optionally isSaveAndAuth; empty
        // data means the modal was closed without saving.
        Map<String, Object> returnData = (Map<String, Object>)e.getReturnData();
        if (WfUtils.isEmptyForMap(returnData)) {
            return;
        }
        // 要操作的分组
        String nodeId = String.valueOf(returnData.get(FID));
        String parentId = String.valueOf(returnData.get(PARENT_ID));
        String name = String.valueOf(returnData.get(GROUP_NAME));
        Object saveFlag = returnData.get("isSaveAndAuth");
        // A missing flag counts as false, so only the save-and-authorize path opens the
        // authorization tab.
        boolean isSaveAndAuth = saveFlag != null ? (boolean)saveFlag : false;
        // 要操作父分组
        TreeNode operateNode = new TreeNode(parentId, nodeId, name);
        // If the parent no longer exists, the handler returns without refreshing or notifying.
        DynamicObject parentGroupInfo = wfAdminGroupService.getGroupInfoByPkId(Long.valueOf(parentId));
        if (Objects.isNull(parentGroupInfo)) {
            return;
        }
        TreeNode parentNode = new TreeNode(String.valueOf(parentGroupInfo.get(PARENT_ID)), String.valueOf(parentGroupInfo.get(FID)),
            parentGroupInfo.getString(GROUP_NAME));
        // 刷新树界面
        this.refreshTreeListView();
        TreeView tree = (TreeView) this.getView().getControl(TREEVIEW);
        // After an add, the parent is focused so the new child appears under it. After an edit,
        // the edited node itself is focused.
        if (ADD_TREE_NODE_CALL_BACK.equals(e.getActionId())) {
            tree.focusNode(parentNode);
            tree.treeNodeClick(parentNode.getParentid(), parentNode.getId());
        } else if (EDIT_TREE_NODE_CALL_BACK.equals(e.getActionId())) {
            tree.focusNode(operateNode);
            tree.treeNodeClick(operateNode.getParentid(), operateNode.getId());
        }
        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "WfAdminGroupPlugin_6", "bos-wf-formplugin"));
        // 获取是否是保存并授权
        if(isSaveAndAuth) {
            // Runs after the success notice and goes through groupAuthorizationByNodeId's own
            // root, scope and existence checks.
            groupAuthorizationByNodeId(nodeId);
        }
    }
    
    /**
     * The checks run in order: permission, focus, root node (allowed only for the root user), add
     * scope, total count, existence and level depth. The first failure shows a message and stops.
     */
    private void addTreeNode() {
        // 权限拦截
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "a479ec06000000ac", "wf_admin_user", PERMISSION_ADD_GROUP)) {
            this.getView()
                .showErrorNotification(ResManager.loadKDString("您没有“流程数据管理”页面的“新增分组”权限。", "WfAdminTreeListPlugin_15", "bos-wf-formplugin"));
            return;
        }
        
        String nodeId = getTreeFocusId();
        if (StringUtils.isBlank(nodeId)) {
            return;
        }
        if (WfDataAdminUtils.isRootNode(Long.valueOf(nodeId)) && !WfDataAdminUtils.isRootUser()) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择非根节点。", "WfAdminTreeListPlugin_1", "bos-wf-formplugin"));
            return;
        }
        // The true flag here differs from the false used for edit, delete and authorize.
        if (!WfDataAdminUtils.checkCanOperate(Long.valueOf(nodeId), true)) {
            this.getView().showErrorNotification(ResManager.loadKDString("当前分组不在您的控制范围内，您无权进行新增删除等操作。", "WfAdminTreeListPlugin_2", "bos-wf-formplugin"));
            return;
        }
        // 分组总数达到上限时不允许添加
        if (wfAdminGroupService.countAdminGroup() >= MAX_GROUP_SIZE) {
            this.getView().showErrorNotification(ResManager.loadKDString("添加失败，分组最多为20000个。", "WfAdminTreeListPlugin_26", "bos-wf-formplugin"));
            return;
        }
        DynamicObject selectGroupInfo = wfAdminGroupService.getGroupInfoByPkId(Long.valueOf(nodeId));
        if (Objects.isNull(selectGroupInfo)) {
            this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "WfAdminTreeListPlugin_11", "bos-wf-formplugin"));
            return;
        }
        
        int maxLevel = WfConfigurationUtil.getAdminGroupMaxLevel();
        // Uses a strict comparison: with a maximum of 5, a selected group at level 5 passes and
        // one at level 6 is refused.
        if (selectGroupInfo.getInt(LEVEL) > maxLevel) {
            this.getView().showTipNotification(String.format(ResManager.loadKDString("只允许创建%s级分组。", "WfAdminTreeListPlugin_12", "bos-wf-formplugin"), maxLevel));
            return;
        }
        
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("wf_admin_group");
        // The dialog returns this parent id in its return data, and
        // closeCallBackForAddEditTreeNode uses it to refocus.
        parameter.setCustomParam(PARENT_ID, Long.valueOf(nodeId));
        // 二级及以下分组传递组织视图类型
        if (selectGroupInfo.getInt("level") >= 2) {
            parameter.setCustomParam(ORG_VIEW_TYPE, selectGroupInfo.getString(ORG_VIEW_TYPE));
        }
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.setCloseCallBack(new CloseCallBack(this, ADD_TREE_NODE_CALL_BACK));
        this.getView().showForm(parameter);
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operationKey = formOperate.getOperateKey();
        if (StringUtils.equals(DONOTHING_GROUPAUTH, operationKey)) {
            // 直接进行分组授权的操作
            groupAuthorization();
            args.setCancel(true);
        }
    }
    
    /**
     * Unlike add, edit refuses the root node for every user. It passes the group's current values
     * as custom params and opens the form in edit mode on that primary key.
     */
    private void editTreeNode() {
        // 权限拦截
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "a479ec06000000ac", "wf_admin_user", PERMISSION_EDIT_GROUP)) {
            this.getView()
                .showErrorNotification(ResManager.loadKDString("您没有“流程数据管理”页面的“修改分组”权限。", "WfAdminTreeListPlugin_16", "bos-wf-formplugin"));
            return;
        }
        
        String nodeId = getTreeFocusId();
        if (nodeId == null) {
            return;
        }
        if (WfDataAdminUtils.isRootNode(Long.valueOf(nodeId))) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择非根节点。", "WfAdminTreeListPlugin_1", "bos-wf-formplugin"));
            return;
        }
        if (!WfDataAdminUtils.checkCanOperate(Long.valueOf(nodeId), false)) {
            this.getView().showErrorNotification(ResManager.loadKDString("当前分组不在您的控制范围内，您无权进行新增删除等操作。", "WfAdminTreeListPlugin_2", "bos-wf-formplugin"));
            return;
        }
        
        DynamicObject selectGroupInfo = wfAdminGroupService.getGroupInfoByPkId(Long.valueOf(nodeId));
        if (Objects.isNull(selectGroupInfo)) {
            this.getView().showErrorNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "WfAdminTreeListPlugin_11", "bos-wf-formplugin"));
            return;
        }
        
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setCustomParam(NUMBER, selectGroupInfo.get(NUMBER));
        parameter.setCustomParam(GROUP_NAME, selectGroupInfo.get(GROUP_NAME));
        parameter.setCustomParam(CREATE_ID, selectGroupInfo.get(CREATE_ID));
        parameter.setCustomParam(PARENT_ID, selectGroupInfo.getLong(PARENT_ID));
        parameter.setCustomParam(DESCRIPTION, selectGroupInfo.get(DESCRIPTION));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("wf_admin_group");
        parameter.setPkId(nodeId);
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setCloseCallBack(new CloseCallBack(this, EDIT_TREE_NODE_CALL_BACK));
        this.getView().showForm(parameter);
    }
    
    /**
     * Returns true only when every check passes; each false result has already shown a message,
     * either here or from getTreeFocusId. A group that still has child groups or administrators
     * cannot be deleted.
     */
    private boolean checkCanDoDelete() {
        // 权限拦截
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "a479ec06000000ac", "wf_admin_user", PERMISSION_DELETE_GROUP)) {
            this.getView()
                .showErrorNotification(ResManager.loadKDString("您没有“流程数据管理”页面的“删除分组”权限。", "WfAdminTreeListPlugin_17", "bos-wf-formplugin"));
            return false;
        }
        String nodeId = getTreeFocusId();
        if (nodeId == null) {
            return false;
        }
        if (WfDataAdminUtils.isRootNode(Long.valueOf(nodeId))) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择非根节点。", "WfAdminTreeListPlugin_1", "bos-wf-formplugin"));
            return false;
        }
        if (!WfDataAdminUtils.checkCanOperate(Long.valueOf(nodeId), false)) {
            this.getView().showErrorNotification(ResManager.loadKDString("当前分组不在您的控制范围内，您无权进行新增删除等操作。", "WfAdminTreeListPlugin_2", "bos-wf-formplugin"));
            return false;
        }
        
        // Loaded only to put the group name into the refusal messages.
        DynamicObject dynamicObject = wfAdminGroupService.getGroupInfoByPkId(Long.valueOf(nodeId));
        DynamicObjectCollection chileGroupList = WfDataAdminUtils.listGroupInfoByParentId(Long.valueOf(nodeId));
        if (chileGroupList != null && !chileGroupList.isEmpty()) {
            this.getView()
                .showErrorNotification(String.format(
                    ResManager.loadKDString("数据管理分组“%s”删除失败，因为该组下还存在下级分组。", "WfAdminTreeListPlugin_3", "bos-wf-formplugin"),
                    dynamicObject.get(GROUP_NAME)));
            return false;
        }
        
        DynamicObjectCollection groupAdminList = wfAdminGroupUserService.listAdminByGroupId(Long.valueOf(nodeId));
        if (groupAdminList != null && !groupAdminList.isEmpty()) {
            this.getView().showErrorNotification(
                String.format(ResManager.loadKDString("数据管理分组“%s”删除失败，因为该组下还存在用户。", "WfAdminTreeListPlugin_4", "bos-wf-formplugin"),
                    dynamicObject.get(GROUP_NAME)));
            return false;
        }
        
        return true;
    }
    
    /**
     * Deletes the focused group and marks its parent as a leaf if no children remain. It then logs
     * the change, refreshes the tree and focuses the parent.
     */
    private void deleteTreeNode() {
        String nodeId = getTreeFocusId();
        if (nodeId == null) {
            return;
        }
        try {
            DynamicObject curGroup = wfAdminGroupService.getGroupInfoByPkId(Long.valueOf(nodeId));
            // The parent id is read before the delete because the record is gone afterwards.
            Long parentId = curGroup.getLong(PARENT_ID);
            
            MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("wf_admin_group");
            DeleteServiceHelper.delete(mainEntityType, new Object[] {nodeId});
            
            // Must run after the delete so the removed group is not counted among the parent's
            // children.
            DynamicObjectCollection childGroupList = WfDataAdminUtils.listGroupInfoByParentId(parentId);
            QFilter filter1 = new QFilter(FID, "=", parentId);
            // Loads the parent only when its type field equals '0'.
            QFilter filter2 = new QFilter(FTYPE, "=", '0');
            QFilter[] filters = {filter1, filter2};
            DynamicObject parentGroupInfo = BusinessDataServiceHelper.loadSingle("wf_admin_group",
                "id,number,groupname,parentid,ifleft,level", filters);
            // 父分组已无子分组时，更新其 ifleft 标记
            if (childGroupList == null || childGroupList.isEmpty()) {
                parentGroupInfo.set(IF_LEFT, true);
                SaveServiceHelper.update(parentGroupInfo);
            }

            //记录日志
            addChangeLog(curGroup);

            // 刷新界面
            refreshTreeListView();
            TreeNode parentNode =
                new TreeNode(String.valueOf(parentGroupInfo.get(PARENT_ID)), String.valueOf(parentGroupInfo.get(FID)), parentGroupInfo.getString(GROUP_NAME));
            TreeView tree = this.getView().getControl(TREEVIEW);
            tree.focusNode(parentNode);
            tree.treeNodeClick(parentNode.getParentid(), parentNode.getId());
            this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "WfAdminTreeListPlugin_6", "bos-wf-formplugin"));
        } catch (Exception e) {
            logger.error("流程数据管理员分组删除失败, e = ", e);
            this.getView().showErrorNotification(ResManager.loadKDString("“数据管理分组”删除失败。", "WfAdminTreeListPlugin_7", "bos-wf-formplugin"));
        }
    }

    /**
     * Puts a one-element JSON array holding the deleted group's name into the page cache under
     * "arr", then records a Delete change log of type adminGroup. Errors are only logged.
     */
    private void addChangeLog(DynamicObject curGroup) {
        try {
            JSONArray arr = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("groupname", curGroup.getString(GROUP_NAME));
            arr.add(obj);
            getView().getService(IPageCache.class).put("arr", arr.toJSONString());
            BaseChangeLogsUtil.addChangeLog(this.getView(), new Delete(), LOG_TYPE_ADMIN_GROUP);
        } catch (Exception e) {
            logger.error("addChangeLog_记录管理员分组操作日志发生异常, e = ", e);
        }
    }
    
    /**
     * Checks root node, scope and existence, then reads the parent group's permitted orgs, clouds
     * and apps. These become the selectable choices in the authorization tab.
     */
    private void groupAuthorizationByNodeId(String nodeId) {
        if (WfDataAdminUtils.isRootNode(Long.valueOf(nodeId))) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择非根节点。", "WfAdminTreeListPlugin_1", "bos-wf-formplugin"));
            return;
        }
        
        if (!WfDataAdminUtils.checkCanOperate(Long.valueOf(nodeId), false)) {
            this.getView().showErrorNotification(ResManager.loadKDString("当前分组不在您的控制范围内，您无权进行新增删除等操作。", "WfAdminTreeListPlugin_2", "bos-wf-formplugin"));
            return;
        }
        
        // 要操作的节点
        DynamicObject operateGroup = wfAdminGroupService.getGroupInfoByPkId(Long.valueOf(nodeId));
        if (Objects.isNull(operateGroup)) {
            this.getView().showTipNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "WfAdminTreeListPlugin_11", "bos-wf-formplugin"));
            return;
        }
        
        List<Long> canSelectOrgIdList = WfDataAdminUtils.listHavePermissionOrgId(operateGroup.getLong(PARENT_ID));
        Pair<List<String>, List<String>> cloudAdnAppIdPair =
            WfDataAdminUtils.listHavePermissionCloudAdnAppId(operateGroup.getLong(PARENT_ID));
        // Only null means nothing is configured; empty lists pass through and are sent to the tab
        // as empty JSON arrays.
        if (canSelectOrgIdList == null || cloudAdnAppIdPair == null) {
            this.getView().showTipNotification(
                ResManager.loadKDString("当前分组的上级分组数据管控范围为空，请先配置上级分组数据管控范围。", "WfAdminTreeListPlugin_29", "bos-wf-formplugin"));
            return;
        }
        
        BaseShowParameter showParameter = new BaseShowParameter();
        // The tab id combines group id and this page id, for example group 123 on page P gives
        // 123_P, so the same group from the same page always gets the same id.
        String newPageId = operateGroup.getString(FID) + "_" + this.getView().getPageId();
        showParameter.setPageId(newPageId);
        showParameter.setPkId(nodeId);
        showParameter.setFormId("wf_admin_group_detail");
        showParameter.setCustomParam(ORG_VIEW_TYPE, operateGroup.getString(ORG_VIEW_TYPE));
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Passes this page's id so the opened tab can refer back to the tree page.
        showParameter.getCustomParams().put("oriPageId", this.getView().getPageId());
        showParameter.setStatus(OperationStatus.EDIT);
        showParameter.setCaption(
            ResManager.loadKDString("流程数据管理分组授权", "WfAdminGroupDetailPlugin_15", "bos-wf-formplugin"));
        
        // 设置可选组织列表
        showParameter.getCustomParams().put("canSelectOrgIdList", SerializationUtils.toJsonString(canSelectOrgIdList));
        // 设置可选定制云&应用列表
        showParameter.getCustomParams().put("canSelectCloudIdList", SerializationUtils.toJsonString(cloudAdnAppIdPair.getKey()));
        showParameter.getCustomParams().put("canSelectAppIdList", SerializationUtils.toJsonString(cloudAdnAppIdPair.getValue()));
        this.getView().showForm(showParameter);
    }
    
    /**
     * Entry for the authorization operation: checks the group-authorization permission and focus,
     * then delegates.
     */
    private void groupAuthorization() {
        // 权限拦截
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "a479ec06000000ac", "wf_admin_user", PERMISSION_GROUP_AUTH)) {
            this.getView()
                .showErrorNotification(ResManager.loadKDString("您没有“流程数据管理”页面的“分组授权”权限。", "WfAdminTreeListPlugin_18", "bos-wf-formplugin"));
            return;
        }
        String nodeId = getTreeFocusId();
        if (nodeId == null) {
            return;
        }
        groupAuthorizationByNodeId(nodeId);
    }
    
    /**
     * Does nothing when the page has no search control. Each press of Enter with non-empty text
     * searches group names within the user's scope.
     */
    private void registerGroupSearch() {
        Search search = (Search)this.getControl(GROUP_SEARCH);
        if (search == null) {
            return;
        }
        search.addEnterListener(item -> {
            TreeView tv = this.getView().getControl(TREEVIEW);
            // Read before the refresh so focus can return to this node when the search finds
            // nothing.
            String oldNodeId = getTreeFocusId();
            String searchText = item.getText();
            if (StringUtils.isNotEmpty(searchText)) {
                // 刷新分组树
                this.refreshTreeListView();
                
                TreeNode focusNode = this.getFocusNodeByGroupName(searchText);
                
                if (focusNode != null) {
                    tv.focusNode(focusNode);
                    tv.treeNodeClick(focusNode.getParentid(), focusNode.getId());
                } else if (StringUtils.isNotBlank(oldNodeId)) {
                    // If the previously focused group was deleted meanwhile, focus falls back to
                    // the group from getRootGroupInfo.
                    DynamicObject dynamicObject = wfAdminGroupService.getGroupInfoByPkId(Long.valueOf(oldNodeId));
                    if (Objects.isNull(dynamicObject)) {
                        dynamicObject = wfAdminGroupService.getRootGroupInfo();
                    }
                    TreeNode fNode = new TreeNode(dynamicObject.getString(PARENT_ID), dynamicObject.getString(FID), dynamicObject.getString(GROUP_NAME));
                    tv.focusNode(fNode);
                    tv.treeNodeClick(fNode.getParentid(), fNode.getId());
                }
                
                // Stored after the lookup, so getFocusNodeByGroupName compares against the
                // previous search text and can tell a repeat press from a new search.
                getPageCache().put("searchText", searchText);
            }
        });
    }
    
    /**
     * Returns the matching group to focus, cycling through matches on repeated searches. It
     * returns null when there are no matches, showing a tip, or when the user controls no groups,
     * showing nothing.
     */
    private TreeNode getFocusNodeByGroupName(String searchText) {
        // 获取可管辖的所有分组
        List<Long> canDoGroupList = wfAdminGroupService.listCanDoGroupId();
        if (!CollectionUtils.isNotEmpty(canDoGroupList)) {
            return null;
        }
        DynamicObjectCollection groupList = wfAdminGroupService.listGroupInfoByGroupName(searchText, canDoGroupList);
        if (CollectionUtils.isNotEmpty(groupList)) {
            // 相同搜索词重复回车时依次定位下一个匹配分组
            String cacheSearchText = getPageCache().get("searchText");
            // Example with 3 matches: the first press uses index 0 and stores 1. Later presses use
            // 1, then 2. The fourth press reads 3, which is >= 3, so it wraps to 0 and stores 1.
            // New text restarts at 0.
            int searchIndex = 0;
            if (cacheSearchText != null && StringUtils.equals(cacheSearchText, searchText)) {
                searchIndex = getPageCache().get("searchIndex") == null ? 0 : Integer.parseInt(getPageCache().get("searchIndex"));
                searchIndex = searchIndex >= groupList.size() ? 0 : searchIndex;
            }
            getPageCache().put("searchIndex", String.valueOf(searchIndex + 1));
            TreeNode treeNode = new TreeNode();
            treeNode.setId(groupList.get(searchIndex).getString(FID));
            treeNode.setParentid(groupList.get(searchIndex).getString(PARENT_ID));
            return treeNode;
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("找不到对应查询结果。", "WfAdminTreeListPlugin_25", "bos-wf-formplugin"));
            return null;
        }
    }
    
    /**
     * Rebuilds the tree from the data; every caller does this before focusing a node that may have
     * been added or removed.
     */
    private void refreshTreeListView() {
        ListView listView = (ListView) this.getView();
        listView.getTreeListView().refreshTreeView();
    }

    /**
     * Clicking an administrator link moves tree focus to that administrator's group. Every path
     * cancels the default hyperlink action.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // 点击管理员超链接时，定位到其所在分组
        Object primaryKeyValue = ((BillListHyperLinkClickEvent)args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
        DynamicObject adminInfo = wfAdminGroupUserService.getAdminByPkId(Long.parseLong(primaryKeyValue.toString()));
        if (adminInfo == null) {
            this.getView().showTipNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "WfAdminTreeListPlugin_11", "bos-wf-formplugin"));
            args.setCancel(true);
            return;
        }
        TreeView tv = this.getControl(TREEVIEW);
        String focusNodeId = getTreeFocusId();
        DynamicObject groupInfo = wfAdminGroupService.getGroupInfoByPkId(adminInfo.getLong(GROUP_ID));
        if (Objects.isNull(groupInfo)) {
            this.getView().showTipNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "WfAdminTreeListPlugin_11", "bos-wf-formplugin"));
            args.setCancel(true);
            return;
        }
        // A level-1 group is refocused even when it is already focused; other groups that are
        // already focused get a tip only.
        if (StringUtils.equals(focusNodeId, groupInfo.getString(FID)) && groupInfo.getInt(LEVEL) != 1) {
            this.getView().showTipNotification(ResManager.loadKDString("已经定位在当前分组，无需跳转。", "WfAdminTreeListPlugin_8", "bos-wf-formplugin"));
        } else {
            TreeNode treeNode =
                new TreeNode(groupInfo.getString(PARENT_ID), groupInfo.getString(FID), groupInfo.getString(GROUP_NAME));
            tv.focusNode(treeNode);
            tv.treeNodeClick(treeNode.getParentid(), treeNode.getId());
        }
        args.setCancel(true);
    }
    
    /**
     * Returns null for an empty id or "0" and shows a select-a-node error, so callers can simply
     * return on null without a message of their own.
     */
    private String getTreeFocusId() {
        TreeView treeView = this.getView().getControl(TREEVIEW);
        String nodeId = treeView.getTreeState().getFocusNodeId();
        if (WfUtils.isEmpty(nodeId) || "0".equals(nodeId)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择节点。", "WfAdminTreeListPlugin_10", "bos-wf-formplugin"));
            return null;
        }
        return nodeId;
    }
}
