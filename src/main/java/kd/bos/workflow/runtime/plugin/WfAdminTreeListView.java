/*
 * Shows the current user's workflow data admin groups as a tree beside a bill list, and filters
 * that list to the clicked group. refresh builds the whole tree in one pass. It reads the root
 * group, the groups the user belongs to and the full group list, then keeps only the user's
 * groups, their ancestors and their descendants. When there is no root group, or the user is in no
 * group and lacks the role checked, a message box with the CLOSE_PAGE_CALL_BACK id is shown, and
 * confirmCallBack closes the page once it is dismissed. Node clicks replace the list's query
 * filter with the clicked group's id.
 */
package kd.bos.workflow.runtime.plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.filter.FilterContainer;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxLink;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.AbstractTreeListView;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.message.config.WorkflowNetworkConfigProperties;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.group.WfDataAdminUtils;
import kd.bos.workflow.service.WfAdminGroupService;
import kd.bos.workflow.service.WfAdminGroupUserService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 流程数据管理权限树形单据列表插件
 */
public class WfAdminTreeListView extends AbstractTreeListView
    implements TreeNodeQueryListener, TreeNodeClickListener, IConfirmCallBack {

  private static final String FID = "id";
  private static final String GROUP_ID = "groupid";
  private static final String GROUP_NAME = "groupname";
  private static final String IF_LEFT = "ifleft";
  private static final String CREATE_DATE = "createdate";
  /**
   * Callback id shared by refresh's message boxes and confirmCallBack, so that dismissing those
   * messages closes the page.
   */
  private static final String CLOSE_PAGE_CALL_BACK = "closePageCallBack";
  private static final WfAdminGroupService wfAdminGroupService =
          ServiceFactory.getService(WfAdminGroupService.class);
  private static final WfAdminGroupUserService wfAdminGroupUserService =
          ServiceFactory.getService(WfAdminGroupUserService.class);

  @Override
  public void initialize(IListView view, TreeView tv) {
    super.initialize(view, tv);
    // The tree sends node queries and clicks back to this object, which handles them in
    // queryTreeNodeChildren and treeNodeClick.
    tv.addTreeNodeQueryListener(this);
    tv.addTreeNodeClickListener(this);
  }

  /**
   * Rebuilds the tree, showing a KDException's message instead of letting it propagate.
   */
  public void refreshTreeView() {
    try {
      refresh();
    } catch (KDException e) {
      view.showMessage(e.getMessage());
    }
  }

  public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    String callBackId = messageBoxClosedEvent.getCallBackId();
    // Only messages raised with CLOSE_PAGE_CALL_BACK close the page; other callbacks are ignored.
    if (CLOSE_PAGE_CALL_BACK.equals(callBackId)) {
      treeview.getView().close();
    }


  }

  @Override
  public void treeNodeClick(TreeNodeEvent nodeEvent) {
    // Node ids are the group ids as strings, set in refresh and queryChildren, so they parse back
    // to the Long stored in groupid.
    String nodeId = (String) nodeEvent.getNodeId();
    QFilter qFilter =
        new QFilter(GROUP_ID, "=", Long.valueOf(nodeId));
    // Ensures treeModel exists, creating it lazily through getTreeModel.
    treeModel = getTreeModel();
    FilterParameter filterParameter = new FilterParameter();
    filterParameter.setFilter(qFilter);
    FilterContainer search = (FilterContainer) this.view.getControl("filtercontainerap");
    // Clears the fast-search filter so a previous search is not applied on top of the new group
    // filter.
    search.clearFast();
    BillList billList = (BillList) this.view.getControl("billlistap");
    billList.setQueryFilterParameter(filterParameter);
    // The list rows change with the new filter, so the old selection is dropped before reloading.
    this.view.clearSelection();
    billList.refresh();
  }

  @Override
  public void treeNodeDoubleClick(TreeNodeEvent e) {

  }

  public void refresh() {
    // Removes existing nodes first so that repeated refreshes do not stack duplicate trees.
    treeview.deleteAllNodes();
    List<TreeNode> nodes = new ArrayList<>();
    DynamicObject rootInfo = wfAdminGroupService.getRootGroupInfo();
    if (Objects.isNull(rootInfo)) {
      treeview.getView().showMessage(ResManager.loadKDString("根节点数据未初始化，暂时无法使用该功能。", "WfAdminTreeListView_3","bos-wf-formplugin",
                      new Object[0]),
              MessageTypes.Default, new ConfirmCallBackListener(CLOSE_PAGE_CALL_BACK));
      return;
    }
    TreeNode rootNode = new TreeNode();
    String rootId = rootInfo.getString(FID);
    String groupName = rootInfo.getString(GROUP_NAME);
    // Falls back to a localized default title when the root group has no name.
    rootNode.setText(WfUtils.isNotEmpty(groupName) ? groupName : ResManager.loadKDString("流程数据管理分组",
            "WfAdminTreeListView_1","bos-wf-formplugin", new Object[0]));
    rootNode.setId(rootId);
    // An empty parent id marks this node as the tree's top.
    rootNode.setParentid("");
    nodes.add(rootNode);
    // 当前用户所在的管理分组
    Long userId = RequestContext.get().getCurrUserId();
    DynamicObjectCollection userInfoList = wfAdminGroupUserService.listAdminByUserId(userId);
    // 当前用户不在任何管理分组内
    if (userInfoList == null || userInfoList.isEmpty()) {
      // The user is in no group, so membership in this fixed role decides which message follows.
      List<Long> userIdList = PermissionServiceHelper.getUsersByRoleID("1GB7AW=QYD2S");
      if (WfUtils.isNotEmptyForCollection(userIdList) && userIdList.contains(userId)) {
        // 提示管理员同步数据
        treeview.getView().showMessage(ResManager.loadKDString("请点击“同步流程数据管理员数据”按钮更新数据。",
                "WfAdminTreeListView_4","bos-wf-formplugin", new Object[0]));
        // Role members see only a closed root with no children until the data is synchronized.
        rootNode.setIsOpened(false);
        rootNode.setChildren(null);
        treeview.addNodes(nodes);
        ITreeModel treeModel = ((IListView) treeview.getView()).getTreeListView().getTreeModel();
        treeModel.setRoot(rootNode);
      } else {
        List<MessageBoxLink> boxLink = new ArrayList<>();
        MessageBoxLink messageBoxLink = new MessageBoxLink();
        messageBoxLink.setIndex(0);
        messageBoxLink.setText(
                ResManager.loadKDString("查看帮助文档", "WfAdminTreeListView_6","bos-wf-formplugin",
                        new Object[0]));
        messageBoxLink.setUrl(WorkflowNetworkConfigProperties.getWfAdminUrl());
        boxLink.add(messageBoxLink);
        treeview
                .getView()
                .showMessage(
                        ResManager.loadKDString(
                                "您不在流程数据管理分组内，请联系流程数据管理员或分组内用户为您分配。（流程数据管理员为安全管理-通用角色-流程数据管理员分配的用户） #{0}",
                                "WfAdminTreeListView_5", "bos-wf-formplugin",
                                new Object[0]),
                        boxLink,
                        MessageTypes.Default,
                        new ConfirmCallBackListener(CLOSE_PAGE_CALL_BACK));
      }
    } else {
      List<Long> groupIdList = new ArrayList<>(10);
      for (DynamicObject userDynObj : userInfoList) {
        // Group ids arrive as strings on the membership rows and are converted to Long to match
        // the keys of idMap and parentIdMap.
        groupIdList.add(Long.valueOf(userDynObj.getString(GROUP_ID)));
      }
      // 当前用户有分组权限信息，应继续构造树
      rootNode.setIsOpened(true);
      // 管理分组列表
      DynamicObjectCollection groupInfoList = wfAdminGroupService.listAllGroups();
      // <父节点Id，子节点列表>
      Map<Long, List<DynamicObject>> parentIdMap =
              WfDataAdminUtils.getParentIdMap(groupInfoList);
      // <Id，节点对象>
      Map<Long, DynamicObject> idMap = WfDataAdminUtils.getIdMap(groupInfoList);
      // 所有可以操作的分组
      Set<Long> canDoGroupIdList = new HashSet<>(16);
      // Example: if the user is in group 5, whose parent is 2 under root 1, and 5 has child 7, the
      // set becomes {5, 2, 7}. Ancestors are needed because queryChildren starts at the root and
      // only descends through groups in this set, so without 2 group 5 could not be reached.
      canDoGroupIdList.addAll(groupIdList);
      // 找上级和下级
      for (Long groupId : groupIdList) {
        canDoGroupIdList.addAll(WfDataAdminUtils.getAllParentGroupIds(groupId, idMap));
        canDoGroupIdList.addAll(WfDataAdminUtils.getChildGroupIds(groupId, parentIdMap));
      }
      // 构造子节点
      rootNode.setChildren(queryChildren(Long.valueOf(rootId), canDoGroupIdList, parentIdMap));
      treeview.addNodes(nodes);

      IListView view = (IListView) treeview.getView();
      ITreeModel treeModel = view.getTreeListView().getTreeModel();
      treeModel.setRoot(rootNode);
    }
  }

  /**
   * 递归查询子节点数据,构建树数据结构
   */
  private List<TreeNode> queryChildren(
      Long nodeId, Set<Long> canDoGroupIdLis, Map<Long, List<DynamicObject>> parentIdMap) {
    // 获取nodeId下的子分组列表
    List<DynamicObject> groupList = parentIdMap.get(nodeId);
    // 可操作分组的子节点列表
    List<TreeNode> childResultList = new ArrayList<>();
    // A group with no child groups yields null, not an empty list.
    if (CollectionUtils.isEmpty(groupList)) {
      return null;
    }
    // 默认按照创建时间排序
    groupList.sort(Comparator.comparing(item -> (Date) item.get(CREATE_DATE)));
    for (DynamicObject curGroupInfo : groupList) {
      // Only allowed groups become nodes; a skipped group's subtree is never visited.
      if (canDoGroupIdLis.contains(Long.valueOf(curGroupInfo.getString(FID)))) {
        TreeNode node = new TreeNode();
        node.setId(curGroupInfo.getString(FID));
        node.setText(curGroupInfo.getString(GROUP_NAME));
        node.setParentid(String.valueOf(nodeId));
        node.setIsOpened(true);
        // Recursion happens only when ifleft is present and false. If ifleft is null or true, the
        // node is added as a leaf with no children.
        if (curGroupInfo.get(IF_LEFT) != null && !curGroupInfo.getBoolean(IF_LEFT)) {
          node.setIsOpened(!curGroupInfo.getBoolean(IF_LEFT));
          // 获取子节点列表
          node.setChildren(
              queryChildren(curGroupInfo.getLong(FID), canDoGroupIdLis, parentIdMap));
        }
        childResultList.add(node);
      }
    }
    return childResultList;
  }

  /**
   * Child nodes are never loaded on demand, because refresh builds the whole tree at once.
   */
  @Override
  public void queryTreeNodeChildren(TreeNodeEvent treeNodeEvent) {
    // 不实现，使用一次性加载的方式
  }

  @Override
  public ITreeModel getTreeModel() {
    // The model is created once per page and bound to the page cache, so later calls reuse the
    // same instance.
    if (treeModel == null) {
      treeModel = new TreeListModel(this.view.getPageId(), this.view.getListModel().getDataEntityType());
      IPageCache pageCache = this.view.getService(IPageCache.class);
      ((TreeListModel) treeModel).setCache(pageCache);
    }
    return treeModel;
  }
}
