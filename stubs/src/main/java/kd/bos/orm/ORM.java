// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.orm;

public class ORM {
    public static ORM create() {
        return new ORM();
    }
    public int count(String p0, String p1, kd.bos.orm.query.QFilter[] p2) {
        return 0;
    }
    public <R>R genLongIds(String p0, int p1) {
        return null;
    }
    public <R>R getByIds(String p0, java.util.List<Object> p1) {
        return null;
    }
    public <R>R hint() {
        return null;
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
    public kd.bos.dataentity.entity.DynamicObjectCollection toPlainDynamicObjectCollection(kd.bos.algo.DataSet p0) {
        return new kd.bos.dataentity.entity.DynamicObjectCollection();
    }
    public kd.bos.dataentity.entity.DynamicObjectCollection toPlainDynamicObjectCollection(kd.bos.algo.DataSet p0, int p1, int p2) {
        return new kd.bos.dataentity.entity.DynamicObjectCollection();
    }
}
