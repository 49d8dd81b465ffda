// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.orm;

public class ORM {
    public static ORM create() {
        return new ORM();
    }
    private static long seq = System.currentTimeMillis();
    public synchronized long[] genLongIds(String p0, int p1) {
        long[] ids = new long[p1];
        for (int i = 0; i < p1; i++) {
            ids[i] = ++seq;
        }
        return ids;
    }
    public <R>R getByIds(String p0, java.util.List<Object> p1) {
        return null;
    }
    public kd.bos.orm.ORMHint hint() {
        return new kd.bos.orm.ORMHint();
    }
    public <R>R query(String p0, String p1, kd.bos.orm.query.QFilter[] p2) {
        return null;
    }
    public <R>R query(String p0, String p1, kd.bos.orm.query.QFilter[] p2, String p3) {
        return null;
    }
    public <R>R query(String p0, String p1, kd.bos.orm.query.QFilter[] p2, String p3, int p4) {
        return null;
    }
    public <R>R query(String p0, kd.bos.orm.query.QFilter[] p1) {
        return null;
    }
    public <R>R queryDataSet(String p0, String p1, String p2, kd.bos.orm.query.QFilter[] p3, Object p4) {
        return null;
    }
    public <R>R queryOne(String p0, String p1, kd.bos.orm.query.QFilter[] p2) {
        return null;
    }
    public boolean exists(String p0, kd.bos.orm.query.QFilter[] p1) {
        return false;
    }
    public int count(String p0, String p1, kd.bos.orm.query.QFilter[] p2) {
        return 0;
    }
}
