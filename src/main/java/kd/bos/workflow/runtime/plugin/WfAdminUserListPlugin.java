/*
 * Runs a tree-plus-list page of workflow data-administrator users: the tree focuses an admin
 * group, and the list shows the group-user records in groups the current user may see. Delete,
 * enable, disable, add-user and refresh arrive as operations in beforeDoOperation, while log query
 * and role-user sync arrive as toolbar clicks in itemClick. Each change flow checks a permission,
 * caps the batch with isNoMoreThanMaxSize, and splits the chosen rows into permitted and forbidden
 * groups through getOperateDataInfo. It then clears per-user admin cache entries, persists, stores
 * change-log ids for the view and calls refresh. Adding users takes two steps: addAdminUser opens
 * a user picker, and closedCallBack inserts the returned users into the focused group. The tree's
 * focused node, read through getTreeFocusId, is the state that most of these flows read.
 */
package kd.bos.workflow.runtime.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Delete;
import kd.bos.entity.operate.Save;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.util.BaseChangeLogsUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.group.BatchOperateInfoDto;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.runtime.update.WfAdminDataUpdater;
import kd.bos.workflow.service.WfAdminGroupService;
import kd.bos.workflow.service.WfAdminGroupUserService;
import kd.bos.workflow.service.impl.ServiceFactory;

import org.apache.commons.compress.utils.Lists;

/**
 * Implements ClickListener and IConfirmCallBack so one instance gets toolbar item clicks and
 * message-box results; the tree-list base class supplies the filter, row-click and operation
 * events overridden here.
 */
public class WfAdminUserListPlugin extends AbstractTreeListPlugin implements ClickListener, IConfirmCallBack {

    /**
     * Static and shared by all instances; written only when a role-user sync or a change-log
     * record fails.
     */
    protected static Log logger = LogFactory.getLog(WfAdminUserListPlugin.class);

    /**
     * Both services are resolved once per plugin instance. The group service returns group records
     * and operable group ids, and the group-user service reads and lists the administrator
     * records.
     */
    private final WfAdminGroupService wfAdminGroupService =
            ServiceFactory.getService(WfAdminGroupService.class);
    private final WfAdminGroupUserService wfAdminGroupUserService =
            ServiceFactory.getService(WfAdminGroupUserService.class);

    private static final String FID = "id";

    private static final String ADMIN_USER_ID = "adminuserid";

    private static final String PARENT_ID = "parentid";

    private static final String GROUP_ID = "groupid";

    private static final String GROUP_NAME = "groupname";

    private static final String TYPE = "type";

    private static final String ADMIN_TYPE = "admintype";

    private static final String STATUS = "status";

    private static final String CREATE_DATE = "createdate";

    private static final String MODIFY_DATE = "modifydate";

    private static final String ORG_SYNC_SUP = "orgsyncsup";

    private static final String APP_SYNC_SUP = "appsyncsup";

    /**
     * Operation key for adding users. beforeDoOperation does not cancel it, and insertAdminUser
     * reuses it as the change-log type for new records.
     */
    private static final String DONOTHING_ADDUSER = "donothing_adduser";

    private static final String BTN_ENABLE = "enable";

    /**
     * The disable button's key differs from its operation key, while the enable button shares the
     * key "enable" with its operation, so setEnableBarItemAp addresses that button through
     * OPERATE_ENABLE.
     */
    private static final String BTN_DISABLE = "baritemap";

    private static final String BTN_QUERY_LOG = "querylog";

    private static final String BTN_SYNC_ROLE_USER = "syncroleuser";

    private static final String OPERATE_DELETE = "delete";

    private static final String OPERATE_ENABLE = "enable";

    private static final String OPERATE_DISABLE = "disable";

    private static final String REFRESH = "refresh";

    private static final String USER_DELETE_CALL_BACK = "UserDeleteCallBack";

    private static final String BOS_USER_CALL_BACK = "bosUserCallBack";

    private static final String TREE_VIEW = "treeview";

    private static final String ADMIN_GROUP = "adminGroup";

    private static final String BOS_USER = "bos_user";

    private static final String DEFAULT_TYPE = "global";

    /**
     * Written into the status field of new and updated records; setEnableBarItemAp reads the same
     * field back as a boolean.
     */
    private static final Integer ENABLE_STATUS = 1;

    private static final Integer DISABLE_STATUS = 0;

    private static final String LOG_TYPE_ADMIN_USER = "adminUser";

    /**
     * Permission item numbers passed to checkPermission together with the fixed app id and the
     * "wf_admin_user" entity; each check below uses its own item number.
     */
    private static final String PERMISSION_ADD_USER = "5+C=GDJQXHGM"; // 流程数据管理：新增用户

    private static final String PERMISSION_DELETE_USER = "5+C=IAXSC8XD"; // 流程数据管理：删除用户

    private static final String PERMISSION_SYNC_ROLE_USER = "51=U1IB5RFW9"; // 流程数据管理：同步流程数据管理员数据

    @Override
    public void initialize() {
        super.initialize();
        // Newest-modified records show first until the user picks another sort order.
        BillList list = this.getView().getControl("billlistap");
        // 默认修改时间倒序排序
        list.setOrderBy(MODIFY_DATE + " desc");
    }

