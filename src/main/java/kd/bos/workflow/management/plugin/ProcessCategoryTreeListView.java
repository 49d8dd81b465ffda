/*
 * Shows process categories as a lazily loaded tree beside a bill list and filters that list by the
 * clicked category. refresh builds the root node from the repository's root category, then asks
 * the tree for its children. That request arrives in queryTreeNodeChildren, which loads the child
 * categories for the node and keeps only those whose applicationId is allowed by buildChainFilter.
 * treeNodeClick turns the clicked node into a categoryid filter, using the node plus its direct
 * children or, for a node without children, the categories of its whole bizapp family from
 * buildChainIDList. refreshBillList then applies that filter to the "billlistap" list; a root
 * click uses no filter.
 */
package kd.bos.workflow.management.plugin;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeDragEvent;
import kd.bos.form.control.events.TreeNodeDragListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.list.AbstractTreeListView;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.impl.persistence.entity.Entity;
import kd.bos.workflow.engine.impl.persistence.entity.design.ProcessCategoryEntity;
import kd.bos.workflow.engine.impl.util.QueryWrapper;
import kd.bos.workflow.management.plugin.dto.ExtendChain;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

import org.apache.commons.collections.CollectionUtils;

/**
 * 流程类别tree视图实现类
 * 
 *流程类别程序入口进入使用的
 */
