/*
 * Drives the list of in-transit transfer items (entity wf_taskintransits). It defines ten grid
 * columns, limits rows to the admin's jurisdictional orgs and apps, and installs a data provider.
 * That provider turns the accumulated QFilters into an SQL fragment plus parameters through the
 * enclosing plugin's getFilterSql, using a map from form field keys to columns under two table
 * aliases, a and b. It also translates the grid's sort string into an SQL order clause, then calls
 * the runtime service for a page of rows or for the row count.
 */
package kd.bos.workflow.monitor.plugin.worktransfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.ListGridView;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.admin.AdminLevelControlManager;
import kd.bos.workflow.engine.admin.enumeration.WfAdminJurisdictionalLimitScene;
import kd.bos.workflow.monitor.plugin.AbstractWorkflowListDataProvider;
import kd.bos.workflow.taskcenter.plugin.data.WorkflowTCDataPlugin;

/**
 * <pre>
 * 转办在途事项列表插件
 * </pre>
 */
public class WorkflowTaskInTransitsListPlugin extends WorkflowTCDataPlugin {

    /**
     * Field keys shared by the column specs, the width map and the SQL field maps below. A key
     * must match in all of them for its column to be sized, filtered and sorted.
     */
    private static final String BILLNO = "billno";
    private static final String ENTITYNAME = "entityname";
    private static final String STARTNAME = "startname";
    private static final String SUBJECT = "subject";
    private static final String HANDLESTATE = "handlestate";

    private static final String NAME = "name";

    private static final String PARTICIPANTNAME = "participantname";
    private static final String SENDERNAME = "sendername";
    private static final String CREATEDATE = "createdate";

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Ten column specs, each {caption, field key}, created in array order; captions are
        // localized through ResManager.
        String[][] fields = new String[][] {// Id
                new String[] {"Id", "id"},
                // 单据编号
                new String[] { ResManager.loadKDString("单据编号", "WorkflowTaskInTransitsListPlugin_0", "bos-wf-formplugin", new Object[0]), BILLNO},
                // 单据名称
                new String[] { ResManager.loadKDString("单据", "WorkflowTaskInTransitsListPlugin_1", "bos-wf-formplugin", new Object[0]), ENTITYNAME},
                // 发起人
                new String[] { ResManager.loadKDString("发起人", "WorkflowTaskInTransitsListPlugin_2", "bos-wf-formplugin", new Object[0]), STARTNAME},
                // 单据主题
                new String[] { ResManager.loadKDString("单据主题", "WorkflowTaskInTransitsListPlugin_3", "bos-wf-formplugin", new Object[0]), SUBJECT},
                // 状态
                new String[] { ResManager.loadKDString("状态", "WorkflowTaskInTransitsListPlugin_4", "bos-wf-formplugin", new Object[0]), HANDLESTATE},
                // 当前节点
                new String[] { ResManager.loadKDString("当前节点", "WorkflowTaskInTransitsListPlugin_5", "bos-wf-formplugin", new Object[0]), NAME},
                // 当前节点参与人
                new String[] { ResManager.loadKDString("当前节点参与人", "WorkflowTaskInTransitsListPlugin_6", "bos-wf-formplugin", new Object[0]), PARTICIPANTNAME},
                // 上一步处理人
                new String[] { ResManager.loadKDString("上一步处理人", "WorkflowTaskInTransitsListPlugin_7", "bos-wf-formplugin", new Object[0]), SENDERNAME},
                // 发送时间
                new String[] { ResManager.loadKDString("发送时间", "WorkflowTaskInTransitsListPlugin_8", "bos-wf-formplugin", new Object[0]), CREATEDATE}};

        // get listview
        Container parent = (Container) args.getSource();
        // The first ListGridView child of the source becomes the parent view. If there is none,
        // the source container's own key is used.
        for (Control control : parent.getItems()) {
            if (control instanceof ListGridView) {
                parent = (Container) control;
                break;
            }
        }
        // Nine widths totalling 100% (15+15+10+15+5+10+10+10+10); id has no entry in this map.
        Map<String, String> fieldWidths = new HashMap<>();
        fieldWidths.put(BILLNO, "15%");
        fieldWidths.put(ENTITYNAME, "15%");
        fieldWidths.put(STARTNAME, "10%");
        fieldWidths.put(SUBJECT, "15%");
        fieldWidths.put(HANDLESTATE, "5%");
        fieldWidths.put(NAME, "10%");
        fieldWidths.put(PARTICIPANTNAME, "10%");
        fieldWidths.put(SENDERNAME, "10%");
        fieldWidths.put(CREATEDATE, "10%");