    private void refresh() {
        // The selection is cleared before reloading, so the next enable, disable or delete reads
        // only rows picked after the reload, and not ids of rows that may be gone.
        IListView listView = (IListView)this.getView();
        listView.clearSelection();
        listView.refresh();
    }

    /**
     * Adds up to three conditions to the list query. Records in group 0 are always excluded. A
     * user with no administrator record in any group gets a list with no rows. When
     * listCanDoGroupId returns an empty list, no group restriction is added and only the other
     * conditions apply.
     */
    protected void setDefaultFilter(SetFilterEvent e) {
        // 排除分组id为0的数据
        e.getQFilters().add(new QFilter(GROUP_ID, "!=", 0));
        DynamicObjectCollection adminGroupList =
                wfAdminGroupUserService.listAdminByUserId(RequestContext.get().getCurrUserId());
        // 如果当前用户不在权限中存在，则列表为空
        if (adminGroupList == null || adminGroupList.isEmpty()) {
            // A condition that is always false, so the query returns nothing rather than records
            // of other groups.
            e.getQFilters().add(new QFilter("1", "!=", 1));
        }
        // 过滤录入范围内分组的管理员
        List<Long> canDoGroupIdList = wfAdminGroupService.listCanDoGroupId();
        if (WfUtils.isNotEmptyForCollection(canDoGroupIdList)) {
            e.getQFilters().add(new QFilter(GROUP_ID, "in", canDoGroupIdList));
        }
    }

