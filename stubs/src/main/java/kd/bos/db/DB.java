// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.db;

public class DB {
    public static <R>R execute(Object p0, String p1, Object[] p2) {
        return null;
    }
    public static <R>R genLongId(String p0) {
        return null;
    }
    public static <R>R query(Object p0, Object p1, Object p2) {
        return null;
    }
    public static <R>R query(Object p0, String p1, Object p2, Object p3) {
        return null;
    }
    public static <R>R queryDataSet(String p0, Object p1, Object p2) {
        return null;
    }
    public static <R>R queryDataSet(String p0, Object p1, String p2, Object p3) {
        return null;
    }
}