        for (String[] arr : fields) {
            IListColumn listColumn = this.createListColumn(arr, "wf_taskintransits", fieldWidths, null);
            listColumn.setBlankFieldCanOrderAndFilter(true);
            listColumn.setParentViewKey(parent.getKey());
            // Send time (createdate) is the only column with ordering and filtering turned off.
            if (CREATEDATE.equals(arr[1])) {
                listColumn.setColumnOrderAndFilter(false);
            }
            List<IListColumn> listColumns = args.getListColumns();
            listColumns.add(listColumn);
        }
    }

    /**
     * Adds the jurisdictional org restriction when the org list is non-empty. Its field orgunit.id
     * is mapped to b.forgunitid in buildFilter, so the restriction reaches the SQL.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<Long> orgIds = AdminLevelControlManager.get(this.getPageCache())
                .getJurisdictionalOrgByEntity("wf_taskintransits", WfAdminJurisdictionalLimitScene.LISTVIEW.getValue());
        if (WfUtils.isNotEmptyForCollection(orgIds)) {
            e.getQFilters().add(new QFilter("orgunit.id", "in", orgIds));
        }

        // App restrictions for the same entity are appended unchanged, and only when the list is
        // non-empty.
        List<QFilter> appFilter = AdminLevelControlManager.get(this.getPageCache()).getJurisdictionalAppFilter("wf_taskintransits");
        if (WfUtils.isNotEmptyForCollection(appFilter)) {
            e.getQFilters().addAll(appFilter);
        }
    }

    /**
     * Overrides the base provider so page data and counts come from the SQL-based provider below.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new TaskInTransitsListDataProvider());
    }

    class TaskInTransitsListDataProvider extends AbstractWorkflowListDataProvider {

        @Override
        public DynamicObjectCollection getListData(int start, int limit, List<QFilter> qFilters, String orderBy) {
            // Only the first entry of the returned map is read: its key is the SQL condition and
            // its value the bind parameters. An empty map leaves an empty condition and no
            // parameters.
            Map<String, List<Object>> filterSqlAndParams = this.buildFilter(qFilters);
            String filterSql = "";
            List<Object> params = new ArrayList<>();
            if (!filterSqlAndParams.isEmpty()) {
                Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
                filterSql = entry.getKey();
                params = entry.getValue();
            }
            return WorkflowTaskInTransitsListPlugin.this.getRuntimeService().getTaskInTransitsListData(start, limit, filterSql, params,
                    this.buildOrderByCondition(orderBy));
        }

        @Override
        public int getListDataCount(List<QFilter> qFilters) {
            // Uses the same filter translation as getListData, without the order clause.
            Map<String, List<Object>> filterSqlAndParams = this.buildFilter(qFilters);
            String filterSql = "";
            List<Object> params = new ArrayList<>();
            if (!filterSqlAndParams.isEmpty()) {
                Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
                filterSql = entry.getKey();
                params = entry.getValue();
            }
            return WorkflowTaskInTransitsListPlugin.this.getRuntimeService().getTaskInTransitsListDataCount(filterSql, params);
        }

        /**
         * Maps form field keys to SQL columns under alias a or b. Keys such as userid,
         * currentsubject, processtype, bizapp and orgunit have no grid column but can still be
         * filtered on. Both orgunit and orgunit.id map to b.forgunitid.
         */
        private Map<String, List<Object>> buildFilter(List<QFilter> filters) {
            Map<String, String> formFieldMapSQLFiled = new HashMap<>();
            formFieldMapSQLFiled.put("userid", "a.fuserid");
            formFieldMapSQLFiled.put(CREATEDATE, "b.fcreatedate");
            formFieldMapSQLFiled.put(BILLNO, "b.fbillno");
            formFieldMapSQLFiled.put(SUBJECT, "b.fsubject");
            formFieldMapSQLFiled.put("currentsubject", "a.fcurrentsubject");
            formFieldMapSQLFiled.put(ENTITYNAME, "b.fentityname");
            formFieldMapSQLFiled.put(STARTNAME, "b.fstartname");
            formFieldMapSQLFiled.put(HANDLESTATE, "b.fhandlestate");
            formFieldMapSQLFiled.put(SENDERNAME, "b.fsendername");
            formFieldMapSQLFiled.put(PARTICIPANTNAME, "a.fusername");
            formFieldMapSQLFiled.put("name", "b.fname");
            formFieldMapSQLFiled.put("processtype", "b.fprocesstype");
            formFieldMapSQLFiled.put("bizapp", "b.fbizapp");
            formFieldMapSQLFiled.put("orgunit", "b.forgunitid");
            formFieldMapSQLFiled.put("orgunit.id", "b.forgunitid");

            return WorkflowTaskInTransitsListPlugin.this.getFilterSql(filters, formFieldMapSQLFiled);
        }

        private String buildOrderByCondition(String orderBy) {
            // An empty orderBy yields an empty clause.
            if (WfUtils.isEmpty(orderBy)) {
                return "";
            }
            // The sort map includes id (b.fid) but none of the filter-only keys such as userid,
            // processtype or orgunit.
            Map<String, String> formFieldMapSQLFiled = new HashMap<>();
            formFieldMapSQLFiled.put(CREATEDATE, "b.fcreatedate");
            formFieldMapSQLFiled.put(BILLNO, "b.fbillno");
            formFieldMapSQLFiled.put(SUBJECT, "b.fsubject");
            formFieldMapSQLFiled.put("currentsubject", "a.fcurrentsubject");
            formFieldMapSQLFiled.put(ENTITYNAME, "b.fentityname");
            formFieldMapSQLFiled.put(STARTNAME, "b.fstartname");
            formFieldMapSQLFiled.put(HANDLESTATE, "b.fhandlestate");
            formFieldMapSQLFiled.put(SENDERNAME, "b.fsendername");
            formFieldMapSQLFiled.put(PARTICIPANTNAME, "a.fusername");
            formFieldMapSQLFiled.put("name", "b.fname");
            formFieldMapSQLFiled.put("id", "b.fid");

            // Each comma-separated item must be exactly a field and a direction separated by one
            // space; anything else is dropped, including an item with a leading space, which
            // splits into three parts. Example: "billno desc,createdate asc" gives " b.fbillno
            // desc,b.fcreatedate asc".
            String[] sqlFiledArray = orderBy.split(",");
            String result = "";
            StringBuilder resultSB = new StringBuilder(" ");
            for (int i = 0; i < sqlFiledArray.length; i++) {
                String[] sqlFileds = sqlFiledArray[i].split(" ");
                // only a known sort direction is written into the SQL
                if (sqlFileds.length == 2
                        && ("asc".equalsIgnoreCase(sqlFileds[1]) || "desc".equalsIgnoreCase(sqlFileds[1]))) {
                    String ob = formFieldMapSQLFiled.get(sqlFileds[0]) + " " + sqlFileds[1];
                    resultSB.append(ob).append(',');
                }
            }

            // Drops the trailing comma. If no item qualified, the builder holds only the leading
            // space and the result is the empty string.
            result = resultSB.substring(0, resultSB.length() - 1);
            return result;
        }

        /**
         * 处理Qfilters
         * 
         * @param filters qfilters
         * @return 处理后的List<QFilter>
         */
        private List<QFilter> dealQfiltersBeforeReplace(List<QFilter> filters) {
            // Every top-level filter, whatever its connectives, is split by getAllSplitQfilters in
            // the incoming order.
            List<QFilter> splitFilter = new ArrayList<>();
            Iterator<QFilter> iterator = filters.iterator();
            while (iterator.hasNext()) {
                QFilter f = iterator.next();
                this.getAllSplitQfilters(splitFilter, f);
            }
            return splitFilter;
        }

        /**
         * 拆解所有参数内嵌套的filter
         */
        private void getAllSplitQfilters(List<QFilter> hasSplitFilter, QFilter filter) {
            // qf copies the head condition without nests. Nests on the head's property are merged
            // into qf with their own AND or OR, but qf is appended only when a nest on another
            // property appears. That nest is then split recursively. Example: a=1 OR a=2 is
            // appended as one filter, while a=1 AND b=2 yields [a=1, b=2].
            boolean hasOtherNests = false;
            if (filter.getNests(false) != null && !filter.getNests(false).isEmpty()) {
                QFilter qf = new QFilter(filter.getProperty(), filter.getCP(), filter.getValue());
                List<QFilter.QFilterNest> nests = filter.getNests(false);

                for (int i = 0; i < nests.size(); ++i) {
                    QFilter nestFilter = nests.get(i).getFilter();
                    if (filter.getProperty().equals(nestFilter.getProperty())) {
                        if (nests.get(i).isAnd()) {
                            qf.and(nestFilter);
                        } else {
                            qf.or(nestFilter);
                        }
                    } else {
                        hasOtherNests = true;
                        hasSplitFilter.add(qf);
                        this.getAllSplitQfilters(hasSplitFilter, nestFilter);
                    }
                }
            }

            // Reached when there were no nests or all nests shared the head property; the original
            // filter, not qf, is appended.
            if (!hasOtherNests) {
                hasSplitFilter.add(filter);
            }

        }
    }
}