public class ProcessCategoryTreeListView extends AbstractTreeListView
    implements TreeNodeQueryListener, TreeNodeClickListener, TreeNodeDragListener {

    /**
     * This is the bill-list field that every node filter in treeNodeClick compares against.
     */
    private static final String CATEGORYID = "categoryid";

    /**
     * 初始化控件
     * 
     * @param view：IListView
     *            视图
     * @param tv:TreeView
     *            视图
     */
    @Override
    public void initialize(IListView view, TreeView tv) {
        super.initialize(view, tv);
        // Only the query and click listeners are registered here.
        tv.addTreeNodeQueryListener(this);
        tv.addTreeNodeClickListener(this);
    }

    /**
     * 刷新视图
     */
    public void refreshTreeView() {
        try {
            refresh();
        } catch (KDException e) {
            // A KDException raised while rebuilding the tree is shown as a message instead of
            // propagating.
            this.view.showMessage(e.getMessage());
        }
    }

    /**
     * 初始化节点数据
     */
    public void refresh() {

        // 删除所有节点
        this.treeview.deleteAllNodes();
        List<TreeNode> nodes = new ArrayList<TreeNode>();
        TreeNode node = new TreeNode();
        // 获取根节点
        ProcessCategoryEntity processCategoryEntity = getRepositoryService().getRootProcessCategory();
        // The root id is fetched again by getRootId on each click, so the root can be told apart
        // from its children.
        String rootId = processCategoryEntity.getId().toString();

        node.setId(rootId);
        if (WfUtils.isNotEmpty(processCategoryEntity.getName())) {
            node.setText(processCategoryEntity.getName());
        } else {
            // This fallback label is used when the root category has no name.
            node.setText(ResManager.loadKDString("业务云", "ProcessCategoryTreeListView_1",
                "bos-wf-formplugin", new Object[0]));
        }
        node.setParentid("");
        node.setIsOpened(true);
        // The empty children list makes the root expandable, so its children can be loaded on
        // demand.
        node.setChildren(new ArrayList<>());

        nodes.add(node);
        this.treeview.addNodes(nodes);

        ITreeModel treeModel = ((IListView)this.treeview.getView()).getTreeListView().getTreeModel();
        treeModel.setRoot(node);
        // The empty first argument and the root id trigger the child query, which lands in
        // queryTreeNodeChildren.
        treeview.queryTreeNodeChildren("", rootId);
    }

    /**
     * 双击节点
     * 
     * @param treeNodeEvent：
     *            TreeNodeEvent
     */
    @Override
    public void treeNodeDoubleClick(TreeNodeEvent treeNodeEvent) {
    }

    /**
     *
     * 拖动节点
     * 
     * @param treeNodeDragEvent：
     *            TreeNodeDragEvent
     */
    @Override
    public void treeNodeDragged(TreeNodeDragEvent treeNodeDragEvent) {

    }

    /**
     * 查询树节点子节点
     * 
     * @param nodeEvent
     */
    @Override
    public void queryTreeNodeChildren(TreeNodeEvent nodeEvent) {

        // Node ids are numeric strings; a non-numeric id would throw NumberFormatException here.
        Long parentNodeId = Long.valueOf(nodeEvent.getNodeId().toString());
        RepositoryService repositoryService = getRepositoryService();
        // formId stays null unless the view was opened with a ListShowParameter; it narrows the
        // children to the shown bill form.
        String formId = null;
        FormShowParameter parameter = this.getTreeView().getView().getFormShowParameter();
        if (parameter instanceof ListShowParameter) {
            formId = ((ListShowParameter)parameter).getBillFormId();
        }
        List<ProcessCategoryEntity> processCategoryEntities =
            repositoryService.getProcateByParentId(parentNodeId, formId);
        if (processCategoryEntities == null || processCategoryEntities.isEmpty()) {
            return;
        }

        // An empty list means no restriction. If the list contains "no_appid", no children are
        // added at all. Otherwise, only categories whose applicationId is in the list are kept;
        // for example, a list of "A" and "" keeps categories with applicationId "A" or "".
        List<String> filter = buildChainFilter(processCategoryEntities);
        List<ProcessCategoryEntity> result;
        if (filter.isEmpty()) {
            result = processCategoryEntities;
        } else {
            if (filter.contains("no_appid")) {
                return;
            }
            result = processCategoryEntities.stream().filter(item -> {
                return filter.contains(item.getApplicationId());
            }).collect(Collectors.toList());
        }

        // 依据查询出来的流程类别，设置树节点
        List<TreeNode> nodes = new ArrayList<TreeNode>(processCategoryEntities.size());
        TreeNode node;
        for (ProcessCategoryEntity processCategoryEntity : result) {
            node = new TreeNode();
            node.setId(String.valueOf(processCategoryEntity.getId()));
            node.setText(processCategoryEntity.getName());
            node.setParentid(String.valueOf(parentNodeId));
            // 是否有子节点
            node.setIsOpened(processCategoryEntity.isLeaf());
            if (!processCategoryEntity.isLeaf()) {
                node.setChildren(new ArrayList<TreeNode>());
            }
            nodes.add(node);
        }

        // 填充树节点
        TreeView tv = (TreeView)nodeEvent.getSource();
        // The nodes go to the tree that raised the event, under parentNodeId.
        tv.addNodes(nodes);
    }

    /**
     * 是否从委托设置打开
     */
    private boolean isOpenFromDelegateSetting() {
        Object isDelegateSetting =
            this.getTreeView().getView().getFormShowParameter().getCustomParam("isdelegatesetting");
        // The custom parameter must be a Boolean when present; any other type fails the cast.
        return (isDelegateSetting != null && ((Boolean)isDelegateSetting).booleanValue());
    }

    /**
     * Returns the applicationIds allowed under a parent. Outside delegate setting, it gathers the
     * apps and clouds the current user administers, plus "" and " " when any apps exist, so
     * categories without an app id stay visible. Only when that set is empty does it fall back to
     * deriving ids from the categories themselves, via the bizapp parent chains and the categories
     * that lack an app.
     */
    private List<String> buildChainFilter(List<ProcessCategoryEntity> processCategoryEntities) {
        Set<String> apps = new HashSet(1);
        if (!isOpenFromDelegateSetting()) {
            // 获取权力型控制有权限的应用
            Set<String> appIds = AdminLevelControlManager.get(this.view.getPageCache())
                .getJurisdictionalAppOfCurrentUser();
            if (WfUtils.isNotEmptyForCollection(appIds)) {
                apps.addAll(appIds);
                // 为了能看到所有无appId的流程类别
                apps.add("");
                apps.add(" ");
            }

            // 获取权力型管理员下控制的云
            Set<String> cloudIds = AdminLevelControlManager.get(this.view.getPageCache())
                .getJurisdictionalCloudOfCurrentUser();
            if (WfUtils.isNotEmptyForCollection(cloudIds)) {
                apps.addAll(cloudIds);
            }
        }
        if (WfUtils.isEmptyForCollection(apps)) {
            if (processCategoryEntities == null || processCategoryEntities.isEmpty()) {
                return new ArrayList<>(0);
            }

            // 排除 appId 为 null || 自定义流程类别
            List<ProcessCategoryEntity> factEntity =
                processCategoryEntities.stream().filter(item -> {
                    // Only leaf categories that carry an applicationId are resolved through
                    // bos_devportal_bizapp.
                    return StringUtils.isNotEmpty(item.getApplicationId()) && item.isLeaf();
                }).collect(Collectors.toList());
            if (factEntity.isEmpty()) {
                // This returns the empty set, which the caller treats as no restriction.
                return new ArrayList<>(apps);
            }

            // 实体数据id ---> 元数据id
            List<String> metaDataIds = factEntity.stream().map(ProcessCategoryEntity::getApplicationId)
                .collect(Collectors.toList());

            // 查bos_devportal_bizapp
            QFilter[] qFilters = new QFilter("id", "in", metaDataIds).toArray();
            DynamicObjectCollection query = QueryServiceHelper.query("bos_devportal_bizapp", "id,masterid,parentid", qFilters);

            if (query == null || query.isEmpty()) {
                return new ArrayList<>(apps);
            }
            // DO ---> POJO
            List<ExtendChain> extendChains = ExtendChain.toPOJO(query);
            if (extendChains.isEmpty()) {
                return new ArrayList<>(apps);
            }
            // id ---> POJO
            Map<String, ExtendChain> extendChainMap =
                extendChains.stream().collect(Collectors.toMap(ExtendChain::getId, item -> item));
            // 根节点
            List<ExtendChain> chain = new ArrayList<>();
            // 建立链
            for (ExtendChain item : extendChains) {
                if (StringUtils.isEmpty(item.getParentId())) {
                    chain.add(item);
                    continue;
                }
                if (extendChainMap.containsKey(item.getParentId())) {
                    ExtendChain parent = extendChainMap.get(item.getParentId());
                    parent.setNext(item);
                }
            }
            // 沿链找到末尾节点
            for (ExtendChain item : chain) {
                ExtendChain current = item;
                while (current.getNext() != null) {
                    current = current.getNext();
                }
                apps.add(current.getId());
            }


            // =================== 处理无applicationId的情况 ====================
            // 计算补集 为了处理无applicationId的流程类别
            List<ProcessCategoryEntity> DIYEntities =
                (List<ProcessCategoryEntity>)CollectionUtils.subtract(processCategoryEntities, factEntity);
            List<String> collect = DIYEntities.stream().map(ProcessCategoryEntity::getApplicationId)
                .collect(Collectors.toList());
            apps.addAll(collect);
        }
        // The result comes from a HashSet, so its order is not fixed.
        return new ArrayList<>(apps);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent treeNodeEvent) {
        String nodeId = (String)treeNodeEvent.getNodeId();
        // 过滤条件
        QFilter qFilter = null;
        // 假如点击的是根节点，不需要进行过滤查询
        if (this.getRootId().equals(nodeId)) {
            refreshBillList(qFilter);
            return;
        }

        // 根据parentid筛选
        RepositoryService repositoryService = getRepositoryService();
        Long categoryId = Long.valueOf(nodeId);
        // This overload takes no formId, unlike the one used when loading tree children.
        List<ProcessCategoryEntity> processCategoryEntities =
            repositoryService.getProcateByParentId(categoryId);
        if (processCategoryEntities != null && !processCategoryEntities.isEmpty()) {
            Long[] ids = new Long[processCategoryEntities.size()];
            int i = 0;
            for (ProcessCategoryEntity processCategoryEntity : processCategoryEntities) {
                ids[i] = processCategoryEntity.getId();
                i++;
            }
            // Only direct children are included. For example, node 10 with children 11 and 12
            // gives "categoryid in (11,12) or categoryid = 10".
            qFilter = new QFilter(CATEGORYID, "in", ids).or(CATEGORYID, "=", categoryId);
        } else {
            // 为一条链
            List<Long> ids = buildChainIDList(categoryId);
            qFilter = new QFilter(CATEGORYID, "in", ids);
        }

        refreshBillList(qFilter);
    }

    /**
     * Returns the category ids to show for a childless node. A missing category gives an empty
     * list. A category with no applicationId, or whose bizapp has no masterid, gives just itself.
     * Otherwise it collects every bizapp that is the master or shares its masterid, and returns
     * the ids of all categories bound to those apps.
     */
    private List<Long> buildChainIDList(Long categoryId) {
        // 实体的DO
        ProcessCategoryEntity entity = getRepositoryService().getProcateById(categoryId);
        // 没有这条实体数据
        if (entity == null) {
            return new ArrayList<>(0);
        }
        String applicationId = entity.getApplicationId();
        // applicationId不存在，说明是自定义的节点
        if (StringUtils.isEmpty(applicationId)) {
            return Lists.newArrayList(categoryId);
        }

        DynamicObject dynamicObject = QueryServiceHelper.queryOne("bos_devportal_bizapp", "id,masterid,parentid",
                new QueryWrapper().eq("id", applicationId).getQFilters());

        ExtendChain extendChain = ExtendChain.toPOJO(dynamicObject);
        // 没有MasterId --> 说明本身就是MasterId
        if (StringUtils.isEmpty(extendChain.getMasterId())) {
            return Lists.newArrayList(categoryId);
        }

        // 查bos_devportal_bizapp
        QFilter[] qFilters = new QFilter("masterid", "=", extendChain.getMasterId())
            .or("id", "=", extendChain.getMasterId()).toArray();
        DynamicObjectCollection collection =
            QueryServiceHelper.query("bos_devportal_bizapp", "id,masterid,parentid", qFilters);

        // 所需要的applicationId
        List<String> applicationIds =
            ExtendChain.toPOJO(collection).stream().map(ExtendChain::getId).collect(Collectors.toList());

        return this.getRepositoryService().getProcateByApplicationIds(applicationIds).stream()
            .map(Entity::getId).collect(Collectors.toList());
    }

    /**
     * 获取根节点ID
     * 
     * @return：String RootId
     */
    private String getRootId() {
        // The "0" default is overwritten at once; every call queries the repository for the root
        // again.
        String rootId = "0";
        ProcessCategoryEntity processCategoryEntity = getRepositoryService().getRootProcessCategory();
        rootId = processCategoryEntity.getId().toString();
        return rootId;
    }

    /**
     * 获取tree视图
     * 
     * @return：ITreeModel tree模型
     */
    public ITreeModel getTreeModel() {
        // The model is created on first use and backed by the view's page cache.
        if (this.treeModel == null) {
            this.treeModel = new TreeListModel(this.view.getPageId(),
                this.view.getListModel().getDataEntityType());
            IPageCache pageCache = this.view.getService(IPageCache.class);
            ((TreeListModel)this.treeModel).setCache(pageCache);
        }
        return this.treeModel;
    }

    /**
     * 更新列表
     * 
     * @param qFilter：QFilter
     *            过滤条件
     */
    private void refreshBillList(QFilter qFilter) {
        // 获取树模型
        treeModel = this.getTreeModel();
        QFilter liFilter = treeModel.getListFilter();
        FilterParameter fParameter = new FilterParameter();
        // A filter is set only when the tree model has no list filter of its own. Otherwise an
        // empty FilterParameter is applied, and the node filter is dropped.
        if (liFilter == null && qFilter != null) {
            fParameter.setQFilter(qFilter.toSerializedString());
        }
        BillList billList = (BillList)this.view.getControl("billlistap");
        // The selection is cleared first so rows picked under the old filter are not carried over.
        billList.clearSelection();
        billList.setQueryFilterParameter(fParameter);
        billList.refresh();
        IListDataProvider provider = billList.getListModel().getProvider();
        // The serialized filter is cached under "treeNodeFilter" only when the provider's class is
        // not exactly ListDataProvider, which includes its subclasses.
        if (provider != null && (provider.getClass() != ListDataProvider.class)) {
            this.view.getPageCache().put("treeNodeFilter", ControlTypes.toJsonString(fParameter));
        }
    }

    /**
     * 获取流程服务
     * 
     * @return RepositoryService：返回获取的流程服务
     */
    private RepositoryService getRepositoryService() {
        // The service is looked up on every call rather than held in a field.
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getRepositoryService();
    }

}
