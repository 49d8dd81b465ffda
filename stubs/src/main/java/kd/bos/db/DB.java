// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.db;

public class DB {
    public static boolean execute(kd.bos.db.DBRoute p0, String p1, Object[] p2) {
        return false;
    }
    public static long genLongId(String p0) {
        return 0L;
    }
    public static <T> T query(kd.bos.db.DBRoute p0, String p1, kd.bos.db.ResultSetHandler<T> p2) {
        return null;
    }
    public static <T> T query(kd.bos.db.DBRoute p0, kd.bos.db.SqlBuilder p1, kd.bos.db.ResultSetHandler<T> p2) {
        return null;
    }
    public static <T> T query(kd.bos.db.DBRoute p0, String p1, Object[] p2, kd.bos.db.ResultSetHandler<T> p3) {
        return null;
    }
    public static kd.bos.algo.DataSet queryDataSet(String p0, kd.bos.db.DBRoute p1, String p2) {
        return new kd.bos.algo.DataSet();
    }
    public static kd.bos.algo.DataSet queryDataSet(String p0, kd.bos.db.DBRoute p1, kd.bos.db.SqlBuilder p2) {
        return new kd.bos.algo.DataSet();
    }
    public static kd.bos.algo.DataSet queryDataSet(String p0, kd.bos.db.DBRoute p1, String p2, Object[] p3) {
        return new kd.bos.algo.DataSet();
    }
}
