/*
 * Loads node templates into a two-level grid and runs the toolbar, hyperlink and row actions on
 * that grid. getNodeTemplateData combines the cached default-scheme filter and tree filter, then
 * adds the parents and sibling children of the rows it matched. setValueForNodeTemplateList lays
 * out each first-level template with its extension children directly below it. Most actions check
 * a permission, store the selected template numbers in the page cache, and open a confirm box or a
 * modal form; confirmCallBack and closedCallBack read those numbers back to finish the work. After
 * that, most of them reload the grid and write an operation log.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterScheme;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.lang.Lang;
import kd.bos.list.ListShowParameter;
import kd.bos.list.query.SchemeQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.filter.FilterServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.design.plugin.ExportModelSQLUtil;
import kd.bos.workflow.design.plugin.nodetemplatelibrary.util.ExportNodeTemplateSql;
import kd.bos.workflow.design.plugin.nodetemplatelibrary.util.NodeTemplateLibraryUtil;
import kd.bos.workflow.design.util.DesignerModelUtil;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.WfConfigurationUtil;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateEntityConstants;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateGroupEntity;
import kd.bos.workflow.engine.impl.persistence.entity.management.NodeTemplateGroupEntityConstants;

import org.apache.commons.io.FilenameUtils;

/*
 * @Description:节点模板列表
 */

