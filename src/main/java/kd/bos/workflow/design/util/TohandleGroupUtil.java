/*
 * Lists and counts the to-do groups a user takes part in, read from the workflow route's task,
 * participant and to-do group tables. The list method runs two queries: the first collects the
 * distinct group numbers of displayed, non-mobile tasks where the user is a direct participant.
 * The second loads id, number and localized name for those numbers with the optional filter and
 * ordering, and pages the rows in memory. The count method covers the same groups in one joined
 * query. filterStr and orderBy are inserted as SQL text, so they must use the aliases of the query
 * they join (d and e for the list, and also a and c for the count).
 */
package kd.bos.workflow.design.util;

import java.util.Iterator;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.ORM;

public class TohandleGroupUtil {
    
    public static DynamicObjectCollection getTohandleGroupByUserId(int start, int limit, String userId, String filterStr,
            String orderBy) {

        // userId must parse as a long, and only participant rows that are not part of a composite
        // task are matched.
        StringBuilder sql = new StringBuilder();
        sql.append("select distinct a.FGROUPNUMBER groupnumber from t_wf_task a ")
            .append(" inner join t_wf_participant c on a.fid=c.ftaskid and c.fuserid = ? and c.ftaskid>0 and c.fcompositetaskid = 0")
            .append(" where a.fisdisplay = '1' and a.fendtype != 'mobile'");
        
        StringBuilder sb = new StringBuilder();
        try (DataSet ds = DB.queryDataSet("WfTaskCenter.wf_task.queryMCGridData", DBRoute.workflow, sql.toString(),
            new Object[] {Long.valueOf(userId)})) {
            Iterator<Row> iter = ds.iterator();
            while (iter.hasNext()) {
                Row row = iter.next();
                // Each group number is read as a long and joined with commas so it can be placed
                // directly into the IN list of the second query.
                sb.append(row.getLong("groupnumber")).append(',');
            }
        }
        
        // A limit of -1 means "all groups": "5,7," splits into two numbers, so limit becomes 2.
        if (limit == -1) {
            limit = sb.toString().split(",").length;
        }
        
        // No groups returns an empty collection, which also keeps an empty IN list from reaching
        // the second query.
        if (StringUtils.isBlank(sb)) {
            return new DynamicObjectCollection();
        }

        // 因为有分页，这里就需要知道数到了第几组数据
        StringBuilder sql2 = new StringBuilder();
        sql2.append("select top ");
        // Selecting the top start+limit rows lets paging skip the first start rows afterwards;
        // start 20 and limit 10 fetches 30 rows and returns rows 20 to 29.
        sql2.append(start + limit);
        sql2.append(" d.FID id, d.FNUMBER groupNumber, e.FNAME name from t_wf_tohandlegroup d ");
        sql2.append("left join t_wf_tohandlegroup_l e on d.fid = e.fid and e.flocaleid = ? ");
        sql2.append("where d.fnumber in ( ");

        // Drops the trailing comma left by the collection loop.
        String numberStr = sb.length() > 0 && sb.toString().endsWith(",") ? sb.toString().substring(0, sb.length() - 1)
            : sb.toString();

        sql2.append(numberStr);
        sql2.append(" ) ");
        sql2.append(StringUtils.isBlank(filterStr) ? "" : " and (" + filterStr + ") ");
        sql2.append(" order by ");
        sql2.append(StringUtils.isBlank(orderBy) ? "d.FNUMBER" : orderBy);

        try (DataSet ds = DB.queryDataSet("WfTaskCenter.wf_task.queryMCGridData", DBRoute.workflow, sql2.toString(),
            new Object[] {RequestContext.get().getLang().toString()})) {
            return ORM.create().toPlainDynamicObjectCollection(ds, start, limit);
        }

    }

    public static int getTohandleGroupCountByUserId(String userId, String filterStr) {
        
        StringBuilder sql2 = new StringBuilder();// t_wf_tohandlegroup
        // Grouping by group number gives one inner row per group and the outer query counts those
        // rows; the parameters are the language and then the user id, matching the placeholder
        // order.
        sql2.append("select count(1) count from (")

            .append(" select a.FGROUPNUMBER groupNumber ")
            .append(" from t_wf_task a")
            .append(" left join t_wf_participant c on a.fid=c.ftaskid ")
            .append(" right join t_wf_tohandlegroup d on a.fgroupnumber = d.fnumber ")
            .append(" left join t_wf_tohandlegroup_l e on d.fid = e.fid and e.flocaleid = ?")
            .append(" where c.ftaskid>0 and c.fuserid = ?")
            .append(" and c.fcompositetaskid = 0 and a.fisdisplay = '1' and a.fendtype != 'mobile' ")
            .append(StringUtils.isBlank(filterStr) ? "" : " and (" + filterStr + ") ")
            .append(" group by a.FGROUPNUMBER)")
            .append(" t");
        int count = 0;
        try (DataSet ds = DB.queryDataSet("WfTaskCenter.wf_task.queryGridData", DBRoute.workflow,
            sql2.toString(), new Object[] {RequestContext.get().getLang().toString(), Long.valueOf(userId)})) {
            Iterator<Row> iter = ds.iterator();
            // Zero is returned when the query yields no row.
            if (iter.hasNext()) {
                Row row = iter.next();
                count = row.getInteger("count");
            }
        }

        return count;
    }
}
