/*
 * Drives a list page for bill subject model records of entity wf_billsubjectmodel. It swaps the
 * platform's list columns for a fixed set and fills the rows through an inner data provider that
 * pages through the workflow management service. Toolbar buttons and the bill code hyperlink each
 * pass a permission check before acting; a failed check shows a tip and writes an operation log.
 * Insert and update open a modal edit form whose close callback refreshes the list. Delete runs
 * the platform delete operation, which beforeDoOperation cancels when a selected record belongs to
 * an app outside the current user's jurisdiction.
 */
package kd.bos.workflow.management.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.bec.engine.utils.StandardTips;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.operate.Delete;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListGridView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.workflow.design.util.PluginUtil;
import kd.bos.workflow.design.util.ProcessInstancePluginUtil;
import kd.bos.workflow.engine.ManagementService;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * 单据工作流主题管理
 */
public class BillSubjectModelPlugin extends AbstractListPlugin implements IConfirmCallBack {

    /** 实体编码 */
    private static final String ENTITYID = "wf_billsubjectmodel";

    /** 新增 */
    private static final String INSERT = "insert";

    /** 修改*/
    private static final String UPDATE = "update";

    /** 删除 */
    private static final String DELETE = "delete";

    /** 单据主题编辑页面 */
    private static final String BILLFLOWATTRSETTINGS = "wf_billflowattrsettings";

    /** 创建列表列 */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Each entry is a {caption, field key} pair taken from the overridable getColumns, so
        // subclasses can change the column set without touching this method.
        String[][] arrays = getColumns();
        // Only the five visible fields get a width; billid and formkey have no entry, so
        // createListColumn leaves their width unset.
        Map<String, String> fieldWidths = new HashMap<>();
        fieldWidths.put("entitynumber", "15%");
        fieldWidths.put("billname", "15%");
        fieldWidths.put("subjectshowname", "30%");
        fieldWidths.put("formkeyname", "15%");
        // 移动端查看页面列
        fieldWidths.put("mobileformkeyname", "15%");
        List<IListColumn> listColumns = args.getListColumns();
        // Clearing removes the platform-generated columns so that only the columns built below are
        // shown.
        listColumns.clear();
        // The new columns attach to the first ListGridView child of the event source; if there is
        // none, they attach to the source container itself.
        Container parent = (Container)args.getSource();
        for(Control control : parent.getItems()) {
            if (control instanceof ListGridView) {
                parent = (Container)control;
                break;
            }
        }