public class NodeTemplateLibraryTablePlugin extends AbstractWorkflowPlugin implements HyperLinkClickListener,
        RowClickEventListener {

    /**
     * Static logger used by the static getHierarchicalData; instance methods write through logger,
     * which this class does not declare.
     */
    protected static Log log = LogFactory.getLog(NodeTemplateLibraryTablePlugin.class);

    /**
     * Toolbar control key passed to addItemClickListeners in registerListener; each constant below
     * it matches an item key that itemClick dispatches on.
     */
    public static final String TOOLBARAP = "toolbarap";// 工具栏
    // 刷新
    public static final String TOOLBARAP_REFRESH = "refresh";
    // 新增
    public static final String TOOLBARAP_ADDNEWBUTTON = "addnewbutton";
    //扩展
    public static final String TOOLBARAP_EXTENDBUTTON = "extendbutton";
    // 删除
    public static final String TOOLBARAP_DELETEBUTTON = "deletebutton";
    // 应用到
    public static final String TOOLBARAP_APPLYTOBUTTON = "applytobutton";
    // 启用
    public static final String TOOLBARAP_ENABLEBUTTON = "enablebutton";
    // 禁用
    public static final String TOOLBARAP_DISABLEDBUTTON = "disabledbutton";
    // 节点工具箱配置
    public static final String TOOLBARAP_NODEWORKBOX = "nodeworkbox";
    // 导入
    public static final String TOOLBARAP_IMPORTBUTTON = "importbutton";
    // 导出
    public static final String TOOLBARAP_EXPORTBUTTON = "exportbutton";
    // 查看修改历史
    public static final String TOOLBARAP_CHANGELOG = "changelog";
    // 导出SQL
    public static final String TOOLBARAP_EXPORTSQL = "exportsql";
    // 启用二次确认
    private static final String ENABLE_CALL_BACK_CONFIRM = "enableCallBackConfirm";
    // 删除二次确认
    private static final String DELETE_CALL_BACK_CONFIRM = "deleteCallBackConfirm";
    // 禁用回调
    private static final String DISABLE_CALL_BACK = "disableCallBack";
    // 节点模板查询字段
    public static final String SELECTFILEDS = "id,number,name,stenciltype,groupid,appid,entityid,isinitialization,isextend,creator,createtime,developmenttype,enable,modifier,modifytime";
    // 树形列表
    public static final String TREEENTRYKEY_NODETEMPLATELIST = "nodetemplatelist";
    // 节点模板类型
    public static final String WF_NODETEMPLATE = "wf_nodetemplate";
    // 需要启用或禁用的节点模板编码
    public static final String SELECTNODETEMPLATENUMBER = "selectNodeTemplateNumber";
    // 查询条件
    public static final String SEARCHQFILTER = "searchQFilter";
    // 树形列表查询条件
    public static final String TREEQFILTER = "treeQFilter";
    // 需要删除的节点模板编码
    public static final String NODETEMPLATENUMBER = "nodeTemplateNumber";
    // 开发类型
    public static final String DEVELOPMENTTYPE = "developmenttype";
    // 需要查看变更历史的节点模板id
    public static final String CACHE_NODETEMPLATEMODIFYLOGIDS = "nodeTemplateModifyLogIds";
    // <editor-fold defaultstate="collapsed" desc="标识回调的字段为key">
    // 选择节点后导出 节点
    public static final String CALLBACK_KEY_EXPORTNODETEMPLATE = "exportNodeTemplate";
    // 节点工具箱配置弹窗关闭后回调
    public static final String CALLBACK_KEY_NODETOOLBOX = "nodeToolBox";
    // 查看编辑弹窗关闭后回调
    public static final String CALLBACK_KEY_NODETEMPLATEADD = "nodeTemplateAdd";
    // 属性修改弹窗关闭后回调
    public static final String CALLBACK_KEY_MODIFYPROPERTIES = "modifyProperties";
    // 节点模板导入弹窗关闭后回调
    public static final String CALLBACK_KEY_IMPORTNODETEMPLATE = "importNodeTemplate";
    // 节点模板扩展弹窗关闭后回调
    public static final String CALLBACK_KEY_EXPEND = "expend";
    // </editor-fold>

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        // Sets the caption before the form opens, so the title is loaded through ResManager in the
        // request's language and is not taken from the form metadata.
        e.getFormShowParameter()
                .setCaption(
                        ResManager.loadKDString("节点模板列表", "NodeTemplateLibraryTablePlugin_33", "bos-wf-formplugin"));

    }

    /**
     * Without these registrations, hyperLinkClick, entryRowClick and itemClick are never called,
     * because the grid and toolbar only notify registered listeners.
     */
    @Override
    public void registerListener(EventObject e) {
        EntryGrid entryGrid = (EntryGrid)this.getView().getControl(TREEENTRYKEY_NODETEMPLATELIST);
        entryGrid.addHyperClickListener(this);
        entryGrid.addRowClickListener(this);
        this.addItemClickListeners(TOOLBARAP);

    }

    /**
     * The order matters: the default filter scheme is cached before the first load, because
     * getNodeTemplateData builds its query from the SEARCHQFILTER page cache entry.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 非中文环境且未开启多语言日志时隐藏修改记录按钮
        if (!Lang.zh_CN.equals(RequestContext.get().getLang()) && !WfConfigurationUtil.isEnableShowMutiLangLog()) {
            // The change-log button stays visible in the zh_CN language, or in any language once
            // multi-language logging is enabled in the workflow configuration.
            getView().setVisible(Boolean.FALSE, new String[] {TOOLBARAP_CHANGELOG});
        }
        EntryGrid entryGrid = (EntryGrid)this.getView().getControl(TREEENTRYKEY_NODETEMPLATELIST);
        // Column filtering and sorting are switched off for appid only; other columns keep the
        // grid's default behaviour.
        entryGrid.setColumnProperty("appid", "filter", false);
        entryGrid.setColumnProperty("appid", "sort", false);

        //缓存默认查询方案条件
        cacheDefaultSchemeQFilter();
        // Runs after cacheDefaultSchemeQFilter, so the first fill already applies the user's
        // default scheme.
        setValueForNodeTemplateList();
    }

    /**
     * 缓存默认查询方案条件
     */
    private void cacheDefaultSchemeQFilter() {
        // Reads the current user's saved filter schemes for the node template entity. The loop
        // does not break, so if several schemes are flagged default, the last one in list order
        // wins. With no default scheme, qfilter stays null.
        String userId = String.valueOf(RequestContext.get().getCurrUserId());
        List<FilterScheme> filterSchemeList = (new SchemeQuery()).getScheme(WF_NODETEMPLATE, userId);
        QFilter qfilter = null;
        for (FilterScheme fs : filterSchemeList) {
            if (fs.isDefault()) {
                qfilter = FilterServiceHelper.getQFilterByFilterScheme(fs, WF_NODETEMPLATE, null);
            }
        }

        // An empty list is still written to the cache when no default scheme exists.
        // getNodeTemplateData then finds a non-empty JSON string ("[]"), parses zero filters, and
        // queries without a search condition.
        List<String> qFilterList = new ArrayList<>();
        if (qfilter != null) {
            qFilterList.add(qfilter.toSerializedString());
        }

        // 查询条件缓存
        getPageCache().put(SEARCHQFILTER, SerializationUtils.toJsonString(qFilterList));
    }

    /**
     * 节点模板列表
     */
    private void setValueForNodeTemplateList() {
        // Shared reload path used by refresh, delete, extend, import, property-save and custom
        // events. It always re-runs the query with whatever filters are currently cached.
        DynamicObject[] nodeTemplateDynamicObjects = getNodeTemplateData();
        setValueForNodeTemplateList(nodeTemplateDynamicObjects);
    }

    /**
     * 查询数据
     * 
     * @return
     */
    private DynamicObject[] getNodeTemplateData() {
        // Builds the query filters from two page cache entries. SEARCHQFILTER holds a JSON list of
        // serialized QFilter strings. TREEQFILTER holds one JSON-serialized QFilter. When no tree
        // filter is cached, a filter that hides the no-code groups is used in its place.
        List<QFilter> qFilterList = new ArrayList<>();

        // 查询条件
        String searchQFilterStr = getPageCache().get(SEARCHQFILTER);
        if (WfUtils.isNotEmpty(searchQFilterStr)) {
            List<String> qFilterStrList = SerializationUtils.fromJsonStringToList(searchQFilterStr, String.class);
            for (String qFilterStr : qFilterStrList) {
                qFilterList.add(QFilter.fromSerializedString(qFilterStr));
            }
            // The debug output lists the deserialized search filters, which is useful when the
            // grid shows fewer rows than expected.
            logger.debug("NodeTemplateLibraryTablePlugin：searchQFilterStr," + WfUtils.listToString(qFilterList, ","));
        }

        // 树形组件过滤条件
        String treeQFilterStr = getPageCache().get(TREEQFILTER);
        if (WfUtils.isNotEmpty(treeQFilterStr)) {
            QFilter treeQFilter = SerializationUtils.fromJsonString(treeQFilterStr, QFilter.class);
            logger.debug("NodeTemplateLibraryTablePlugin：treeQFilterStr，" + treeQFilterStr);
            qFilterList.add(treeQFilter);
        } else {
            // 界面默认过滤掉无代码平台的节点
            QFilter[] filters = new QFilter[1];
            // Only groups whose direct parent is the no-code root group are found here, and only
            // their ids are loaded. Groups nested deeper below those children are not collected by
            // this query.
            filters[0] = new QFilter("parent", "=", NodeTemplateGroupEntityConstants.NOCODEGROUPID);
            List<NodeTemplateGroupEntity> groups =
                getRepositoryService().findEntitiesByFilters("wf_nodetemplategroup", filters, "id", null); // 只查询id字段
            // The capacity is one larger than the child group count because the root no-code group
            // id itself is appended after the loop.
            List<Long> noCodeGroupIds = new ArrayList<>(groups.size() + 1);
            for (NodeTemplateGroupEntity group : groups) {
                noCodeGroupIds.add(group.getId());
            }
            noCodeGroupIds.add(NodeTemplateGroupEntityConstants.NOCODEGROUPID);
            // Example: if the root group has children 11 and 12, rows whose groupid is the root
            // id, 11 or 12 are excluded from the list.
            qFilterList.add(new QFilter("groupid", "not in", noCodeGroupIds));
        }

        logger.debug("NodeTemplateLibraryTablePlugin：qFilterList，" + WfUtils.listToString(qFilterList, ","));
        QFilter[] qFilters = new QFilter[qFilterList.size()];
        qFilters = qFilterList.toArray(qFilters);

        // This first query applies every filter and orders rows by creation time, so first-level
        // rows later appear in creation order.
        DynamicObjectCollection nodeTemplateDynamicObjectCollection =
            QueryServiceHelper.query(WF_NODETEMPLATE, SELECTFILEDS, qFilters, "createtime asc");// 按照创建时间排序

        // Collects the number of every tree parent the matched rows belong to. A row whose
        // developmenttype is "B" contributes its stenciltype, which is the source template it was
        // extended from. Any other row contributes its own number, but only if isScalableNodes
        // accepts it. The LinkedHashSet removes duplicates when several children share one source.
        Set<String> nodeTemplateParentNumber = new LinkedHashSet<>(nodeTemplateDynamicObjectCollection.size());
        for (DynamicObject dynamicObject : nodeTemplateDynamicObjectCollection) {
            if ("B".equals(dynamicObject.getString(DEVELOPMENTTYPE))) {
                nodeTemplateParentNumber.add(dynamicObject.getString("stenciltype"));
            } else {
                if (NodeTemplateLibraryUtil.isScalableNodes(dynamicObject.getString("number"))) {
                    nodeTemplateParentNumber.add(dynamicObject.getString("number"));
                }
            }
        }

        // The second query has no search or tree filter. It fetches each collected parent by
        // number, plus every "B" row whose stenciltype is one of those parents. This keeps a
        // family complete in the tree even when the filter matched only one member of it.
        DynamicObjectCollection parentAndSonNode = QueryServiceHelper.query(WF_NODETEMPLATE, SELECTFILEDS,
            new QFilter[] {new QFilter("number", "in", nodeTemplateParentNumber)
                .or(new QFilter("stenciltype", "in", nodeTemplateParentNumber).and("developmenttype", "=", "B"))});

        // The filtered rows go in first and keep their createtime order. Rows from the second
        // query are then appended only if their number was not already seen. Example: the filter
        // matches child X (stenciltype P) only. The set becomes {P}, the second query returns P, X
        // and Y, and the result is [X, P, Y].
        Set<DynamicObject> nodeSet = new LinkedHashSet<>();
        Set<String> nodeNumberSet = new LinkedHashSet<>();
        for (DynamicObject dynamicObject : nodeTemplateDynamicObjectCollection) {
            nodeNumberSet.add(dynamicObject.getString("number"));
            nodeSet.add(dynamicObject);
        }
        for (DynamicObject dynamicObject : parentAndSonNode) {
            if (!nodeNumberSet.contains(dynamicObject.getString("number"))) {
                nodeSet.add(dynamicObject);
            }
        }

        DynamicObject[] nodeTemplateDynamicObjects = new DynamicObject[nodeSet.size()];
        nodeTemplateDynamicObjects = nodeSet.toArray(nodeTemplateDynamicObjects);
        return nodeTemplateDynamicObjects;
    }

    /**
     * 填充树形数据 第一层填入非扩展节点，第二层填入由第一层节点扩展出的子节点
     * 
     * @param nodeTemplates
     */
    private void setValueForNodeTemplateList(DynamicObject[] nodeTemplates) {

        // The old rows are cleared before the empty check, so an empty or null result leaves the
        // grid empty rather than showing stale data.
        IDataModel model = this.getModel();
        // 清除原来的数据
        model.deleteEntryData(TREEENTRYKEY_NODETEMPLATELIST);       
        if (null == nodeTemplates || nodeTemplates.length == 0) {
            return;
        }
        // Filled by getHierarchicalData. firstNodeList holds every non-"B" row. secondNodeMap maps
        // a child number to its row. nodeLinkMap maps a source number to the set of child numbers
        // extended from it.
        List<DynamicObject> firstNodeList = new ArrayList<>();
        Map<Object, DynamicObject> secondNodeMap = new HashMap<>();
        Map<Object, Set<String>> nodeLinkMap = new HashMap<>();

        getHierarchicalData(nodeTemplates, firstNodeList, secondNodeMap, nodeLinkMap);

        // Entity ids and source template numbers are gathered up front, so one query for each
        // lookup replaces one query per row.
        Set<String> billIdSet = new HashSet<>(nodeTemplates.length);
        Set<String> sourceNodeSet = new HashSet<>(nodeTemplates.length);
        for (DynamicObject nodeTemplate : nodeTemplates) {
            // 提前查询单据列表和源节点列表
            billIdSet.add(nodeTemplate.getString("entityid"));
            sourceNodeSet.add(nodeTemplate.getString("stenciltype"));
        }
        // 查询所有单据
        QFilter[] billFilters = new QFilter[] {new QFilter("id", "in", billIdSet)};
        // Multi-language loading is enabled so getLocaleString returns the entity name in the
        // current language. Each map value is shown as name plus id, for example "Expense(123)"
        // for entity id 123 named Expense.
        ORM orm = ORM.create();
        orm.hint().setLoadMultiLang(true);
        DynamicObjectCollection bills = orm.query("bos_entityobject", "id,name", billFilters);

        Map<String, String> billMap = new HashMap<>(bills.size());
        if (!bills.isEmpty()) {
            for (DynamicObject bill : bills) {
                billMap.put(bill.getString("id"), bill.getLocaleString("name") + "(" + bill.getString("id") + ")");
            }
        }

        // 查询所有源节点
        QFilter[] nodeTemplateFilters = new QFilter[] {new QFilter("number", "in", sourceNodeSet)};
        // Maps a source template number to its name. setTreeEntryValue uses this map to show the
        // "extended from" column as a name rather than a number.
        List<NodeTemplateEntity> nodeTemplateList =
            getRepositoryService().findEntitiesByFilters(WF_NODETEMPLATE, nodeTemplateFilters);
        Map<String, String> sourceNodeMap = new HashMap<>(nodeTemplateList.size());
        for (NodeTemplateEntity nodeTemplateEntity : nodeTemplateList) {
            sourceNodeMap.put(nodeTemplateEntity.getNumber(), nodeTemplateEntity.getName());
        }

        // 填充所有节点
        model.beginInit();
        // Rows are pre-created for every loaded template. The counter i advances once per written
        // row, so each parent is followed directly by its children. Example: parents A and B, with
        // A extended by A1 and A2, fill rows 0 A, 1 A1, 2 A2 and 3 B.
        model.batchCreateNewEntryRow(TREEENTRYKEY_NODETEMPLATELIST, nodeTemplates.length);
        int i = 0;
        for (DynamicObject nodeTemplateDynamicObject : firstNodeList) {
            setTreeEntryValue(model, nodeTemplateDynamicObject, i, "parent", sourceNodeMap, billMap);
            String number = nodeTemplateDynamicObject.getString("number");
            // Child order under a parent follows HashSet iteration, not creation time, so sibling
            // order in the grid is not fixed.
            if (nodeLinkMap.get(number) != null && !nodeLinkMap.get(number).isEmpty()) {
                Set<String> linkSet = nodeLinkMap.get(number);
                for (String childrenNumber : linkSet) {
                    i++;
                    DynamicObject childrenNodeTemplateDynamicObject = secondNodeMap.get(childrenNumber);
                    setTreeEntryValue(model, childrenNodeTemplateDynamicObject, i, "children", sourceNodeMap, billMap);
                }
            }
            i++;
        }
        model.endInit();
        getView().updateView(TREEENTRYKEY_NODETEMPLATELIST);
    }

    /**
     * Splits the loaded rows into tree levels in one pass and writes the results into the three
     * caller-supplied collections. Null array slots are skipped. A child is keyed by its own
     * number in secondNodeMap, so a repeated number keeps the last row seen, while the link set
     * keeps one entry for it.
     */
    private static void getHierarchicalData(DynamicObject[] nodeTemplates, List<DynamicObject> firstNodeList,
        Map<Object, DynamicObject> secondNodeMap, Map<Object, Set<String>> nodeLinkMap) {
        List<String> firstNodeNumberList = new ArrayList<>(nodeTemplates.length);
        // 第一次循环遍历所有节点，得到前两层的数据 和 树形列表的第一层的数据
        for (DynamicObject nodeTemplate : nodeTemplates) {
            if (null == nodeTemplate) {
                continue;
            }
            String developmenttype = nodeTemplate.getString(DEVELOPMENTTYPE);
            if (!"B".equals(developmenttype)) {
                // 获取第一层节点
                firstNodeList.add(nodeTemplate);
                firstNodeNumberList.add(nodeTemplate.getString("number"));
            } else {
                // 获取扩展出的子节点，按源节点编码归组
                String stencilType = nodeTemplate.getString("stenciltype");
                String number = nodeTemplate.getString("number");
                // Key-子节点编码 Value-子节点
                secondNodeMap.put(number, nodeTemplate);
                // The set is created on first use for each source number and put back every time,
                // so later children of the same source land in the same set.
                Set<String> linkSet = nodeLinkMap.get(stencilType);
                if (null == linkSet) {
                    linkSet = new HashSet<>(10);
                }
                linkSet.add(number);
                // 层次关系链表
                nodeLinkMap.put(stencilType, linkSet);
            }
        }
        // firstNodeNumberList exists only for this debug message; it plays no part in building the
        // tree.
        log.debug(String.format("firstNodeNumberList is:%s;", firstNodeNumberList));
    }

    /**
     * 设置树形组件数据
     * 
     * @param nodeTemplateDynamicObject
     */
    private static void setTreeEntryValue(IDataModel gridModel, DynamicObject nodeTemplateDynamicObject, int i,
        String type, Map<String, String> sourceNodeMap, Map<String, String> billMap) {
        // Children get three leading spaces in the number column to indent them under their
        // parent. Because of this, code that reads numbers back from the grid (enable, disable,
        // delete, hyperlink and SQL-export logging) calls trim before using them.
        String number = nodeTemplateDynamicObject.getString("number");
        if ("children".equals(type)) {
            number = "   " + number;
        } else {
            // Only first-level rows receive the icon URL in the properties column; child rows
            // leave that cell empty.
            String patch = UrlService.getDomainContextUrl() + "/icons/pc/other/lcfwb_gzlfw_24_24.png";
            gridModel.setValue("properties", patch, i);
        }
        // 编码
        gridModel.setValue("number", number, i);
        // id
        gridModel.setValue("id", nodeTemplateDynamicObject.getLong("id"), i);
        // 节点名称
        String name = nodeTemplateDynamicObject.getString("name");
        gridModel.setValue("name", name, i);
        // 扩展自
        gridModel.setValue("stenciltype", sourceNodeMap.get(nodeTemplateDynamicObject.getString("stenciltype")), i);
        // 所属分组
        Long groupIdValue = 0L;
        Object groupId = nodeTemplateDynamicObject.get("groupid");
        if (groupId instanceof Long) {
            groupIdValue = (Long)groupId;
        } else if (groupId instanceof DynamicObject) {
            groupIdValue = ((DynamicObject)groupId).getLong("id");
        }

        gridModel.setValue("groupid", groupIdValue, i);
        // Shows the "name(id)" text built in billMap; an entity id with no matching entity gives
        // null.
        gridModel.setValue("entityid", billMap.get(nodeTemplateDynamicObject.getString("entityid")), i);
        String isInitialization = nodeTemplateDynamicObject.getString("isinitialization");
        gridModel.setValue("isinitialization", isInitialization, i);// 预设节点标识
        String isExtend = nodeTemplateDynamicObject.getString("isextend");
        gridModel.setValue("isextend", isExtend, i);// 可扩展节点标识
        gridModel.setValue("developmenttype", nodeTemplateDynamicObject.get("developmenttype"), i);// 开发类型
        gridModel.setValue("enable", nodeTemplateDynamicObject.getString("enable"), i);
        // 创建人
        Long creatorValue = 0L;
        Object creator = nodeTemplateDynamicObject.get("creator");
        if (creator instanceof Long) {
            creatorValue = (Long)creator;
        } else if (creator instanceof DynamicObject) {
            creatorValue = ((DynamicObject)creator).getLong("id");
        }
        gridModel.setValue("creator", creatorValue, i);
        gridModel.setValue("createtime", nodeTemplateDynamicObject.getDate("createtime"), i);
        // 修改人
        Long modifierValue = 0L;
        Object modifier = nodeTemplateDynamicObject.get("modifier");
        if (modifier instanceof Long) {
            modifierValue = (Long)modifier;
        } else if (modifier instanceof DynamicObject) {
            modifierValue = ((DynamicObject)modifier).getLong("id");
        }
        gridModel.setValue("modifier", modifierValue, i);
        gridModel.setValue("modifytime", nodeTemplateDynamicObject.getDate("modifytime"), i);
    }

    /**
     * 工具栏按钮点击事件
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        // The selected rows are read once before dispatch, and the same array is passed to the
        // row-based actions. Delete, node toolbox, enable and disable check their permission here.
        // Import, export, SQL export and extend check theirs inside the called method.
        String key = evt.getItemKey();
        EntryGrid entryGrid = (EntryGrid)this.getView().getControl(TREEENTRYKEY_NODETEMPLATELIST);
        int[] rows = entryGrid.getSelectRows();
        switch (key) {
            case TOOLBARAP_DELETEBUTTON:
                // Deletion is permission-checked here, before the confirm box, and again in
                // confirmCallBack once the user answers.
                if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                    "a479ec06000000ac", "wf_nodetemplatelibrary",
                    "4715e1f1000000ac")) {
                    this.getView().showTipNotification(ResManager.loadKDString("您没有“删除”的权限。",
                        "NodeTemplateLibraryTablePlugin_14", "bos-wf-formplugin", new Object[0]));
                    return;
                }
                deleteNodeTemplate(rows);
                break;
            case TOOLBARAP_NODEWORKBOX:
                if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                    "a479ec06000000ac", "wf_nodetemplatelibrary",
                    "2QY6K1GEB8LR")) {
                    this.getView().showTipNotification(ResManager
                        .loadKDString("您没有“节点工具箱配置”的权限。", "NodeTemplateLibraryTablePlugin_17", "bos-wf-formplugin", new Object[0]));
                    return;
                }
                showNodeWorkBoxPage();
                break;
            case TOOLBARAP_IMPORTBUTTON:
                showImportForm();
                break;
            case TOOLBARAP_EXPORTBUTTON:
                exportNodeTemplate(rows);
                break;
            case TOOLBARAP_ENABLEBUTTON:
                if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                    "a479ec06000000ac", "wf_nodetemplatelibrary",
                    "4730fc5d000000ac")) {
                    this.getView().showTipNotification(ResManager.loadKDString("您没有“启用”的权限。",
                        "NodeTemplateLibraryTablePlugin_15", "bos-wf-formplugin", new Object[0]));
                    return;
                }
                // The true or false flag selects enable versus disable inside the shared method,
                // which also selects the confirm message and the callback id.
                activeOrDisableNodeTemplate(rows, true);
                break;
            case TOOLBARAP_DISABLEDBUTTON:
                if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                    "a479ec06000000ac", "wf_nodetemplatelibrary",
                    "47160c2b000000ac")) {
                    this.getView().showTipNotification(ResManager.loadKDString("您没有“禁用”的权限。",
                        "NodeTemplateLibraryTablePlugin_16", "bos-wf-formplugin", new Object[0]));
                    return;
                }
                activeOrDisableNodeTemplate(rows, false);
                break;
            case TOOLBARAP_REFRESH:
                // Refresh re-queries with the filters already in the page cache; it does not
                // reload the default filter scheme.
                setValueForNodeTemplateList();
                break;
            case TOOLBARAP_EXTENDBUTTON:
                extendPropertyForTargetNode();
                break;
            case TOOLBARAP_EXPORTSQL:
                // 导出sql
                exportNodeTemplateSql(rows);
                break;
            case TOOLBARAP_CHANGELOG:
                // 查看修改记录
                viewChangeLog(rows);
                break;
            default:
                break;
        }

    }

    /**
     * Checks the SQL-export permission, then collects the number and id of every selected row in
     * selection order. Numbers are passed to ExportNodeTemplateSql exactly as read from the grid,
     * including any child indent. Only the copies written to the operation log are trimmed.
     */
    private void exportNodeTemplateSql(int[] rows) {
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
            "a479ec06000000ac", "wf_nodetemplatelibrary",
            "39DZNN+5RFT/")) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有“导出sql”的权限。",
                "WorkflowModelManagePlugin_55", "bos-wf-formplugin", new Object[0]));
            return;
        }
        if (rows != null && rows.length > 0) {
            List<String> numberList = new ArrayList<>(rows.length);
            List<Long> idList = new ArrayList<>(rows.length);
            for (int rowIndex : rows) {
                DynamicObject row = getEntrtyEntityData(rowIndex);
                numberList.add(row.getString("number"));
                idList.add(row.getLong("id"));
            }
            ExportNodeTemplateSql exportNodeTemplateSql = new ExportNodeTemplateSql(getView());
            exportNodeTemplateSql.exportNodeTemplateSql(numberList, idList);

            List<String> logNumbers = new ArrayList<>(numberList.size());
            for (String number : numberList) {
                logNumbers.add(number.trim());
            }
            WfUtils.addOpLog("wf_nodetemplatelibrary", TOOLBARAP_EXPORTBUTTON,
                new MultiLangEnumBridge("导出SQL ", "NodeTemplateLibraryTablePlugin_40", "bos-wf-formplugin"),
                new MultiLangEnumBridge("节点编码为“%s”的节点导出SQL成功。",
                    "NodeTemplateLibraryTablePlugin_41", "bos-wf-formplugin"),
                logNumbers);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。",
                "NodeTemplateLibraryTablePlugin_36", "bos-wf-formplugin", new Object[0]));
        }
    }

    /**
     * Opens the change-log list with the ids of the selected rows as the custom parameter "id".
     * When a tab container view is found, the list opens in its "_submaintab_" target, and
     * sendFormAction forwards that view's queued action to the client from the current request.
     * Otherwise the current view opens it directly.
     */
    private void viewChangeLog(int[] rows) {
        List<Long> ids = new ArrayList<>(10);
        for (int rowIndex : rows) {
            DynamicObject row = getEntrtyEntityData(rowIndex);
            ids.add(row.getLong("id"));
        }

        ListShowParameter parameter = new ListShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setBillFormId("wf_nodetemplatelog");
        parameter.setCustomParam("id", ids);
        IFormView parentView = DesignerModelUtil.getTabControlView(getView());
        if (parentView != null) {
            parameter.getOpenStyle().setTargetKey("_submaintab_");
            parentView.showForm(parameter);
            getView().sendFormAction(parentView);
        } else {
            getView().showForm(parameter);
        }
    }

    /**
     * 进入导入弹框
     */
    private void showImportForm() {
        // Unlike the delete, enable and disable checks, the application id for the import check is
        // resolved from the current view by ProcessInstancePluginUtil.
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
            ProcessInstancePluginUtil.getPermissionAppId(getView()), "wf_nodetemplatelibrary",
            "4730fc9f000003ae")) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有“导入”的权限。",
                "NodeTemplateLibraryTablePlugin_21", "bos-wf-formplugin", new Object[0]));
            return;
        }

        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId("wf_importnodetemplate");
        // The import form's result comes back to closedCallBack under
        // CALLBACK_KEY_IMPORTNODETEMPLATE, where the grid is reloaded on success.
        parameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_KEY_IMPORTNODETEMPLATE));
        this.getView().showForm(parameter);
    }

    /**
     * 启用 禁用
     * 
     * @param rows
     * @param isEnable
     */
    private void activeOrDisableNodeTemplate(int[] rows, boolean isEnable) {
        // Validates every selected row before anything is cached. A row in the system group whose
        // developmenttype is not "B" aborts the whole request with an error, and nothing is
        // cached. Rows the model returns as null are skipped. groupid is cast to DynamicObject
        // here because grid rows hold the referenced group object.
        if (rows != null && rows.length > 0) {
            List<String> selectNumbers = new ArrayList<>(rows.length);
            for (int i : rows) {
                DynamicObject selectData = getEntrtyEntityData(i);
                if (selectData != null) {
                    DynamicObject group = (DynamicObject)selectData.get("groupid");
                    Long groupId = group == null ? 0L : group.getLong("id");
                    if (NodeTemplateEntityConstants.SYSTEMNODEID.equals(groupId)
                        && !"B".equals(selectData.get(DEVELOPMENTTYPE))) {
                        if (isEnable) {
                            this.getView()
                                .showErrorNotification(
                                    ResManager.loadKDString("系统节点不能启用。",
                                        "NodeTemplateLibraryTablePlugin_8", "bos-wf-formplugin", new Object[0]));
                        } else {
                            this.getView()
                                .showErrorNotification(
                                    ResManager.loadKDString("系统节点不能禁用。",
                                        "NodeTemplateLibraryTablePlugin_9", "bos-wf-formplugin", new Object[0]));
                        }
                        return;
                    }

                    selectNumbers.add(selectData.getString("number"));
                }
            }

            // The numbers are cached because the user's answer arrives in a later confirmCallBack
            // request, which cannot see this method's local list.
            getPageCache().put(SELECTNODETEMPLATENUMBER, SerializationUtils.toJsonString(selectNumbers));
            if (isEnable) {
                this.getView()
                    .showConfirm(
                        ResManager.loadKDString("确定要启用?", "WorkflowManageCenterPlugin_37", "bos-wf-formplugin", new Object[0]),
                        MessageBoxOptions.YesNo, new ConfirmCallBackListener(ENABLE_CALL_BACK_CONFIRM));
            } else {
                this.getView().showConfirm(
                    ResManager.loadKDString("禁用后，在“节点工具箱配置”时将不能选择此节点，在设计器左侧节点中也不会显示此节点，确认要禁用吗？",
                        "NodeTemplateLibraryTablePlugin_18", "bos-wf-formplugin", new Object[0]),
                    MessageBoxOptions.YesNo, new ConfirmCallBackListener(DISABLE_CALL_BACK));
            }
        } else {
            this.getView().showTipNotification(getPromptMessageFirst());
        }
    }

    /**
     * 二次确认继续执行
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Handles the Yes answer for the enable, disable and delete confirmations; any other
        // callback id or answer does nothing here. Permissions are checked again at this point,
        // before the stored numbers are acted on.
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        List<String> selectNodeTemplateNumbers;// 选中的编码
        if ((ENABLE_CALL_BACK_CONFIRM.equals(callBackId) || DISABLE_CALL_BACK.equals(callBackId))
            && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            Boolean isEnabled = ENABLE_CALL_BACK_CONFIRM.equals(callBackId);
            if (!isEnabled
                && !PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                    "a479ec06000000ac", "wf_nodetemplatelibrary",
                    "47160c2b000000ac")) {
                this.getView().showTipNotification(ResManager.loadKDString("您没有“禁用”的权限。",
                    "NodeTemplateLibraryTablePlugin_16", "bos-wf-formplugin", new Object[0]));
                return;
            }
            if (isEnabled && !PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                "a479ec06000000ac", "wf_nodetemplatelibrary",
                "4730fc5d000000ac")) {
                this.getView().showTipNotification(ResManager.loadKDString("您没有“启用”的权限。",
                    "NodeTemplateLibraryTablePlugin_15", "bos-wf-formplugin", new Object[0]));
                return;
            }
            // Reads back the numbers cached by activeOrDisableNodeTemplate. The trim removes the
            // three-space indent that child rows carry in the grid, so the repository receives
            // plain template numbers.
            String selectNodeTemplateNumberStr = getPageCache().get(SELECTNODETEMPLATENUMBER);
            List<String> selectNodeTemplateNumberList =
                SerializationUtils.fromJsonStringToList(selectNodeTemplateNumberStr, String.class);
            selectNodeTemplateNumbers = new ArrayList<>(selectNodeTemplateNumberList.size());
            for (String selectNodeTemplateNumber : selectNodeTemplateNumberList) {
                selectNodeTemplateNumbers.add(selectNodeTemplateNumber.trim());
            }
            // The repository returns the message shown to the user. The grid is then updated in
            // place, with "1" for enabled and "0" for disabled, on the rows selected at this
            // moment, without a full reload.
            String result = getRepositoryService().switchNodeTemplateEnable(selectNodeTemplateNumbers, isEnabled);
            // 更改列表字段的值
            EntryGrid entryGrid = (EntryGrid)this.getView().getControl(TREEENTRYKEY_NODETEMPLATELIST);
            int[] rows = entryGrid.getSelectRows();
            String enableValue = isEnabled ? "1" : "0";
            for (int i = 0; i < rows.length; i++) {
                getModel().setValue("enable", enableValue, rows[i]);
            }
            this.getView().showSuccessNotification(result, 3000);

            String opKey;
            if (isEnabled) {
                opKey = "enable";
            } else {
                opKey = "disable";
            }
            // The operation key written to the log is "enable" or "disable" to match the action.
            // The message pattern receives the trimmed number list as its single argument.
            WfUtils.addOpLog("wf_nodetemplatelibrary", opKey,
                isEnabled
                    ? new MultiLangEnumBridge("启用", "NodeTemplateLibraryTablePlugin_27", "bos-wf-formplugin")
                    : new MultiLangEnumBridge("禁用", "NodeTemplateLibraryTablePlugin_28", "bos-wf-formplugin"),
                isEnabled
                    ? new MultiLangEnumBridge("%1$s启用成功", "NodeTemplateLibraryTablePlugin_29", "bos-wf-formplugin")
                    : new MultiLangEnumBridge("%1$s禁用成功", "NodeTemplateLibraryTablePlugin_30", "bos-wf-formplugin"),
                selectNodeTemplateNumbers.toString());
            // The cache entry is cleared only after the whole enable or disable path succeeds.
            getPageCache().remove(SELECTNODETEMPLATENUMBER);
        } else if (DELETE_CALL_BACK_CONFIRM.equals(callBackId)
            && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                "a479ec06000000ac", "wf_nodetemplatelibrary",
                "4715e1f1000000ac")) {
                this.getView().showTipNotification(ResManager.loadKDString("您没有“删除”的权限。",
                    "NodeTemplateLibraryTablePlugin_14", "bos-wf-formplugin", new Object[0]));
                return;
            }
            // Reads the numbers cached by deleteNodeTemplate and trims off the child indent before
            // deleting by number.
            String nodeTemplateNumberPageCache = getPageCache().get(NODETEMPLATENUMBER);
            List<String> nodeTemplateNumbers =
                SerializationUtils.fromJsonStringToList(nodeTemplateNumberPageCache, String.class);
            List<String> nodeTemplateNumberList = new ArrayList<>(nodeTemplateNumbers.size());
            for (String nodeTemplateNumber : nodeTemplateNumbers) {
                nodeTemplateNumberList.add(nodeTemplateNumber.trim());
            }
            // On success the grid is rebuilt from the database, so deleted rows disappear. Any
            // exception shows its message, and the cached numbers are left in place.
            try {
                getRepositoryService().deleteNodeTemplateByNumber(nodeTemplateNumberList);
                setValueForNodeTemplateList();
                this.getView()
                    .showSuccessNotification(ResManager.loadKDString("删除成功。",
                        "NodeTemplateLibraryTablePlugin_5", "bos-wf-formplugin", new Object[0]),
                        3000);
                WfUtils.addOpLog(WF_NODETEMPLATE, "delete",
                    ResManager.getLocaleString("删除", "NodeTemplateLibraryTablePlugin_19", "bos-wf-formplugin")
                        .getLocaleValue_zh_CN(),
                    new MultiLangEnumBridge("删除编码为：%s 的节点模板成功。", "NodeTemplateLibraryTablePlugin_42",
                        "bos-wf-formplugin"),
                    nodeTemplateNumbers.toString());
                getPageCache().remove(NODETEMPLATENUMBER);
            } catch (Exception e) {
                this.getView().showErrorNotification(e.getMessage());
            }
        }
    }

    /**
     * 导出
     * 
     * @param rows
     */
    private void exportNodeTemplate(int[] rows) {
        // Export is limited to rows whose isinitialization is not "true" and whose developmenttype
        // is "D". The first row that fails this check stops the whole export with a tip, before
        // anything is cached. The numbers are cached for packedZipAndExportFile, which runs after
        // the file-name dialog closes.
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
            ProcessInstancePluginUtil.getPermissionAppId(getView()), "wf_nodetemplatelibrary",
            "4730fc9f000004ae")) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有“导出”的权限。",
                "NodeTemplateLibraryTablePlugin_20", "bos-wf-formplugin", new Object[0]));
            return;
        }
        if (rows != null && rows.length > 0) {
            List<String> selectNumber = new ArrayList<>();
            // 获取列表选中数据
            EntryGrid entryGrid = (EntryGrid)this.getControl(TREEENTRYKEY_NODETEMPLATELIST);

            // The loop reads the grid's current selection directly rather than the rows argument;
            // the argument is used only for the empty check and the count in the file name.
            int[] indexs = entryGrid.getSelectRows();

            DynamicObject selectDataFirst = null;

            for (int index : indexs) {
                // 选中数据行实体
                DynamicObject selectData = this.getEntrtyEntityData(index);
                if (null != selectData) {
                    if (Boolean.parseBoolean(selectData.getString("isinitialization"))
                        || !"D".equals(selectData.getString(DEVELOPMENTTYPE))) {
                        this.getView()
                            .showTipNotification(
                                ResManager.loadKDString("只能导出非系统预置的节点。",
                                    "NodeTemplateLibraryTablePlugin_7", "bos-wf-formplugin", new Object[0]));
                        return;
                    }

                    selectNumber.add(selectData.getString("number"));

                    if (null == selectDataFirst) {
                        selectDataFirst = selectData;
                    }
                }
            }

            getPageCache().put(SELECTNODETEMPLATENUMBER, SerializationUtils.toJsonString(selectNumber));

            // The suggested file name is the first valid row's name, followed by the selection
            // count in parentheses when more than one row is selected. Example: three rows, the
            // first named "Approve", suggest "Approve(3)".
            String nodeTemplateName = null != selectDataFirst ? selectDataFirst.getString("name") : "";
            String fileName = "";

            if (rows.length > 1) {
                int size = rows.length;
                fileName = String.format("%s(%s)", nodeTemplateName, String.valueOf(size));
            } else {
                fileName = nodeTemplateName;
            }

            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("wf_modifyexportfilename");
            parameter.setCaption(
                ResManager.loadKDString("导出节点模板", "NodeTemplateLibraryTablePlugin_6", "bos-wf-formplugin", new Object[0]));
            parameter.setCustomParam("key", fileName);
            parameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_KEY_EXPORTNODETEMPLATE));
            this.getView().showForm(parameter);
        } else {
            this.getView().showTipNotification(getPromptMessageFirst());
        }
    }

    /**
     * 删除
     * 
     * @param rows
     */
    private void deleteNodeTemplate(int[] rows) {
        // Only caches the selected numbers and asks for confirmation, with the row count shown in
        // the message. The actual deletion runs in confirmCallBack under DELETE_CALL_BACK_CONFIRM.
        // entryRowClick disables the delete button while a preset row is selected.
        if (rows != null && rows.length > 0) {
            List<String> selectNumbers = new ArrayList<>(rows.length);
            for (int i : rows) {
                DynamicObject selectData = getEntrtyEntityData(i);
                if (selectData != null) {
                    selectNumbers.add(selectData.getString("number"));
                }
            }
            getPageCache().put(NODETEMPLATENUMBER, SerializationUtils.toJsonString(selectNumbers));
            this.getView().showConfirm(String.format(ResManager.loadKDString("删除选中的%1$s条记录后，将无法恢复，确认要删除吗？",
                "NodeTemplateLibraryTablePlugin_10", "bos-wf-formplugin", new Object[0]), rows.length),
                MessageBoxOptions.OKCancel, new ConfirmCallBackListener(DELETE_CALL_BACK_CONFIRM));
        } else {
            this.getView().showTipNotification(getPromptMessageFirst());
        }
    }

    /**
     * 节点工具箱配置
     */
    private void showNodeWorkBoxPage() {
        // Opens the toolbox configuration as an untitled modal. Its result map is turned into a
        // success or error notification in closedCallBack.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_nodeworkboxconfig");
        parameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_KEY_NODETOOLBOX));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(Boolean.FALSE);
        this.getView().showForm(parameter);
    }

    /**
     * 弹窗关闭回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Dispatches on the action id given to each CloseCallBack in this class. Action ids with
        // no matching case fall through to default and do nothing.
        String key = closedCallBackEvent.getActionId();

        Object returnData = closedCallBackEvent.getReturnData();
        switch (key) {
            case CALLBACK_KEY_EXPORTNODETEMPLATE:
                // 确定导出文件名后，打包并导出
                packedZipAndExportFile(closedCallBackEvent);
                break;
            case CALLBACK_KEY_NODETOOLBOX:
                // Only the result values "success" and "failed" produce a notification; any other
                // value, or a non-map return, is ignored.
                if (returnData instanceof Map) {
                    Map<String, String> returnMap = (Map<String, String>)returnData;
                    String result = returnMap.get("result");
                    String resultMessage = returnMap.get("resultMessage");
                    if ("success".equals(result)) {
                        this.getView().showSuccessNotification(resultMessage, 3000);
                    } else if ("failed".equals(result)) {
                        this.getView().showErrorNotification(resultMessage);
                    }
                }
                break;
            case CALLBACK_KEY_NODETEMPLATEADD:
                setValueForNodeTemplateList();
                break;
            case CALLBACK_KEY_MODIFYPROPERTIES:
                // A property save counts as successful only when the dialog returns Boolean true;
                // null or false leaves the grid unchanged and writes no log.
                if (returnData instanceof Boolean && (boolean)returnData) {
                    this.getView().showSuccessNotification(
                        ResManager.loadKDString("保存成功。", "NodeTemplateConfigPlugin_2", "bos-wf-formplugin", new Object[0]),
                        3000);
                    WfUtils.addOpLog("wf_nodetemplatelibrary", CALLBACK_KEY_MODIFYPROPERTIES,
                        new MultiLangEnumBridge("属性修改", "NodeTemplateLibraryTablePlugin_31",
                            "bos-wf-formplugin"),
                        new MultiLangEnumBridge("属性修改成功", "NodeTemplateLibraryTablePlugin_32",
                            "bos-wf-formplugin"));
                    setValueForNodeTemplateList();
                }
                break;
            case CALLBACK_KEY_IMPORTNODETEMPLATE:
                if (returnData instanceof Map) {
                    // The import form returns a map with a Boolean "result" and a String
                    // "message". The grid is reloaded only on success, but the operation log entry
                    // is written whenever a map is returned.
                    Map<String, Object> reslutMap = (Map<String, Object>)returnData;
                    Boolean result = (Boolean)reslutMap.get("result");
                    String message = (String)reslutMap.get("message");
                    if (result) {
                        this.getView().showSuccessNotification(message);
                        setValueForNodeTemplateList();
                    } else {
                        this.getView().showErrorNotification(message);
                    }

                    WfUtils.addOpLog("wf_nodetemplatelibrary", TOOLBARAP_IMPORTBUTTON,
                        new MultiLangEnumBridge("导入",
                            "NodeTemplateLibraryTablePlugin_26", "bos-wf-formplugin"),
                        new MultiLangEnumBridge("节点模板导入成功。",
                            "NodeTemplateLibraryTablePlugin_43", "bos-wf-formplugin"));
                }
                break;
            case CALLBACK_KEY_EXPEND:
                if (returnData instanceof Map) {
                    Map<String, Object> reslutMap = (Map<String, Object>)returnData;
                    // The extension dialog's map must contain a Boolean "result". On true, the
                    // grid reloads so the new child shows up under its source node.
                    if ((Boolean)reslutMap.get("result")) {
                        this.getView().showSuccessNotification(
                            ResManager.loadKDString("扩展成功。", "NodeTemplateLibraryTablePlugin_35",
                                "bos-wf-formplugin", new Object[0]));
                        setValueForNodeTemplateList();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 打包并导出文件
     * 
     * @param closedCallBackEvent
     */
    private void packedZipAndExportFile(ClosedCallBackEvent closedCallBackEvent) {
        // A null return means the file-name dialog closed without a name, so nothing is exported.
        // The export permission is checked again because this runs in a later request than
        // exportNodeTemplate.
        if (null == closedCallBackEvent.getReturnData()) {
            return;
        }
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
            ProcessInstancePluginUtil.getPermissionAppId(getView()), "wf_nodetemplatelibrary",
            "4730fc9f000004ae")) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有“导出”的权限。",
                "NodeTemplateLibraryTablePlugin_20", "bos-wf-formplugin", new Object[0]));
            return;
        }
        // 获取用户选定的名字
        String filename = (String)closedCallBackEvent.getReturnData();
        // 在用户主目录下创建zip文件夹
        String path =
            System.getProperty("user.home") + File.separator + "KINGDEEDOWNLOAD" + File.separator + "workflow0";
        // Each export gets its own directory, named by the current time in milliseconds under the
        // per-user download root, so separate exports do not write into the same folder.
        String localPath = FilenameUtils.normalize(path + File.separator + WfUtils.now().getTime());
        File localFile = new File(localPath);
        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        // 创建zip
        String zipFilename = filename + ".zip";
        // Builds the zip file path from the name the user chose plus ".zip"; the path is passed
        // through WfUtils.checkPath before the file is created.
        String fullPath = WfUtils.checkPath(localPath + File.separator + zipFilename);
        File zipFile = new File(fullPath);
        try {
            try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
                // 导出文件的节点模板编码
                String selectNodeTemplateNumberStr = getPageCache().get(SELECTNODETEMPLATENUMBER);
                List<String> selectNodeTemplateNumbers =
                    SerializationUtils.fromJsonStringToList(selectNodeTemplateNumberStr, String.class);

                // Writes one zip entry for each number cached by exportNodeTemplate. Each entry
                // takes its name and text from the repository's DeployFile for that number, and
                // the text is encoded as UTF-8.
                for (String selectNodeTemplateNumber : selectNodeTemplateNumbers) {
                    DeployFile nodeTemplate =
                        getRepositoryService().getExportNodeTemplate(selectNodeTemplateNumber);
                    String content = nodeTemplate.getFileContent();
                    String fileName = nodeTemplate.getFileName();
                    try (BufferedInputStream in =
                        new BufferedInputStream(
                            new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));) {

                        ZipEntry entry = new ZipEntry(fileName);
                        entry.setMethod(ZipEntry.DEFLATED);
                        out.putNextEntry(entry);
                        // Copies the entry in 1024-byte chunks until read returns -1 at the end of
                        // the in-memory stream.
                        int n = 0;
                        byte[] buf = new byte[1024];
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    } catch (Exception entryException) {
                        logger.error(WfUtils.getExceptionStacktrace(entryException));
                        // A failed entry is logged and wrapped in a download-failed KDException.
                        // The outer catch then deletes the export directory and rethrows it as a
                        // RuntimeException, so the download steps below do not run.
                        throw new KDException(entryException, BosErrorCode.downloadFailed,
                            String.format("Error:%s. sql:%s", entryException.getMessage(), "exportModel"));
                    }
                }
            }
        } catch (Exception e) {
            if (localFile.exists()) {
                ExportModelSQLUtil.deleteFile(localFile);
            }
            throw new RuntimeException(e);
        }

        // Once the zip stream is closed, the finished file is reopened, saved to the temporary
        // file cache, and the returned URL is opened in the browser.
        String downloadFile = WfUtils.checkPath(localPath + File.separator + zipFilename);
        try (FileInputStream in = new FileInputStream(downloadFile)) {

            String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(zipFilename, in, 5000);
            getView().openUrl(url);
        } catch (FileNotFoundException e) {
            // A missing file only shows its message. Other I/O errors are also logged, and the
            // export directory is deleted.
            getView().showErrorNotification(e.getMessage());
        } catch (IOException e) {
            logger.error(WfUtils.getExceptionStacktrace(e));
            getView().showErrorNotification(e.getMessage());
            if (localFile.exists()) {
                ExportModelSQLUtil.deleteFile(localFile);
            }
        }
        // This success notice and the export log entry follow the download try block and its catch
        // handlers.
        this.getView().showSuccessNotification(
            ResManager.loadKDString("导出成功。", "WorkflowModelManagePlugin_6", "bos-wf-formplugin", new Object[0]), 5000);
        WfUtils.addOpLog("wf_nodetemplatelibrary", TOOLBARAP_EXPORTBUTTON,
            new MultiLangEnumBridge("导出",
                "NodeTemplateLibraryTablePlugin_24", "bos-wf-formplugin"),
            new MultiLangEnumBridge("节点模板导出成功。",
                "NodeTemplateLibraryTablePlugin_25", "bos-wf-formplugin"));
    }

    /**
     * 扩展
     */
    private void extendPropertyForTargetNode() {
        // Extension requires the extend permission and exactly one selected row; an empty or
        // multiple selection shows the select-a-row tip. A row that isScalableNodes rejects shows
        // a tip with the row's name.
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
            "a479ec06000000ac", "wf_nodetemplatelibrary",
            "39DYSNBAI96I")) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有“扩展”的权限。",
                "WorkflowModelManagePlugin_54", "bos-wf-formplugin", new Object[0]));
            return;
        }
        // 获取列表选中数据
        EntryGrid grid = (EntryGrid)this.getView().getControl(TREEENTRYKEY_NODETEMPLATELIST);

        int[] rows = grid.getSelectRows();

        if (rows != null && rows.length == 1) {
            // 选中数据行实体
            DynamicObject entryData = this.getEntrtyEntityData(rows[0]);
            if (!NodeTemplateLibraryUtil.isScalableNodes(entryData.getString("number"))) {
                this.getView()
                    .showTipNotification(String.format(ResManager.loadKDString("“%s”节点不可扩展。",
                        "NodeTemplateLibraryTablePlugin_34", "bos-wf-formplugin", new Object[0]),
                        entryData.getString("name")));
                return;
            }
            Long sourceNodeId = entryData.getLong("id");

            // groupid is read as a loaded group object here, and its id is passed to the extension
            // form together with the source template's id and number.
            DynamicObject groupDynamicObject = entryData.getDynamicObject("groupid");
            Long groupId = groupDynamicObject.getLong("id");

            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setStatus(OperationStatus.EDIT);
            formShowParameter.setCustomParam("groupid", groupId);
            formShowParameter.setCustomParam("sourceNodeId", sourceNodeId);
            formShowParameter.setCustomParam("sourceNodeNumber", entryData.getString("number"));
            // The literal "expend" in the "type" parameter is passed to wf_nodetemplateexpend, and
            // the form's result comes back under CALLBACK_KEY_EXPEND.
            formShowParameter.setCustomParam("type", "expend");
            formShowParameter.setFormId("wf_nodetemplateexpend");
            formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_KEY_EXPEND));
            this.getView().showForm(formShowParameter);

        } else {
            this.getView().showTipNotification(getPromptMessageFirst());
        }
    }

    /**
     * The index is a grid row position, so it maps straight onto the entry collection that
     * setValueForNodeTemplateList filled in tree order.
     */
    private DynamicObject getEntrtyEntityData(int index) {
        DynamicObjectCollection entryDatas = getModel().getEntryEntity(TREEENTRYKEY_NODETEMPLATELIST);
        DynamicObject entryData = entryDatas.get(index);
        return entryData;
    }

    /**
     * 超链接点击事件
     */
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // The modify permission is required before any template form opens from a link, even when
        // the form would open in view-only mode.
        if (!PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
            "a479ec06000000ac", "wf_nodetemplatelibrary",
            "4715a0df000000ac")) {
            this.getView().showTipNotification(ResManager.loadKDString("您没有“修改”的权限。",
                "NodeTemplateLibraryTablePlugin_23", "bos-wf-formplugin", new Object[0]));
            return;
        }

        String fieldName = hyperLinkClickEvent.getFieldName();
        EntryGrid entryGrid = (EntryGrid)hyperLinkClickEvent.getSource();
        int currentRowIndex = hyperLinkClickEvent.getRowIndex();

        // 选中数据行实体
        DynamicObject entryRowEntity = entryGrid.getModel().getEntryRowEntity(TREEENTRYKEY_NODETEMPLATELIST,
            currentRowIndex);

        String number = entryRowEntity.getString("number");
        // The trim removes the child indent, so the form receives the real template number; an
        // empty number becomes "".
        number = WfUtils.isEmpty(number) ? "" : number.trim();
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        // 开发类型为D且非预置的节点可编辑，否则只能查看
        String developmentType = entryRowEntity.getString(DEVELOPMENTTYPE);
        String isInitialization = entryRowEntity.getString("isinitialization");
        OperationStatus status;
        // A row opens in edit mode only when developmenttype is "D" and isinitialization is the
        // exact string "false"; every other combination opens read-only.
        if ("D".equals(developmentType) && "false".equals(isInitialization)) {
            status = OperationStatus.EDIT;
        } else {
            status = OperationStatus.VIEW;
        }
        formShowParameter.setStatus(status);

        formShowParameter.setCustomParam("number", number);
        formShowParameter.setCustomParam("id", entryRowEntity.getString("id"));
        // A properties-column link opens the node configuration view. The process type comes from
        // the stored template with this number, or falls back to "AuditFlow" when none is found,
        // and the model type is derived from that process type.
        if ("properties".equals(fieldName)) {
            String name = entryRowEntity.getString("name");
            formShowParameter.setCaption(name);

            QFilter[] filters = new QFilter[] {new QFilter("number", "=", number)};
            List<NodeTemplateEntity> nodeTemplate =
                getRepositoryService().findEntitiesByFilters("wf_nodetemplate", filters);
            String processType = "AuditFlow";
            if (nodeTemplate != null && !nodeTemplate.isEmpty()) {
                processType = nodeTemplate.get(0).getProcessType();
            }
            formShowParameter.setCustomParam("processType", processType);
            formShowParameter.setCustomParam("model_type", GraphCodecUtils.getModelTypeByProcessType(processType));

            formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_KEY_MODIFYPROPERTIES));
            formShowParameter.setFormId("wf_nodeconfigview");
        } else if ("number".equals(fieldName) && "B".equals(entryRowEntity.getString(DEVELOPMENTTYPE))) {
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "nodeTemplateExpend"));
            DynamicObject dynamicObject =
                QueryServiceHelper.queryOne("wf_nodetemplate", "stenciltype",
                    new QFilter[] {new QFilter("id", "=", entryRowEntity.getLong("id"))});
            if (dynamicObject != null) {
                formShowParameter.setCustomParam("sourceNodeNumber", dynamicObject.getString("stenciltype"));
            }
            formShowParameter.setFormId("wf_nodetemplateexpend");

        } else if ("number".equals(fieldName)) {
            formShowParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_KEY_NODETEMPLATEADD));
            formShowParameter.setFormId("wf_nodetemplateadd");
        }
        this.getView().showForm(formShowParameter);
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        // Every custom event, whatever its key or argument, triggers a full reload of the grid.
        setValueForNodeTemplateList();
    }

    private String getPromptMessageFirst() {
        return StandardTips.notSelectRowTips();
    }

    /**
     * 根据选中行设置删除、扩展按钮是否可用
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Delete is enabled when no selected row has isinitialization equal to "true"
        // (Boolean.valueOf ignores case), and also when nothing is selected. Example: selecting
        // rows marked "false" and "true" disables delete. Extend is enabled only when exactly one
        // selected row passes isScalableNodes.
        EntryGrid entryGrid = (EntryGrid)this.getView().getControl(NodeTemplateLibraryTablePlugin.TREEENTRYKEY_NODETEMPLATELIST);
        int[] selectRows = entryGrid.getSelectRows();
        List<Boolean> selectResult = new ArrayList<>(selectRows.length);
        if (selectRows.length > 0) {
            for (int row : selectRows) {
                selectResult.add(Boolean.valueOf((String)this.getModel().getValue("isinitialization", row)));
            }
        }

        if (selectResult.isEmpty() || !selectResult.contains(Boolean.TRUE)) {
            this.getView().setEnable(Boolean.TRUE, new String[] {TOOLBARAP_DELETEBUTTON});
        } else {
            this.getView().setEnable(Boolean.FALSE, new String[] {TOOLBARAP_DELETEBUTTON});
        }

        if (selectRows.length == 1
            && NodeTemplateLibraryUtil.isScalableNodes(this.getEntrtyEntityData(selectRows[0]).getString("number"))) {
            this.getView().setEnable(Boolean.TRUE, new String[] {TOOLBARAP_EXTENDBUTTON});
        } else {
            this.getView().setEnable(Boolean.FALSE, new String[] {TOOLBARAP_EXTENDBUTTON});
        }
    }

}