    /**
     * The enable and disable buttons are re-evaluated each time a row click changes the selection.
     */
    public void listRowClick(ListRowClickEvent evt) {
        ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
        setEnableBarItemAp(rows);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // 拼接树节点过滤条件
        String initGroupId = this.getView().getPageCache().get("initGroupId");
        if (StringUtils.isNotBlank(initGroupId)) {
            e.getQFilters().add(new QFilter(GROUP_ID, "=", Long.valueOf(initGroupId)));
            this.getView().getPageCache().remove("initGroupId");
        }
        // The default filters are added last, so they narrow whatever the base class and the group
        // id condition already set.
        setDefaultFilter(e);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        // Only the user picker's close is handled, and only when it returned at least one row;
        // cancelling the picker returns nothing, so nothing is inserted.
        String actionId = e.getActionId();
        // 返回用户弹窗
        ListSelectedRowCollection userIdList = (ListSelectedRowCollection)e.getReturnData();
        if (StringUtils.equals(BOS_USER_CALL_BACK, actionId) && WfUtils.isNotEmptyForCollection(userIdList)) {
            // Null when no node or the "0" node is focused; the picked users are then dropped
            // without a message.
            String nodeId = getTreeFocusId();
            if (nodeId == null) {
                return;
            }
            // 被选中的节点，必须存在
            DynamicObject groupInfo = wfAdminGroupService.getGroupInfoByPkId(Long.valueOf(nodeId));
            if (Objects.isNull(groupInfo)) {
                this.getView().showTipNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "WfAdminUserListPlugin_15",
                    "bos-wf-formplugin", new Object[0]));
                return;
            }
            // The limit is checked on the raw picker result, before members are removed; when over
            // the limit the error is shown and nothing is inserted.
            if (isNoMoreThanMaxSize(userIdList.size())) {
                // 查询当前管理分组的所有的用户
                DynamicObjectCollection listExistUser = wfAdminGroupUserService.listAdminByGroupId(Long.valueOf(nodeId));
                if (WfUtils.isNotEmptyForCollection(listExistUser)) {
                    // 过滤已经存在的用户Id
                    Set<Long> existUserIdSet =
                        listExistUser.stream().map(user -> (Long)user.get(ADMIN_USER_ID)).collect(Collectors.toSet());
                    userIdList.removeIf(userId -> existUserIdSet.contains((Long)userId.getPrimaryKeyValue()));
                }
                Set<Long> userIdSet =
                    userIdList.stream().map(userId -> (Long)userId.getPrimaryKeyValue()).collect(Collectors.toSet());
                // When every picked user was already a member, nothing is saved and no message is
                // shown.
                if (WfUtils.isNotEmptyForCollection(userIdSet)) {
                    insertAdminUser(userIdSet, Long.valueOf(nodeId));
                }
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Any result other than Yes, such as No or a closed box, ends here without deleting.
        if (!MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            return;
        }
        if (USER_DELETE_CALL_BACK.equals(messageBoxClosedEvent.getCallBackId())) {
            deleteAdminUsers();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Delete, enable, disable and refresh are carried out here and then cancelled, so the
        // standard operation behind the key never runs. Add-user is left uncancelled because it
        // only opens the picker.
        super.beforeDoOperation(args);
        String operationKey = ((FormOperate)args.getSource()).getOperateKey();
        switch (operationKey) {
            case OPERATE_DELETE:
                deleteAdminUsers();
                // Runs after deleteAdminUsers, which puts the deleted pk ids into the view's
                // change-log cache; a new Delete object serves as the log source.
                addChangLog(this.getView(), new Delete());
                args.setCancel(true);
                break;
            case OPERATE_DISABLE:
            case OPERATE_ENABLE:
            	enableOrDisableUser(operationKey);
                // The real operation object is the log source here, after enableOrDisableUser has
                // put the changed pk ids into the change-log cache.
                addChangLog(this.getView(), args.getSource());
                args.setCancel(true);
                break;
            case DONOTHING_ADDUSER:
            	// Only opens the user picker; the records are saved later in closedCallBack when
            	// the picker closes.
            	addAdminUser();
                break;
            case REFRESH:
            	refreshPage();
    			args.setCancel(true);
                break;
            default:
                break;
        }
    }

    /**
     * 单据列表工具栏按钮点击事件
     *
     * @param evt 事件类
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
    	super.itemClick(evt);
        // Log query and sync are plain toolbar items rather than operations, so they are handled
        // here and not in beforeDoOperation.
        String itemKey = evt.getItemKey();
        if (BTN_QUERY_LOG.equals(itemKey)) {
            queryLog();
        }
        if (BTN_SYNC_ROLE_USER.equals(itemKey)) {
            // 添加同步前端按钮的权限校验
            if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                    "a479ec06000000ac", "wf_admin_user", PERMISSION_SYNC_ROLE_USER)) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("您没有“流程数据管理”页面的“同步流程数据管理员数据”权限。", "WfAdminTreeListPlugin_27",
                                "bos-wf-formplugin", new Object[0]));
                return;
            }
            try {
                // Any exception from the sync, the tree reload or the focus steps goes to the
                // catch block, which logs it and shows the failure message instead of the success
                // message.
                WfAdminDataUpdater.get().batchInsertRoleUsers();
                // 刷新树
                ListView listView = (ListView)this.getView();
                listView.getTreeListView().refreshTreeView();
                // 树节点
                TreeView tree = this.getView().getControl(TREE_VIEW);
                TreeNode focusNode = new TreeNode();
                // After the sync the root group is focused, whatever node was focused before.
                DynamicObject groupInfo = wfAdminGroupService.getRootGroupInfo();
                focusNode.setParentid(String.valueOf(groupInfo.getLong(PARENT_ID)));
                focusNode.setId(String.valueOf(groupInfo.getLong(FID)));
                // 聚焦到顶层分组
                tree.focusNode(focusNode);
                // Fires a node click with the root's parent id and id, so the tree runs its click
                // handling for the root group rather than only moving the highlight.
                tree.treeNodeClick(groupInfo.getString(PARENT_ID), groupInfo.getString(FID));
                this.getView().showSuccessNotification(
                        ResManager.loadKDString("数据同步成功。", "WfAdminUserListPlugin_16", "bos-wf-formplugin", new Object[0]));
            } catch (Exception e) {
                logger.error("同步流程数据管理员数据失败, e = ", e);
                this.getView().showErrorNotification(
                        ResManager.loadKDString("数据同步失败。请重试。", "WfAdminUserListPlugin_17", "bos-wf-formplugin", new Object[0]));
            }
        }
    }

    /**
     * Counts how many selected records are enabled and sets the buttons from that count. Example
     * with three rows: three enabled turns enable off and disable on; none enabled does the
     * reverse; one or two enabled turns both off. With no selection both are on.
     */
    private void setEnableBarItemAp(ListSelectedRowCollection rows) {
        if (WfUtils.isNotEmptyForCollection(rows)) {
            // 统计选中行中已启用的数据
            List<Long> idList = new ArrayList<>(rows.size());
            for (ListSelectedRow row : rows) {
                idList.add((Long)row.getPrimaryKeyValue());
            }
            // Records are read again by pk id, so the count reflects stored status rather than
            // what the list showed.
            DynamicObjectCollection adminList = wfAdminGroupUserService.listAdminByPkId(idList);
            // A record whose status string is null counts as not enabled.
            int count = (int)adminList.stream().filter(
                    item -> item.getString(STATUS) != null && Objects.equals(item.getBoolean(STATUS), Boolean.TRUE))
                .count();
            if (count == 0) {
                // 禁用禁用按钮
                this.getView().setEnable(Boolean.FALSE, BTN_DISABLE);
                // 启用启用按钮
                this.getView().setEnable(Boolean.TRUE, OPERATE_ENABLE);
            } else if (count == rows.size()) {
                // 禁用启用按钮
                this.getView().setEnable(Boolean.FALSE, OPERATE_ENABLE);
                // 启用禁用按钮
                this.getView().setEnable(Boolean.TRUE, BTN_DISABLE);
            } else {
                // 禁用启用和禁用按钮
                this.getView().setEnable(Boolean.FALSE, OPERATE_ENABLE, BTN_DISABLE);
            }
        } else {
            // 未选中行时启用全部按钮
            this.getView().setEnable(Boolean.TRUE, BTN_DISABLE, OPERATE_ENABLE);
        }
    }

    /**
     * 刷新页面
     */
    private void refreshPage() {
        // With no usable focused node only the list is reloaded; otherwise the tree is reloaded
        // and focus is restored.
        String nodeId = getTreeFocusId();
        // 为空刷新列表即可
        if (nodeId == null) {
            refresh();
            return;
        }
        // 刷新树节点
        ListView listView = (ListView)this.getView();
        listView.getTreeListView().refreshTreeView();
        // 判断用户是否在流程数据管理员用户表中缺失数据
        List<Long> userIdList = PermissionServiceHelper.getUsersByRoleID("1GB7AW=QYD2S");
        Long userId = RequestContext.get().getCurrUserId();
        if (WfUtils.isNotEmptyForCollection(userIdList) && userIdList.contains(userId)) {
            // Looks for the current user's record in group 100000; no record means the prompt to
            // run the sync is shown, and the refresh goes on.
            DynamicObject userInfo = wfAdminGroupUserService.getAdminByUserIdAndGroupId(userId, 100000L);
            // 提示需要更新数据
            if (Objects.isNull(userInfo)) {
                this.getView().showMessage(
                        ResManager.loadKDString("请点击“同步流程数据管理员数据”按钮更新数据。", "WfAdminUserListPlugin_20",
                                "bos-wf-formplugin", new Object[0]));
            }
        }
        // 选中被选中的节点
        TreeView tree = this.getView().getControl(TREE_VIEW);
        TreeNode focusNode = new TreeNode();
        // 查询节点是否存在
        DynamicObject groupInfo = wfAdminGroupService.getGroupInfoByPkId(Long.valueOf(nodeId));
        // 节点不存在查询当前用户有权限的第一个节点
        if (Objects.isNull(groupInfo)) {
            // 用户分组权限数据中的第一个节点
            List<Long> groupIdList = WfDataAdminUtils.getUserGroupIdList(RequestContext.get().getCurrUserId());
            // 如果还不存在，就不选择，用户没权限可以看列表
            if (WfUtils.isNotEmptyForCollection(groupIdList)) {
                // The first record in the order the service returns becomes the new focus, and a
                // node click is fired for it.
                DynamicObjectCollection groupInfoList = wfAdminGroupService.listGroupInfoByPkId(groupIdList);
                if (groupInfoList != null && !groupInfoList.isEmpty()) {
                    focusNode.setParentid(String.valueOf(groupInfoList.get(0).getLong(PARENT_ID)));
                    focusNode.setId(String.valueOf(groupInfoList.get(0).getLong(FID)));
                    tree.focusNode(focusNode);
                    tree.treeNodeClick(groupInfoList.get(0).getString(PARENT_ID), groupInfoList.get(0).getString(FID));
                }
            }
            // 存在重新聚焦
        } else {
            // The group still exists, so focus is set again without a node click.
            focusNode.setParentid(String.valueOf(groupInfo.getLong(PARENT_ID)));
            focusNode.setId(String.valueOf(groupInfo.getLong(FID)));
            tree.focusNode(focusNode);
        }
    }

    /**
     * 新增用户
     */
    private void addAdminUser() {
        // 用户是否有新增用户权限
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                "a479ec06000000ac", "wf_admin_user", PERMISSION_ADD_USER)) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("您没有“流程数据管理”页面的“新增用户”权限。", "WfAdminTreeListPlugin_19", "bos-wf-formplugin",
                            new Object[0]));
            return;
        }
        // The checks run in this order: permission, focused node, not root, inside the user's
        // control range, has an org or app range. The picker opens only when all pass; with no
        // focused node the add does nothing and shows no message.
        String nodeId = getTreeFocusId();
        if (nodeId == null) {
            return;
        }
        // 选中节点不为根节点
        if (WfDataAdminUtils.isRootNode(Long.valueOf(nodeId))) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择非根节点。", "WfAdminTreeListPlugin_1",
                "bos-wf-formplugin", new Object[0]));
            return;
        }
        // 判断是否在录入范围内
        if (!WfDataAdminUtils.checkCanOperate(Long.valueOf(nodeId), false)) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("当前分组不在您的控制范围内，您无权进行新增删除等操作。", "WfAdminUserListPlugin_1",
                            "bos-wf-formplugin", new Object[0]));
            return;
        }
        // Groups with no org or app range configured cannot get users; the tip points to the group
        // authorization button.
        if (WfDataAdminUtils.isNoRange(Long.valueOf(nodeId))) {
            this.getView().showTipNotification(
                    ResManager
                            .loadKDString("无法新增用户。请先点击“分组授权”按钮，为该分组配置组织或应用范围。",
                                    "WfAdminUserListPlugin_21", "bos-wf-formplugin", new Object[0]));
            return;
        }
        showUserF7TreeList(Long.valueOf(nodeId));
    }

    /**
     * Builds the picker's filters: leave out the current user and existing members of the group,
     * keep only users from getHaveCloudPermissionUserIdList, and keep only enabled, not forbidden
     * users. Example: current user 5 and members 7 and 8 give "id not in [5, 7, 8]".
     */
    private void showUserF7TreeList(Long groupId) {
        List<QFilter> qFilters = new ArrayList<>(10);
        List<Long> excludeUserIdList = Lists.newArrayList();
        // 过滤当前用户
        excludeUserIdList.add(RequestContext.get().getCurrUserId());
        // 查询当前管理分组的所有的用户
        DynamicObjectCollection groupAdminList = wfAdminGroupUserService.listAdminByGroupId(groupId);
        // 过滤当前分组用户
        if (groupAdminList != null && !groupAdminList.isEmpty()) {
            for (DynamicObject admin : groupAdminList) {
                excludeUserIdList.add(admin.getLong(ADMIN_USER_ID));
            }
        }
        // The list always holds at least the current user, so the "not in" condition never gets an
        // empty list.
        qFilters.add(new QFilter(FID, "not in", excludeUserIdList));
        // 过滤有云权限的用户
        List<Long> includeUserIdList = WfDataAdminUtils.getHaveCloudPermissionUserIdList();
        if (WfUtils.isNotEmptyForCollection(includeUserIdList)) {
            qFilters.add(new QFilter(FID, "in", includeUserIdList));
        } else {
            // With an empty permitted-user list the picker shows no users at all rather than every
            // user.
            qFilters.add(new QFilter("1", "!=", 1));
        }
        // 过滤有效且未被禁用的用户
        qFilters.add(new QFilter("enable", "=", true));
        qFilters.add(new QFilter("isforbidden", "=", false));
        // F7选择用户
        ListShowParameter showParameter = ShowFormHelper.createShowListForm(BOS_USER, true);
        // 设置过滤条件
        showParameter.setListFilterParameter(new ListFilterParameter(qFilters, null));
        // 设置回调事件
        showParameter.setCloseCallBack(new CloseCallBack(this, BOS_USER_CALL_BACK));
        // 弹出F7界面
        this.getView().showForm(showParameter);
    }

    /**
     * 添加用户管理员信息
     *
     * @param userIdSet userId集合
     * @param groupId   groupId
     */
    private void insertAdminUser(Set<Long> userIdSet, Long groupId) {
        // Builds one new record per user id in the group, enabled, with type global and admintype
        // user, and create and modify dates set to now.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("wf_admin_user");
        List<DynamicObject> userList = userIdSet.stream().map(userId -> {
            DynamicObject userInfo = new DynamicObject(mainEntityType);
            userInfo.set(ADMIN_USER_ID, userId);
            userInfo.set(GROUP_ID, groupId);
            userInfo.set(STATUS, ENABLE_STATUS);
            userInfo.set(TYPE, DEFAULT_TYPE);
            userInfo.set(ADMIN_TYPE, "user");
            userInfo.set(MODIFY_DATE, new Date());
            userInfo.set(CREATE_DATE, new Date());
            return userInfo;
        }).collect(Collectors.toList());
        // 清除新增用户管理员缓存信息
        for (DynamicObject adminInfo : userList) {
            // The user's cache entry is removed before saving, keyed by the user id string.
            AdminLevelControlManager.get().removeWfAdminCache(adminInfo.getString(ADMIN_USER_ID));
        }
        // 保存用户管理员信息
        SaveServiceHelper.save(userList.toArray(new DynamicObject[0]));
        //设置变更日志参数
        List<Long> pkIdList = new ArrayList<>(10);
        // The pk ids are read after the save call from the saved objects, and stored with the
        // add-user type for the change log written next.
        for (DynamicObject userInfo : userList) {
            pkIdList.add(userInfo.getLong("id"));
        }
        BaseChangeLogsUtil.putAdminUserBaseArrayCacheWithType(this.getView(), pkIdList, DONOTHING_ADDUSER);
        addChangLog(this.getView(), new Save());
        // 提示添加成功
        this.getView().showSuccessNotification(
                ResManager.loadKDString("添加成功。", "WfAdminUserListPlugin_4", "bos-wf-formplugin", new Object[0]));
        // 刷新页面
        refresh();
    }

    /**
     * 删除分组用户方法
     */
    private void deleteAdminUsers() {
        // 用户是否有删除用户权限
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                "a479ec06000000ac", "wf_admin_user", PERMISSION_DELETE_USER)) {
            // Without the delete permission the method stops before reading the selection.
            this.getView().showErrorNotification(
                    ResManager.loadKDString("您没有“流程数据管理”页面的“删除用户”权限。", "WfAdminTreeListPlugin_20", "bos-wf-formplugin",
                            new Object[0]));
            return;
        }
        // An empty selection or one over the limit ends the method with no refresh; unlike enable
        // and disable, an empty selection shows no tip here.
        ListSelectedRowCollection rows = ((IListView)this.getView()).getSelectedRows();
        if (WfUtils.isNotEmptyForCollection(rows) && isNoMoreThanMaxSize(rows.size())) {
            // Rows in groups the user may operate on are deleted; the rest are only reported.
            BatchOperateInfoDto dataInfo = getOperateDataInfo(rows);
            if (WfUtils.isNotEmptyForCollection(dataInfo.getCanOperateUserList())) {
                // 被删除用户的PkId
                List<Long> canOperateUserPkIdList = Lists.newArrayList();
                for (DynamicObject adminInfo : dataInfo.getCanOperateUserList()) {
                    canOperateUserPkIdList.add(adminInfo.getLong("id"));
                }
                //设置变更日志主表
                BaseChangeLogsUtil.putAdminUserBaseArrayCacheWithType(this.getView(), canOperateUserPkIdList,
                    OPERATE_DELETE);
                // 清除删除用户管理员缓存信息
                for (DynamicObject adminInfo : dataInfo.getCanOperateUserList()) {
                    // The cache is keyed by the raw user foreign key "adminuserid_id", read from
                    // records the service returned, not from list rows.
                    AdminLevelControlManager.get().removeWfAdminCache(adminInfo.getString("adminuserid_id"));
                }
                MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("wf_admin_user");
                DeleteServiceHelper.delete(mainEntityType, canOperateUserPkIdList.toArray());
            }
            // Reports forbidden rows. One selected row with one message gets the short error; any
            // other mix gets a summary. Example: 5 selected, 3 deleted and 2 forbidden give the
            // title with counts 5, 3 and 2, followed by two messages.
            if (WfUtils.isNotEmptyForCollection(dataInfo.getCanNotOperateUserList())) {
                List<String> failMsgList =
                        getFailMsgList(dataInfo.getCanNotOperateUserList(), dataInfo.getUserMap(), OPERATE_DELETE);
                // 弹出错误弹窗
                if (rows.size() == 1 && failMsgList.size() == 1) {
                    showErrorNotifyOneRow();
                } else {
                    showErrorNotifyMoreThanOneRow(OPERATE_DELETE, failMsgList, rows.size(),
                            dataInfo.getCanOperateUserList().size(), dataInfo.getCanNotOperateUserList().size());
                }
            } else {
                this.getView().showSuccessNotification(
                        ResManager.loadKDString("删除成功。", "WfAdminUserListPlugin_3", "bos-wf-formplugin", new Object[0]));
            }
            // 刷新页面
            refresh();
        }
    }

    /**
     * 启用禁用用户方法
     *
     * @param operateKey OPERATE_ENABLE：启用、OPERATE_DISABLE：禁用
     */
	private void enableOrDisableUser(String operateKey) {
		// 用户是否有启用或禁用用户权限
		if (StringUtils.equals(operateKey, OPERATE_ENABLE)) {
			// Enable and disable are checked against separate permission items; any other key
			// skips both checks.
			if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
					"a479ec06000000ac", "wf_admin_user", "4730fc5d000000ac")) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("您没有“流程数据管理”页面的“启用”权限。", "WfAdminTreeListPlugin_21", "bos-wf-formplugin",
								new Object[0]));
				return;
			}
		} else if (StringUtils.equals(operateKey, OPERATE_DISABLE)) {
			if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
					"a479ec06000000ac", "wf_admin_user", "47160c2b000000ac")) {
				this.getView().showErrorNotification(
						ResManager.loadKDString("您没有“流程数据管理”页面的“禁用”权限。", "WfAdminTreeListPlugin_22", "bos-wf-formplugin",
								new Object[0]));
				return;
			}
		}
		ListSelectedRowCollection rows = ((IListView) this.getView()).getSelectedRows();
		// An empty selection shows the standard "no row selected" tip and refreshes nothing.
		if (WfUtils.isEmptyForCollection(rows)) {
			StandardTips.view(this.getView()).notSelectRow();
		} else if (isNoMoreThanMaxSize(rows.size())) {
			BatchOperateInfoDto dataInfo = getOperateDataInfo(rows);
			if (WfUtils.isNotEmptyForCollection(dataInfo.getCanOperateUserList())) {
				// 被操作用户的PkId
				List<Long> canOperateUserPkIdList = Lists.newArrayList();
				for (DynamicObject adminInfo : dataInfo.getCanOperateUserList()) {
					canOperateUserPkIdList.add(adminInfo.getLong("id"));
					// The new status is set on the service's records in memory;
					// SaveServiceHelper.update below writes them.
					adminInfo.set(STATUS, operateKey.equals(OPERATE_ENABLE) ? ENABLE_STATUS : DISABLE_STATUS);
				}
				// 清除启用或禁用用户管理员缓存信息
				for (DynamicObject adminInfo : dataInfo.getCanOperateUserList()) {
					// Cache entries are removed before the update, keyed by the raw user foreign
					// key.
					AdminLevelControlManager.get().removeWfAdminCache(adminInfo.getString("adminuserid_id"));
				}
				// 更新分组用户管理员状态
				SaveServiceHelper.update(dataInfo.getCanOperateUserList().toArray(new DynamicObject[0]));
				// 设置变更日志参数
				BaseChangeLogsUtil.putAdminUserBaseArrayCacheWithType(this.getView(), canOperateUserPkIdList,
						operateKey);
			}
			// Forbidden rows are reported in the same way as in deleteAdminUsers.
			if (WfUtils.isNotEmptyForCollection(dataInfo.getCanNotOperateUserList())) {
				List<String> failMsgList = getFailMsgList(dataInfo.getCanNotOperateUserList(), dataInfo.getUserMap(),
						operateKey);
				// 弹出错误弹窗
				if (rows.size() == 1 && failMsgList.size() == 1) {
					showErrorNotifyOneRow();
				} else {
					showErrorNotifyMoreThanOneRow(operateKey, failMsgList, rows.size(),
							dataInfo.getCanOperateUserList().size(), dataInfo.getCanNotOperateUserList().size());

				}
			} else {
				// The success message is shown whenever no row was forbidden; its text follows the
				// operation key.
				if (StringUtils.equals(operateKey, OPERATE_ENABLE)) {
					this.getView().showSuccessNotification(
							ResManager.loadKDString("启用成功。", "WfAdminUserListPlugin_13", "bos-wf-formplugin", new Object[0]));
				} else {
					this.getView().showSuccessNotification(
							ResManager.loadKDString("禁用成功。", "WfAdminUserListPlugin_14", "bos-wf-formplugin", new Object[0]));
				}
			}
			// 刷新页面
			refresh();
		}
	}

    /**
     * 查询操作记录
     */
    private void queryLog() {
        // 用户是否有变更日志查询权限
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                "a479ec06000000ac", "wf_admin_user", "47150e89000000ac")) {
            // Opening the change-log query needs its own permission item.
            this.getView().showErrorNotification(
                    ResManager.loadKDString("您没有“流程数据管理”页面的“变更日志查询”权限。", "WfAdminTreeListPlugin_23",
                            "bos-wf-formplugin", new Object[0]));
            return;
        }
        BaseChangeLogsUtil.queryLog(this.getView(), ADMIN_GROUP);
    }

    /**
     * 判断数量是否超过最大操作数量
     *
     * @param size 需要操作的数据量
     * @return 超过返回false 未超过返回true
     */
    private boolean isNoMoreThanMaxSize(int size) {
        // The limit is inclusive: a size equal to MAX_OPERATE_SIZE passes. On failure the error is
        // shown here, so callers only stop.
        if (size <= WfDataAdminUtils.MAX_OPERATE_SIZE) {
            return true;
        }
        this.getView().showErrorNotification(String
                .format(ResManager.loadKDString("单次处理不能超过%s条数据，请分批次处理。", "WfAdminUserListPlugin_6", "bos-wf-formplugin", new Object[0]),
                    WfDataAdminUtils.MAX_OPERATE_SIZE));
        return false;
    }

    /**
     * Loads the selected records through getAndUpdateAdminByPkIdList, builds a user id to name map
     * for messages, and puts each record into the can or cannot list by whether its group is in
     * the permitted set. Example: records in groups 10, 20 and 20 with permitted set {20} give one
     * forbidden and two permitted records.
     */
    private BatchOperateInfoDto getOperateDataInfo(ListSelectedRowCollection rows) {
        BatchOperateInfoDto batchOperateInfoDto = new BatchOperateInfoDto();
        List<DynamicObject> canOperateUserList = Lists.newArrayList();
        List<DynamicObject> canNotOperateUserList = Lists.newArrayList();
        List<Long> pkIdList =
            rows.stream().map(row -> (Long)row.getPrimaryKeyValue()).collect(Collectors.toList());
        // 选中的用户信息
        DynamicObject[] adminUserInfoArray = wfAdminGroupUserService.getAndUpdateAdminByPkIdList(pkIdList);
        // 用户名称
        List<Long> userIdList = Arrays.stream(adminUserInfoArray)
            .map(adminUserInfo -> adminUserInfo.getLong("adminuserid_id")).collect(Collectors.toList());
        // Names are fetched for all selected users, though getFailMsgList uses only those of
        // forbidden records.
        Map<Long, ILocaleString> userMap = WfDataAdminUtils.getUserNameMap(userIdList);
        // 获取有操作权限的分组id
        Set<Long> hasPermGroupIdSet = WfDataAdminUtils.getHavePermGroupId(false);
        for (DynamicObject adminUserInfo : adminUserInfoArray) {
            // "groupid_id" reads the raw group foreign key, compared with the permitted group ids.
            if (hasPermGroupIdSet.contains(adminUserInfo.getLong("groupid_id"))) {
                canOperateUserList.add(adminUserInfo);
            } else {
                canNotOperateUserList.add(adminUserInfo);
            }
        }
        batchOperateInfoDto.setCanOperateUserList(canOperateUserList);
        batchOperateInfoDto.setCanNotOperateUserList(canNotOperateUserList);
        batchOperateInfoDto.setUserMap(userMap);
        return batchOperateInfoDto;
    }

    /**
     * 获取错误信息
     *
     * @param canNotDeleteUserList 不能删除的人
     * @param userMap              用户map
     * @return 错误信息
     */
	private List<String> getFailMsgList(List<DynamicObject> canNotDeleteUserList, Map<Long, ILocaleString> userMap,
			String operateKey) {
		// For each forbidden record, builds a message holding its group name and user name and
		// writes a failed operation-log entry for the same pair. Keys other than delete, enable
		// and disable add nothing.
		List<String> failMsg = Lists.newArrayList();
		List<Long> canNotGroupIdList = Lists.newArrayList();
		// 查询没有权限的分组的数据
		for (DynamicObject userList : canNotDeleteUserList) {
			canNotGroupIdList.add(userList.getLong("groupid_id"));
		}
		// 获取未分组信息
		DynamicObjectCollection groupList = wfAdminGroupService.listGroupInfoByPkId(canNotGroupIdList);
		// 储存未分组id与名称
		Map<Long, String> groupMap = new HashMap<>();
		for (DynamicObject groupInfo : groupList) {
			groupMap.put(groupInfo.getLong(FID), groupInfo.getString(GROUP_NAME));
		}
		for (DynamicObject adminUser : canNotDeleteUserList) {
			// The three cases differ only in message keys and in the action passed to the
			// operation log, with status "0".
			switch (operateKey) {
			case OPERATE_DELETE:
				failMsg.add(
						String.format(ResManager.loadKDString("您没有权限删除%1$s %2$s；", "WfAdminUserListPlugin_7",
								"bos-wf-formplugin", new Object[0]), groupMap.get(adminUser.getLong("groupid_id")),
								userMap.get(adminUser.getLong("adminuserid_id")).getLocaleValue()));
				// 添加操作日志
				WfUtils.addOpLogByAppIdWithStatus("wf_admin_user", "delete", "0",
						new MultiLangEnumBridge("删除用户", "BaseChangeLogsUtil_96", "bos-wf-formplugin"),
						new MultiLangEnumBridge("删除%1$s %2$s失败", "BaseChangeLogsUtil_102", "bos-wf-formplugin"),
						new Object[] { groupMap.get(adminUser.getLong("groupid_id")),
									userMap.get(adminUser.getLong("adminuserid_id")).getLocaleValue()});
				break;
			case OPERATE_DISABLE:
				failMsg.add(
						String.format(ResManager.loadKDString("您没有权限禁用%1$s %2$s；", "WfAdminUserListPlugin_9",
								"bos-wf-formplugin", new Object[0]), groupMap.get(adminUser.getLong("groupid_id")),
								userMap.get(adminUser.getLong("adminuserid_id")).getLocaleValue()));
				// 添加操作日志
				WfUtils.addOpLogByAppIdWithStatus("wf_admin_user", "disable", "0",
						new MultiLangEnumBridge("禁用用户", "BaseChangeLogsUtil_100", "bos-wf-formplugin"),
						new MultiLangEnumBridge("禁用%1$s %2$s失败", "BaseChangeLogsUtil_104", "bos-wf-formplugin"),
						new Object[] { groupMap.get(adminUser.getLong("groupid_id")),
								userMap.get(adminUser.getLong("adminuserid_id")).getLocaleValue() });
				break;
			case OPERATE_ENABLE:
				failMsg.add(
						String.format(ResManager.loadKDString("您没有权限启用%1$s %2$s；", "WfAdminUserListPlugin_11",
								"bos-wf-formplugin", new Object[0]), groupMap.get(adminUser.getLong("groupid_id")),
								userMap.get(adminUser.getLong("adminuserid_id")).getLocaleValue()));
				// 添加操作日志
				WfUtils.addOpLogByAppIdWithStatus("wf_admin_user", "enable", "0",
						new MultiLangEnumBridge("启用用户", "BaseChangeLogsUtil_98", "bos-wf-formplugin"),
						new MultiLangEnumBridge("启用%1$s %2$s失败", "BaseChangeLogsUtil_103", "bos-wf-formplugin"),
						new Object[] { groupMap.get(adminUser.getLong("groupid_id")),
								userMap.get(adminUser.getLong("adminuserid_id")).getLocaleValue()});
				break;
			}
		}
		return failMsg;
	}

    /**
     * 多行操作时的错误弹窗提示
     *
     * @param failMsgList 错误信息集合
     * @param totalNum    总数
     * @param successNum  成功数目
     * @param failNum     失败数目
     */
	private void showErrorNotifyMoreThanOneRow(String operateKey, List<String> failMsgList, int totalNum,
			int successNum, int failNum) {
		// Stays empty for keys other than the three handled, so the result box then has no title.
		String titleStr = "";
		switch (operateKey) {
		case OPERATE_DELETE:
			titleStr = String.format(
					ResManager.loadKDString("共%1$s条数据，删除成功%2$s条，失败%3$s条", "WfAdminUserListPlugin_8",
							"bos-wf-formplugin", new Object[0]),
					totalNum, successNum, failNum);
			break;
		case OPERATE_DISABLE:
			titleStr = String.format(ResManager.loadKDString("共%1$s条数据，禁用成功%2$s条，失败%3$s条",
					"WfAdminUserListPlugin_10", "bos-wf-formplugin", new Object[0]), totalNum, successNum, failNum);
			break;
		case OPERATE_ENABLE:
			titleStr = String.format(ResManager.loadKDString("共%1$s条数据，启用成功%2$s条，失败%3$s条",
					"WfAdminUserListPlugin_12", "bos-wf-formplugin", new Object[0]), totalNum, successNum, failNum);
			break;
		}
		// The title carries the total, success and failure counts, and the messages list each
		// forbidden row.
		WfDataAdminUtils.showOperationResult(failMsgList, this.getView(), titleStr, false);
	}

    /**
     * 一行数据操作失败时的错误弹窗提示
     */
    private void showErrorNotifyOneRow() {
        // Uses the same text as the out-of-range check in addAdminUser.
        this.getView().showErrorNotification(
            ResManager.loadKDString("当前分组不在您的控制范围内，您无权进行新增删除等操作。", "WfAdminUserListPlugin_1", "bos-wf-formplugin", new Object[0]));
    }

    /**
     * 获取树节点的焦点
     *
     * @return 树节点的焦点
     */
    private String getTreeFocusId() {
        TreeView treeView = this.getView().getControl(TREE_VIEW);
        // Returns null for an empty id and for "0"; group 0 is also excluded from the list by
        // setDefaultFilter.
        final String nodeId = treeView.getTreeState().getFocusNodeId();
        if (WfUtils.isEmpty(nodeId) || "0".equals(nodeId)) {
            return null;
        }
        return nodeId;
    }

    private void addChangLog(IFormView view, Object source) {
        // Any failure while writing the change log is only logged, so the change already saved and
        // the message already shown stay as they are.
        try {
            BaseChangeLogsUtil.addChangeLog(view, source, LOG_TYPE_ADMIN_USER);
        } catch (Exception e) {
            logger.error("addChangLog_记录管理员分组操作日志发生异常, e = ", e);
        }
    }
}
