// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.logorm;

public class LogORM {
    public static kd.bos.logorm.LogORM create() {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObjectCollection query(String p0, String p1, kd.bos.orm.query.QFilter[] p2, int p3, int p4) {
        return null;
    }
}
