/*
 * Supplies a delegated-task list view. When the list builds its columns, it adds a fixed set of
 * columns bound to the wf_delegatetask entity inside the page's grid. When it builds its data
 * provider, it swaps in an inner provider that reads rows from the task service rather than the
 * standard query. That provider turns the list's QFilters and sort expression into SQL fragments
 * through field-to-column maps, then asks the service for the row count and one page of rows,
 * keeping the last result. Toolbar clicks refresh or close the list.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.list.QueryResult;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListGridView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.service.archive.ArchiveFormService;
import kd.bos.workflow.taskcenter.plugin.data.WorkflowTCDataPlugin;

/**
 * 委托流程列表插件
 *
 */
public class WorkflowDelegateTaskListPlugin extends WorkflowTCDataPlugin {

    private static final String BILLNO = "billno";
    private static final String ENTITYNAME = "entityname";
    private static final String STARTNAME = "startname";
    private static final String SUBJECT = "subject";
    private static final String HANDLESTATE = "handlestate";
    //节点名称
    private static final String NAME = "name";
    private static final String SENDERNAME = "sendername";
    private static final String CREATEDATE = "createdate";
    private static final String DELEGATEID = "delegateid";
    private static final String DELETEREASON = "deletereason";
    private static final String ORGUNIT = "orgunit";
    private static final String BIZAPP = "bizapp";
    private static final String REFRESH = "refresh";
    private static final String CLOSE = "close";


    /**
     * 创建列字段
     * @param args
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Each row pairs a localized caption with a field key; the row order here is the column
        // order in the list, and the id column uses a fixed, untranslated caption.
        String[][] fields = new String[][]{
                {"Id", "id"}, //主键
                {ResManager.loadKDString("单据编码","WorkflowDelegateTaskListPlugin_0","bos-wf-formplugin"), BILLNO},//单据编码
                {ResManager.loadKDString("单据","WorkflowDelegateTaskListPlugin_1","bos-wf-formplugin"), ENTITYNAME},//单据类型
                {ResManager.loadKDString("发起人","WorkflowDelegateTaskListPlugin_2","bos-wf-formplugin"), STARTNAME},//发起人
                {ResManager.loadKDString("主题","WorkflowDelegateTaskListPlugin_3","bos-wf-formplugin"), SUBJECT},//主题
                {ResManager.loadKDString("状态","WorkflowDelegateTaskListPlugin_4","bos-wf-formplugin"), HANDLESTATE},//处理状态
                {ResManager.loadKDString("当前节点","WorkflowDelegateTaskListPlugin_5","bos-wf-formplugin"), NAME},
                {ResManager.loadKDString("上一步处理人","WorkflowDelegateTaskListPlugin_6","bos-wf-formplugin"), SENDERNAME},
                {ResManager.loadKDString("委托时间","WorkflowDelegateTaskListPlugin_7","bos-wf-formplugin"), CREATEDATE},
                {ResManager.loadKDString("备注","WorkflowDelegateTaskListPlugin_8","bos-wf-formplugin"), DELETEREASON}
        };

        //获取列表中的表格
        Container parent = (Container)args.getSource();
        // Narrows the parent from the event source to its first ListGridView child so the new
        // columns attach to the grid; if there is none, the source container itself keeps that
        // role.
        for (Control control : parent.getItems()) {
            if(control instanceof ListGridView){
                parent = (Container)control;
                break;
            }
        }

        // Passed to every createListColumn call; it starts empty and nothing is put into it here.
        Map<String, String> fieldWidths = new HashMap<>();
        for (String[] col : fields) {
            //创建一个列
            IListColumn listColumn = createListColumn(col, "wf_delegatetask", fieldWidths,null);
            listColumn.setBlankFieldCanOrderAndFilter(true);
            listColumn.setParentViewKey(parent.getKey());
            //控制是否可排序、可做高级筛选
            if("startname".equals(col[1])||"entityname".equals(col[1])||"subject".equals(col[1])
                    ||"name".equals(col[1])||BILLNO.equals(col[1])||"createdate".equals(col[1])
                    ||"handlestate".equals(col[1])){
                // Only billno, entityname, startname, subject, handlestate, name and createdate
                // can be sorted and used in advanced filters; id, sendername and deletereason
                // cannot.
                listColumn.setColumnOrderAndFilter(true);
            }else{
                listColumn.setColumnOrderAndFilter(false);
            }
            List<IListColumn> listColumns = args.getListColumns();
            listColumns.add(listColumn);

        }
    }

    /**
     * 过滤条件、排序、分页
     * @param args
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // The parent sets up its provider first, and the call below then replaces whatever
        // provider it put on the args.
        super.beforeCreateListDataProvider(args);
        //添加自定义数据提供器
        args.setListDataProvider(new DelegateTaskListDataProvider(this.getView()));
    }

    /**
     * Reads a page of delegated tasks through the task service, using SQL built from the list's
     * own filters and sort; view is kept so the query builder can be routed to archive data.
     */
    class DelegateTaskListDataProvider extends ListDataProvider {
        /**
         * Holds the result of the last getData call and stays null until the first page is loaded.
         */
        private QueryResult queryResult = null;
        private IFormView view;

