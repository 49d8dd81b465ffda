/*
 * During an upgrade step, checks the meta database for one bizcloud record. When that record is
 * absent, it deletes a fixed event subscription and its multilingual rows from the workflow
 * database. afterExecuteSqlWithResult drives cancelNoCodeSubscription, which calls getNocodeExist
 * before deleting anything.
 */
package kd.bos.workflow.plugin.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 升级时，若元数据库中不存在无代码业务云，则删除其事件订阅
 */
public class CancelNoCodeSubscriptionPlugin implements IUpgradeService {
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // The result is marked successful after the cleanup regardless of whether rows were
        // deleted. An exception from a DB call is not caught here and leaves the method before
        // setSuccess.
        cancelNoCodeSubscription();
        result.setSuccess(true);
        return result;
    }

    /**
     * 删除无代码相关的事件订阅及其多语言数据
     */
    private void cancelNoCodeSubscription() {
        int nocodeExist = getNocodeExist();
        if(nocodeExist == 0) {
            String deleteSql = "DELETE FROM t_evt_subscription WHERE fid = ?";
            Object[] params = new Object[]{2112438341893171200l};
            // The subscription row is removed by its numeric fid, then its _l rows by the string
            // fpkid. The two deletes run as separate DB.execute calls.
            DB.execute(DBRoute.workflow, deleteSql, params);

            String deleteLSql2 = "DELETE FROM t_evt_subscription_l WHERE fpkid = ?";
            Object[] params2 = new Object[]{"4MGH01GG28SP"};
            DB.execute(DBRoute.workflow, deleteLSql2, params2);
        }
    }

    /**
     * 元数据库中是否存在2HGKCE94QELW这个业务云
     * 
     * @return 存在返回1，否则返回0
     */
    public int getNocodeExist() {
        String sql = "select 1 from t_meta_bizcloud where fid = ?";
        String nocodeFid = "2HGKCE94QELW";
        Object[] params = new Object[] {nocodeFid};
        return DB.query(DBRoute.meta, sql, params, new ResultSetHandler<Integer>() {
            @Override
            public Integer handle(ResultSet rs) throws SQLException {
                int nocodeExist = 0;
                // Any row means the bizcloud exists. Only the first row is read, so duplicates
                // still yield 1.
                if (rs.next()) {
                    nocodeExist = 1;
                }
                return nocodeExist;
            }
        });
    }
}