        for(String[] arr : arrays) {
            IListColumn listColumn = createListColumn(arr, ENTITYID, fieldWidths);
            listColumn.setParent(parent);
            listColumn.setParentViewKey(parent.getKey());
            // 设置超链接
            if ("entitynumber".equals(arr[1])) {
                listColumn.setHyperlink(true);
            }
            listColumns.add(listColumn);
        }
    }

    protected String[][] getColumns() {
        // Index 0 holds the localized caption and index 1 the field key, which is the shape
        // createListColumn and beforeCreateListColumns read.
        return new String[][] {{ResManager.loadKDString("单据编码", "BillSubjectModelPlugin_2", "bos-wf-formplugin", new Object[0]), "entitynumber"},{ResManager.loadKDString("单据名称", "BillSubjectModelPlugin_3", "bos-wf-formplugin", new Object[0]), "billname"},{ResManager.loadKDString("单据主题", "BillSubjectModelPlugin_12", "bos-wf-formplugin", new Object[0]), "subjectshowname"},{ResManager.loadKDString("单据查看页面", "BillSubjectModelPlugin_5", "bos-wf-formplugin", new Object[0]), "formkeyname"},{ResManager.loadKDString("单据移动端查看页面", "BillSubjectModelPlugin_13", "bos-wf-formplugin", new Object[0]), "mobileformkeyname"},{ResManager.loadKDString("单据id", "BillSubjectModelPlugin_6", "bos-wf-formplugin", new Object[0]), "billid"}, {ResManager.loadKDString("单据查看页面(PC)编码", "BillSubjectModelPlugin_7", "bos-wf-formplugin", new Object[0]), "formkey"}};
    }

    public ListColumn createListColumn(String[] arr, String entity, Map<String, String> fieldWidths) {
        boolean flag = false;
        // The match ignores case, so "formKey" also matches the formkey field; id is tested but is
        // not among the current columns.
        if ("billid".equalsIgnoreCase(arr[1]) || "formKey".equalsIgnoreCase(arr[1]) || "id".equalsIgnoreCase(arr[1])) {
            flag = true;
        }

        ListColumn listColumn = new ListColumn();
        listColumn.setCaption(new LocaleString(arr[0]));
        listColumn.setClassName("className");
        listColumn.setEntityName(entity);
        listColumn.setFieldName(arr[1]);
        // The control key is the field name with a "key" prefix, so billname becomes
        // "keybillname".
        listColumn.setKey("key" + arr[1]);
        listColumn.setListFieldKey(arr[1]);
        listColumn.setSeq(2);
        String width = fieldWidths.get(arr[1]);
        // A field with no width entry gets null here and keeps the column's default width.
        if (WfUtils.isNotEmpty(width)) {
            listColumn.setWidth(new LocaleString(width));
        }

        // Flagged columns get visibility value 0 and every other column gets 13.
        listColumn.setVisible(flag ? 0 : 13);
        return listColumn;
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        String type = null;
        switch (key) {
            // 刷新
            case "btnrefresh":
                refreshData();
                break;
            case "btninsert":
                // Each button checks its own permission item id; when the check fails,
                // hasPermission has already shown the message, so nothing else happens here.
                if (hasPermission("47156aff000000ac", ResManager.loadKDString("您没有“单据流程属性设置”的“新增”权限。", "BillSubjectModelPlugin_8", "bos-wf-formplugin", new Object[0]), INSERT)) {
                    type = INSERT;
                    showDataPage(type);
                }
                break;
            case "btnupdate":
                if (hasPermission("4715a0df000000ac", ResManager.loadKDString("您没有“单据流程属性设置”的“修改”权限。", "BillSubjectModelPlugin_9", "bos-wf-formplugin", new Object[0]), UPDATE)) {
                    type = UPDATE;
                    showDataPage(type);
                }
                break;
            case "btndelete":
                if (hasPermission("4715e1f1000000ac", ResManager.loadKDString("您没有“单据流程属性设置”的“删除”权限。", "BillSubjectModelPlugin_15", "bos-wf-formplugin", new Object[0]), DELETE)) {
                    deleteBillFlowProp();
                }
                break;
        }
    }

    /**
     * 检查当前操作的权限
     */
    private boolean hasPermission(String permItemId, String message, String type) {
        // Stays true unless the permission service rejects the current user.
        boolean hasSpecificPerm = true;
        // 获取权限应用ID
        String permissionAppId = ProcessInstancePluginUtil.getPermissionAppId(getView());
        // The user id from the request context is a string and is parsed to a long for the
        // permission lookup.
        if (!PermissionServiceHelper
            .hasSpecificPerm(Long.parseLong(RequestContext.get().getUserId()), permissionAppId, ENTITYID, permItemId)) {
            getView().showTipNotification(message);
            hasSpecificPerm = false;
            String opKey = null;
            MultiLangEnumBridge opNameBridge = null;
            MultiLangEnumBridge descBridge = null;
            // The operation type selects the key and the multilingual name and description written
            // to the operation log for the denied attempt.
            switch (type) {
                case INSERT:
                    opKey = "btninsert";
                    opNameBridge = new MultiLangEnumBridge("新增", "BillSubjectModelPlugin_16", "bos-wf-formplugin");
                    descBridge = new MultiLangEnumBridge("您没有“单据流程属性设置”的“新增”权限。", "BillSubjectModelPlugin_8", "bos-wf-formplugin");
                    break;
                case UPDATE:
                    opKey = "update";
                    opNameBridge = new MultiLangEnumBridge("更新", "BillSubjectModelPlugin_19", "bos-wf-formplugin");
                    descBridge = new MultiLangEnumBridge("您没有“单据流程属性设置”的“修改”权限。", "BillSubjectModelPlugin_9", "bos-wf-formplugin");
                    break;
                case DELETE:
                    opKey = "btndelete";
                    opNameBridge = new MultiLangEnumBridge("删除", "BillSubjectModelPlugin_18", "bos-wf-formplugin");
                    descBridge = new MultiLangEnumBridge("您没有“单据流程属性设置”的“删除”权限。", "BillSubjectModelPlugin_15", "bos-wf-formplugin");
                    break;
            }
            // The log entry is filed under the app id of the form that opened this list.
            WfUtils
                .addOpLogByAppId(getView().getFormShowParameter().getAppId(), ENTITYID, opKey, opNameBridge, descBridge);
        }
        return hasSpecificPerm;
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        IListView listView = (IListView)getView();
        // Clearing the selection first stops rows selected before the refresh from carrying into
        // the reloaded list.
        listView.clearSelection();
        listView.refresh();
    }

    private void showDataPage(String type) {
        String pkId = null;
        // Only update needs a selected row; insert leaves pkId null and the edit form gets a null
        // id.
        if (UPDATE.equals(type)) {
            // 编辑 需要选择一行
            ListSelectedRowCollection rows = this.getSelectedRows();
            // A null result and a selection of two or more rows are both rejected; with 3 rows
            // selected the tip reports 3, and with null it reports 0 after getSelectedRows has
            // shown its own tip.
            if (rows == null || rows.size() != 1) {
                StandardTips.view(getView()).selectMultiRow(
                    Optional.ofNullable(rows).map(ArrayList::size).orElseGet(() -> 0));
                return;
            }
            ListSelectedRow row = rows.get(0);
            // The primary key is turned into a string because it is passed to the edit form as a
            // custom parameter.
            pkId = row.getPrimaryKeyValue().toString();
        }

        showEditPage(type, pkId);
    }

    /** 打开编辑页面 */
    private void showEditPage(String type, String pkId) {
        FormShowParameter parameter = new FormShowParameter();
        // 设置回调类
        parameter.setCloseCallBack(new CloseCallBack(this, type));
        // 单据唯一表单标识
        parameter.setFormId(getEditPageFormId());
        parameter.setCaption(ResManager.loadKDString("单据流程属性设置", "BillSubjectModelPlugin_1", "bos-wf-formplugin", new Object[0]));
        // 以模态窗口打开
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // 传递Id
        parameter.setCustomParam("pkId", pkId);
        // 传递类型
        parameter.setCustomParam("type", type);
        getView().showForm(parameter);
    }

    /**
     * Subclasses can override this to open a different edit form.
     */
    protected String getEditPageFormId() {
        return BILLFLOWATTRSETTINGS;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        // Returns null instead of an empty collection and shows the no-selection tip, so callers
        // must check for null.
        ListSelectedRowCollection rows = ((IListView)getView()).getSelectedRows();
        if (rows != null && !rows.isEmpty()) {
            return rows;
        }
        StandardTips.view(getView()).notSelectRow();
        return null;
    }

    private void deleteBillFlowProp() {
        // Runs the platform delete operation, which first passes through beforeDoOperation and its
        // jurisdiction check.
        this.getView().invokeOperation(DELETE);
    }

    // 创建列表数据提供器
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        try {
            // The call only checks that the management service can be reached; on failure the
            // message is shown and the method returns without calling super or installing the
            // custom provider.
            this.getManagementService();
        } catch (KDException e) {
            this.getView().showMessage(e.getMessage());
            return;
        }
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new ModelListDataProvider());
    }

    private ManagementService getManagementService() {
        WorkflowService wfService = ServiceFactory.getService(WorkflowService.class);
        return wfService.getManagementService();
    }

    /**
     * An inner class, so it can reach the enclosing plugin's getManagementService.
     */
    class ModelListDataProvider extends ListDataProvider {

        /**
         * Holds the result of the most recent page; each getData call replaces it.
         */
        private QueryResult queryResult = null;

        public QueryResult getQueryResult() {
            return queryResult;
        }

        public void setQueryResult(QueryResult queryResult) {
            this.queryResult = queryResult;
        }

        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            // The total is counted again on every page request, so each page costs one count call
            // and one data call.
            queryResult = new QueryResult();
            queryResult.setDataCount(this.getRealCount());
            ManagementService service = BillSubjectModelPlugin.this.getManagementService();
            DynamicObjectCollection result = service
                .getBillSubjectModelData(ENTITYID, start, limit, this.getQFilters(), null);
            queryResult.setCollection(result);
            return result;
        }

        @Override
        public int getRealCount() {
            ManagementService service = BillSubjectModelPlugin.this.getManagementService();
            // The count is made on the id field with the same filters as getData and is narrowed
            // from long to int.
            return (int)service.getBillSubjectModelCount("id", this.getQFilters(), true);
        }

    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        // The list reloads whenever the edit form closes, whatever the callback's action id.
        refreshData();
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        // Cancelling the double-click leaves the update button and the bill code hyperlink as the
        // only ways to open a record for editing.
        evt.setCancel(true);
    }
    /**
     * 单据主题超链点击事件处理
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        // 修改权限判断
        if (hasPermission("4715a0df000000ac", ResManager.loadKDString("您没有“单据流程属性设置”的“修改”权限。", "BillSubjectModelPlugin_9", "bos-wf-formplugin", new Object[0]), UPDATE)) {
            // The row comes from the focused row, not the selection, so editing does not need a
            // checked row.
            String pkId = String.valueOf(((IListView)getView()).getFocusRowPkId());
            showEditPage(UPDATE, pkId);
        }
        // The event is cancelled whether or not permission was granted, which stops the platform's
        // default link handling.
        args.setCancel(true);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        PluginUtil.setControlInvisible(getView(), "exit");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only the Delete operation is checked; every other operation goes through unchanged.
        if (args.getSource() instanceof Delete) {
            boolean canDoOperation = this.checkCanDoOperation();
            if (!canDoOperation) {
                args.setCancel(true);
            }
        }

    }


    private boolean checkCanDoOperation() {
        // 检验该用户是否有选中单据所属应用的授权权限，如果有，就可操作，如果没有则不能操作
        Set<String> apps = AdminLevelControlManager.get().getJurisdictionalAppOfCurrentUser();
        // An empty set of jurisdictional apps means no restriction is applied and the delete goes
        // ahead.
        if (apps.isEmpty()) {
            return true;
        }

        ListSelectedRowCollection selectedRows = ((IListView) getView()).getSelectedRows();
        if (selectedRows.isEmpty()) {
            return true;
        }

        List<Long> ids = new ArrayList<>(selectedRows.size());
        // The cast assumes Long primary keys; a key of any other type throws ClassCastException.
        selectedRows.forEach(selectedRow -> ids.add((Long) selectedRow.getPrimaryKeyValue()));

        Map<Object, DynamicObject> billSubjects = BusinessDataServiceHelper.loadFromCache(ids.toArray(new Long[0]),
                ENTITYID);

        StringJoiner numbers = new StringJoiner(",");
        // Subjects with no business app pass, while those whose app id is not in the user's set
        // add the app number; two blocked subjects in one app add that number twice.
        billSubjects.forEach((id, billSubject) -> {
            // 判断选中单据主题的所属应用是否在上述的应用中，如果在，则此单据主题可被操作，否则不可被操作，拼接出不可操作单据主题所属应用的编码。
            DynamicObject bizApp = billSubject.getDynamicObject("bizapp");
            if (bizApp == null) {
                // 应用为空，则认为当前管理员可操作
                return;
            }

            if (!apps.contains(bizApp.getString("id"))) {
                numbers.add(bizApp.getString("number"));
            }
        });

        // One blocked subject cancels the whole delete; with apps {"A"} and selected subjects in
        // apps A and B numbered "hr", the message names "hr" and nothing is deleted.
        if (numbers.length() > 0) {
            // 拒绝操作
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("您没有编码“%s”的单据所属应用的管辖权限。", "WfBillSummaryMobCfgList_4", "bos-wf-formplugin", new Object[0]), numbers));
            return false;
        }

        return true;
    }
}
