// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper;

public class QueryServiceHelper {
    public static boolean exists(String p0, Object p1) {
        return false;
    }
    public static <R>R query(String p0, String p1, Object p2) {
        return null;
    }
    public static <R>R query(String p0, String p1, kd.bos.orm.query.QFilter[] p2, Object p3, int p4) {
        return null;
    }
    public static <R>R query(String p0, String p1, kd.bos.orm.query.QFilter[] p2, String p3) {
        return null;
    }
    public static <R>R queryDataSet(String p0, String p1, String p2, kd.bos.orm.query.QFilter[] p3, Object p4) {
        return null;
    }
    public static <R>R queryOne(String p0, String p1, kd.bos.orm.query.QFilter[] p2) {
        return null;
    }
}