        public DelegateTaskListDataProvider(IFormView view){
            this.view = view;
        }

        public QueryResult getQueryResult() {
            return queryResult;
        }

        public void setQueryResult(QueryResult queryResult){
            this.queryResult = queryResult;
        }
        /**
         * 填充任务列表数据
         * @param start  start
         * @param limit  limit
         * @return DynamicObjectCollection
         */
        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            // Archive routing is injected into the query builder before the filters are read.
            // getRealCount repeats this step because it can also be called on its own.
            ArchiveFormService.create().injectArchiveRouteInfo(view,this.getQueryBuilder());
            String orderBy = getOrderByExpr();
            orderBy = buildOrderByCondition(orderBy);
            // Only the first entry of the returned map is used: its key is the WHERE fragment and
            // its value is the list of bound parameters. An empty map means no filter and no
            // parameters.
            Map<String, List<Object>> filterSqlAndParams = buildFilter(getQFilters());
            String filterSql = "";
            List<Object> params = new ArrayList<>();
            if (!filterSqlAndParams.isEmpty()) {
                Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
                filterSql = entry.getKey();
                params = entry.getValue();
            }
            queryResult = new QueryResult();
            // The count runs as a separate service query with the same filter, before the page
            // itself is fetched.
            queryResult.setDataCount(getRealCount());// 数据数量
            // start and limit pass through unchanged as the paging window; the final true is also
            // passed by getRealCount.
            DynamicObjectCollection dbCollection = getTaskService().getDelegateTaskData(start, limit, filterSql, params, orderBy, true);
            queryResult.setCollection(dbCollection);


            return dbCollection;
        }

