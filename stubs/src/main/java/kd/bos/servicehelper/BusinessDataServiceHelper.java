// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper;

public class BusinessDataServiceHelper {
    public static <R>R load(Object[] p0, kd.bos.entity.MainEntityType p1) {
        return null;
    }
    public static <R>R load(String p0, String p1, kd.bos.orm.query.QFilter[] p2) {
        return null;
    }
    public static <R>R load(String p0, String p1, kd.bos.orm.query.QFilter[] p2, String p3) {
        return null;
    }
    public static <R>R load(String p0, String p1, kd.bos.orm.query.QFilter[] p2, String p3, int p4) {
        return null;
    }
    public static <R>R loadFromCache(Object p0, Object p1) {
        return null;
    }
    public static <R>R loadFromCache(String p0, String p1, kd.bos.orm.query.QFilter[] p2) {
        return null;
    }
    public static <R>R loadFromCache(String p0, String p1, kd.bos.orm.query.QFilter[] p2, String p3) {
        return null;
    }
    public static <R>R loadSingle(Object p0, Object p1) {
        return null;
    }
    public static <R>R loadSingle(Object p0, String p1, Object p2) {
        return null;
    }
    public static <R>R loadSingle(Object p0, kd.bos.entity.MainEntityType p1, int p2, int p3) {
        return null;
    }
    public static kd.bos.dataentity.entity.DynamicObject loadSingleFromCache(Object p0, String p1, Object p2) {
        return null;
    }
    public static <R>R loadSingleFromCache(String p0, kd.bos.orm.query.QFilter[] p1) {
        return null;
    }
    public static kd.bos.dataentity.entity.DynamicObject newDynamicObject(String p0) {
        return null;
    }
    public static <R>R save(kd.bos.entity.MainEntityType p0, kd.bos.dataentity.entity.DynamicObject[] p1) {
        return null;
    }
}
