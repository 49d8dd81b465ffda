/*
 * Lists a user's to-do items from a remote service next to the matching local workflow records. A
 * click on the query button runs query(), which first finds the selected user's external open id
 * with getOpenIdByUserId. It then pages through MessageServiceHelper.queryDDTask 50 rows at a
 * time. Unless the status field is -1, it joins those rows with local wf_msg_dingtodo rows from
 * getDingTodoRecords. Remote rows and unmatched local rows are merged, sorted newest first and
 * written into the entryentity grid, which each query clears first.
 */
package kd.bos.workflow.monitor.plugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.control.Control;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.message.MessageServiceHelper;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;

/**
 * 任务查询
 */
@SuppressWarnings("serial")
public class WorkflowSearchDDTaskListPlugin extends AbstractWorkflowPlugin {

    // 查询按钮
    private static final String BTN_QUERY = "btnquery";
    /**
     * Key of a second query button; afterCreateNewData hides it and no click listener is
     * registered for it here.
     */
    private static final String BTN_QUERY_AGAIN = "btnqueryagain";

    // 用户
    private static final String USER_ID = "user";

    // 单据体
    private static final String ENTRY_ENTITY = "entryentity";


    // -------------------------------------------加载form以及状态获取、初始化、控制---------------------------------------
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only BTN_QUERY is registered here, and click() acts on that key alone.
        this.addClickListeners(BTN_QUERY);
        //给用户选择框添加自定义参数（选择启用账号）
        WorkflowUserUtil.showUsersAddCustomParam(this.getView(), new String[]{USER_ID});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        this.getView().setVisible(Boolean.FALSE, new String[]{BTN_QUERY_AGAIN});
        this.getModel().setEntryCurrentRowIndex(ENTRY_ENTITY, 1);
    }

    // ------------------click事件监听处理-------------------
    @Override
    public void click(EventObject evt) {

        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();
        if (BTN_QUERY.equals(key)) {
            this.query();
        }
    }
    // ----------------------------------------公共方法------------------------------------------

    private void query() {
        // Clearing the grid first means a failed or empty query leaves it empty instead of showing
        // the previous user's rows.
        this.getModel().deleteEntryData(ENTRY_ENTITY);

        //  用户和钉钉账号不能为空
        DynamicObject userObject = (DynamicObject) this.getModel().getValue(USER_ID);

        if (null == userObject) {
            this.getView().showErrorNotification(
                     ResManager.loadKDString("用户不可为空","WorkflowSearchDDTaskListPlugin_1","bos-wf-formplugin",new Object[0]));
            return;
        }
        String userId = userObject.getPkValue().toString();
        String openId = this.getOpenIdByUserId(userId);
        // getOpenIdByUserId returns an empty string when the user has no mapping row, so this also
        // stops users with no linked external account.
        if (WfUtils.isEmpty(openId)) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("该用户的钉钉账号不能为空。","WorkflowSearchDDTaskListPlugin_2","bos-wf-formplugin",new Object[0]));
            return;
        }

        boolean statusZero = true;
        // The status combo value is a numeric string passed unchanged to queryDDTask; -1 also
        // switches off the local-record join below. A null or non-numeric value makes parseLong
        // throw NumberFormatException.
        long status = Long.parseLong((String) this.getModel().getValue("status"));
        if(status== -1) {
        	statusZero = false;
        }
        // 分页查询钉钉待办记录
        boolean hasMore = true;
        // pageSize holds the running count of remote rows received and serves as the next offset;
        // after the loop it equals resultData.size().
        int pageSize = 0;

        List<Map<String, String>> resultData = new ArrayList<>();
        Set<String> todoIds = new HashSet<>();
        // Each request asks for 50 rows at offset pageSize. For example, with 120 remote items the
        // calls use offsets 0, 50 and 100; the third returns 20 rows, fewer than 50, so the loop
        // stops with pageSize 120.
        do {
        	long count = 50;
        	long offSet = pageSize;

            Map<String,Object> retObject = MessageServiceHelper.queryDDTask(openId, offSet, count, status);

            // A null response, or one without errcode, ends paging without a message and keeps
            // whatever earlier pages returned.
            if((null != retObject) && (null != retObject.get("errcode"))) {
                long errcode = (long)retObject.get("errcode");
                if(0 != errcode) {
                	String errmsg = retObject.get("errmsg")==null?"":retObject.get("errmsg").toString();

                    // For errcode 33012 the service text is replaced by a localized invalid-userId
                    // message; other codes show errmsg, or an empty string when it is absent.
                    if(33012 == errcode) {
                        errmsg =  ResManager.loadKDString("无效的userId，请检查userId是否正确。","WorkflowSearchDDTaskListPlugin_4","bos-wf-formplugin",new Object[0]);
                    }
                    this.getView().showErrorNotification(String.format(
                             ResManager.loadKDString("接口调用失败，错误代码：%1$s，错误信息：%2$s。","WorkflowSearchDDTaskListPlugin_3","bos-wf-formplugin",new Object[0]),errcode, errmsg));
                    // Any nonzero errcode abandons the whole query, including rows from earlier
                    // pages, so the grid stays empty.
                    return;
                }
                Object hasMoreObj = retObject.get("has_more");

                @SuppressWarnings("unchecked")
				List<Map<String, String>> results =(List<Map<String, String>> )retObject.get("result");
                if(null !=results && results.size()>0) {
                	int retSize = results.size();

                    resultData.addAll(results);
                    for(int i=0;i<retSize;i++ ) {
                    	Map<String, String> m = results.get(i);
                    	todoIds.add(m.get("taskId"));
                    	todoIds.add(m.get("instanceId"));
                    }
                    pageSize += retSize;

                    // has_more must be a Boolean; any other type, or a missing value, is treated
                    // as the last page.
                    if(hasMoreObj instanceof Boolean) {
                    	hasMore = ((Boolean)hasMoreObj).booleanValue();
                    }else {
                    	hasMore = false;
                    }
                    // A page shorter than 50 rows also ends the loop, whatever has_more said.
                    if(retSize<50) {
                    	hasMore = false;
                    }
                }else {
                	hasMore = false;
                }
            }else {
            	hasMore = false;
            }

        }while(hasMore);

        Map<String, Map<String, Object>> partA = new HashMap<String, Map<String, Object>>();
        List<Map<String, Object>> partB = new ArrayList<Map<String,Object>>();

        // Local records are joined only when status is not -1. Those whose key appears among the
        // remote ids go to partA for enrichment; the rest go to partB and become rows of their
        // own.
        if(statusZero) {
            List<Map<String, Object>> records = this.getDingTodoRecords(userId);
            if(null != records && records.size()>0) {
                for(Map<String, Object> m : records) {
                	String todoId = m.get("todoid").toString();
                	if("1".equals(m.get("type"))){//type为1时，使用dprocinstid与钉钉待办匹配
                		todoId = m.get("dprocinstid").toString();
                	}

                	if(todoIds.contains(todoId)) {
                        // A later record with the same key replaces an earlier one, so only one
                        // local record enriches each remote row.
                        partA.put(todoId, m);
                    }else {
                        partB.add(m);
                    }
                }
            }
        }

        // The capacity covers every remote row plus each unmatched local row.
        List<Map<String, Object>> allRows = new ArrayList<Map<String, Object>>(pageSize +partB.size());

        for(int i=0;i<pageSize;i++ ) {
        	Map<String, String> item = resultData.get(i);

            Map<String, Object> row = new HashMap<String, Object>(8);
            row.put("todoid", item.get("taskId"));
            row.put("dprocinstid", item.get("instanceId"));
            row.put("title", item.get("title"));

            // Local records were keyed by dtodoid, or by dprocinstid when type is "1", so this
            // lookup by the remote taskId, then by instanceId, attaches the local taskid, procinstid and createdate.
            Map<String, Object> aMap = partA.get(item.get("taskId"));
            if (null == aMap) {
                aMap = partA.get(item.get("instanceId"));
            }
            if(statusZero && (null!=aMap)) {
                row.put("taskid", aMap.get("taskid"));
                row.put("procinstid", aMap.get("procinstid"));
                row.put("createdate", aMap.get("createdate"));

            }

            allRows.add(row);
        }

        // Unmatched local rows carry no title or dprocinstid, so those cells stay empty in the
        // grid.
        for(Map<String, Object> bMap : partB) {
            Map<String, Object> row = new HashMap<String, Object>(8);
            row.put("todoid", bMap.get("todoid"));
            row.put("taskid", bMap.get("taskid"));
            row.put("procinstid", bMap.get("procinstid"));
            row.put("createdate", bMap.get("createdate"));

            allRows.add(row);
        }

        // Sorts by createdate in descending order and puts rows without a date last. Remote rows
        // with no local match have no createdate, so they follow all dated rows; List.sort is
        // stable, so they keep their fetch order.
        allRows.sort((leftRow, rightRow) -> {
            Date leftDate = (Date) leftRow.get("createdate");
            Date rightDate = (Date) rightRow.get("createdate");
            if (leftDate == null && rightDate == null) {
                return 0;
            }
            if (leftDate == null) {
                return 1;
            }
            if (rightDate == null) {
                return -1;
            }
            return rightDate.compareTo(leftDate);
        });
        if (allRows.isEmpty()) {
            return;
        }

        // beginInit and endInit bracket the bulk setValue calls. endInit sits in finally so the
        // model leaves init mode even if a write fails, and updateView afterwards repaints the
        // grid.
        this.getModel().beginInit();
        try {
        	// Rows are created in one batch, so index i in allRows matches grid row i.
        	this.getModel().batchCreateNewEntryRow(ENTRY_ENTITY, allRows.size());
            for (int i = 0; i < allRows.size(); i++) {
                Map<String, Object> row = allRows.get(i);

                this.getModel().setValue("todoid", row.get("todoid"), i);
                this.getModel().setValue("dprocinstid", row.get("dprocinstid"), i);
                this.getModel().setValue("title", row.get("title"), i);
                this.getModel().setValue("taskid", row.get("taskid"), i);
                this.getModel().setValue("procinstid", row.get("procinstid"), i);
                this.getModel().setValue("createdate", row.get("createdate"), i);
            }
        } finally {
        	this.getModel().endInit();
        }

        this.getView().updateView(ENTRY_ENTITY);
    }

    /**
     * 根据用户id获取openId
     * @param userId
     * @return
     */
    private String getOpenIdByUserId(String userId)  {
        // Returns FOpenID from the first row in t_bas_immapping with FIMTypeID 2 for this user, or
        // an empty string when there is no such row. The query has no ORDER BY, so when several
        // rows match, the database decides which one comes first.
        String openId = "";
        List<Object> params = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT FOpenID FROM t_bas_immapping WHERE FIMTypeID =2 AND FUserID = ?");

        // userId must be numeric, or Long.parseLong throws NumberFormatException; binding it as a
        // parameter keeps it out of the SQL text.
        params.add(Long.parseLong(userId));
        DynamicObjectCollection objectCollection = null;
        // try-with-resources closes the DataSet once its rows have been copied into a plain
        // collection.
        try (DataSet ds = DB.queryDataSet("DingdingCommonUtil.getOpenIds.queryDingOpenId", DBRoute.base,
                sb.toString(), params.toArray())) {
            objectCollection = ORM.create().toPlainDynamicObjectCollection(ds);
        }

        if (objectCollection != null && !objectCollection.isEmpty()) {
            openId = objectCollection.get(0).getString("FOpenID");
        }
        return openId;
    }

    /**
     * 根据用户id查询钉钉待办记录
     * @param userId
     * @return 待办记录列表
     */
    private List<Map<String, Object>> getDingTodoRecords(String userId) {
        List<Map<String, Object>> retList = new ArrayList<>();

        String selectFields = "userid,procinstid,taskid,dtodoid,createdate,dprocinstid,type";

        QFilter idFilter = new QFilter("userid", "=", Long.parseLong(userId));
        QFilter[] filters = new QFilter[] { idFilter };

        DynamicObjectCollection objectCollection = QueryServiceHelper.query("wf_msg_dingtodo", selectFields,
                filters);
        if (objectCollection != null && !objectCollection.isEmpty()) {
            for (DynamicObject dObject : objectCollection) {
                Map<String, Object> m = new HashMap<>(8);
                m.put("procinstid", dObject.getString("procinstid"));
                m.put("taskid", dObject.getString("taskid"));
                m.put("todoid", dObject.getString("dtodoid"));
                m.put("createdate", dObject.getDate("createdate"));
                m.put("dprocinstid", dObject.getString("dprocinstid"));
                m.put("type", dObject.getString("type"));

                retList.add(m);
            }
        }

        return retList;
    }

}