        /**
         * @param orderBy 列表排序条件：前端是根据 form表单字段进行排序，实现排序需要使用对应的数据库字段,比如前端传递creater，对应的数据库字段是fcreater
         * @return 返回sql语句对应的orderBy
         */
        private String buildOrderByCondition(String orderBy) {
            // An empty or null sort expression is returned as it is, so no ordering is applied.
            if (WfUtils.isEmpty(orderBy)) {
                return orderBy;
            }

            // Whitelists the sortable keys; each maps to the same name, and only keys listed here
            // carry a meaning into the SQL order clause.
            Map<String, String> formFieldMapSQLFiled = new HashMap<>();
            formFieldMapSQLFiled.put("id", "id");
            formFieldMapSQLFiled.put(CREATEDATE, CREATEDATE);
            formFieldMapSQLFiled.put(BILLNO, BILLNO);
            formFieldMapSQLFiled.put(SUBJECT, SUBJECT);
            formFieldMapSQLFiled.put(ENTITYNAME, ENTITYNAME);
            formFieldMapSQLFiled.put(STARTNAME, STARTNAME);
            formFieldMapSQLFiled.put(HANDLESTATE, HANDLESTATE);
            formFieldMapSQLFiled.put(SENDERNAME, SENDERNAME);
            formFieldMapSQLFiled.put(NAME, NAME);
            formFieldMapSQLFiled.put(DELEGATEID, DELEGATEID);

            // Each comma-separated item must be exactly a field and a direction, with asc or desc
            // in any case; items in any other shape are dropped. For example, createdate
            // desc,billno asc becomes " createdate desc,billno asc" once the trailing comma is
            // cut.
            String[] sqlFiledArray = orderBy.split(",");
            String result = "";
            StringBuilder resultSB = new StringBuilder(" ");
            for(int i = 0; i < sqlFiledArray.length; i++) {
                String[] sqlFileds = sqlFiledArray[i].split(" ");
                if (sqlFileds.length == 2 && isSortDirection(sqlFileds[1])) {
                    String ob = formFieldMapSQLFiled.get(sqlFileds[0]) + " " + sqlFileds[1];  //SUBJECT+ASC
                    resultSB.append(ob).append(',');
                }
            }
            // Removes the last comma. If no item qualified, the builder holds only the leading
            // space and the result is an empty string.
            result = resultSB.substring(0, resultSB.length() - 1);

            return result;
        }

        private boolean isSortDirection(String direction) {
            return "asc".equalsIgnoreCase(direction) || "desc".equalsIgnoreCase(direction);
        }

        /**
         * Counts matching delegated tasks with the same filter mapping as getData; the long
         * returned by the service is narrowed to int.
         */
        @Override
        public int getRealCount() {
            ArchiveFormService.create().injectArchiveRouteInfo(view,this.getQueryBuilder());
            Map<String, List<Object>> filterSqlAndParams = buildFilter(getQFilters());
            String filterSql = "";
            List<Object> params = new ArrayList<>();
            if (!filterSqlAndParams.isEmpty()) {
                Map.Entry<String, List<Object>> entry = filterSqlAndParams.entrySet().iterator().next();
                filterSql = entry.getKey();
                params = entry.getValue();
            }

            return (int) getTaskService().getDelegateTaskDataCount(filterSql, params, true);
        }

        /**
         * Maps form field keys to table-qualified columns under the a, b and c aliases, then lets
         * the inherited getFilterSql turn the QFilters into one SQL fragment with parameters.
         * orgunit and bizapp can be filtered here even though they are not list columns.
         */
        private Map<String, List<Object>> buildFilter(List<QFilter> filters){

            Map<String, String> formFieldMapSQLFiled = new HashMap<>();
            formFieldMapSQLFiled.put(CREATEDATE, "a.fcreatedate");
            formFieldMapSQLFiled.put(BILLNO, "a.fbillno");
            formFieldMapSQLFiled.put(ENTITYNAME, "b.fentityname");
            formFieldMapSQLFiled.put(STARTNAME, "b.fstartname");
            formFieldMapSQLFiled.put(HANDLESTATE, "a.fhandlestate");
            formFieldMapSQLFiled.put(SENDERNAME, "b.fsendername");
            formFieldMapSQLFiled.put(SUBJECT, "b.fsubject");
            formFieldMapSQLFiled.put(NAME, "b.fname");
            formFieldMapSQLFiled.put(DELEGATEID, "c.fdelegateid");
            formFieldMapSQLFiled.put(ORGUNIT, "a.forgunitid");
            formFieldMapSQLFiled.put(BIZAPP, "a.fbizapp");


            return getFilterSql(filters, formFieldMapSQLFiled);
        }

    }
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // 判断不同的点击事件
        String key = evt.getItemKey();
        // refresh reloads the list and close closes the view; any other key is left to the
        // superclass call above.
        if (REFRESH.equals(key)){
            ((IListView)this.getView()).refresh();
        } else if(CLOSE.equals(key)) {
            ((IListView)this.getView()).close();
        }

    }

}
