// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper;

import kd.bos.stub.store.MemoryStore;

@SuppressWarnings("unchecked")
public class QueryServiceHelper {
    public static boolean exists(String p0, Object p1) {
        if (p1 instanceof kd.bos.orm.query.QFilter[] || p1 instanceof kd.bos.orm.query.QFilter) {
            return !MemoryStore.find(p0, filters(p1)).isEmpty();
        }
        return MemoryStore.findById(p0, p1) != null;
    }
    public static <R>R query(String p0, String p1, Object p2) {
        return (R) texts(MemoryStore.query(p0, p1, filters(p2), null, 0, -1));
    }
    public static <R>R query(String p0, String p1, kd.bos.orm.query.QFilter[] p2, Object p3, int p4) {
        return (R) texts(MemoryStore.query(p0, p1, p2, p3 == null ? null : p3.toString(), 0, p4));
    }
    public static <R>R query(String p0, String p1, kd.bos.orm.query.QFilter[] p2, String p3) {
        return (R) texts(MemoryStore.query(p0, p1, p2, p3, 0, -1));
    }
    /** The store rows of entity p1 on which the filters hold, ordered by p4, as rows of the selected fields. */
    public static <R>R queryDataSet(String p0, String p1, String p2, kd.bos.orm.query.QFilter[] p3, Object p4) {
        // The algo key p0 is not used, and the rows come from the in-memory store rather than from
        // a database query.
        java.util.List<kd.bos.algo.Row> rows = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : texts(MemoryStore.query(p1, p2, p3, p4 == null ? null : p4.toString(), 0, -1))) {
            rows.add(new kd.bos.algo.Row(row.values()));
        }
        return (R) new kd.bos.algo.DataSet(rows);
    }
    public static <R>R queryOne(String p0, String p1, kd.bos.orm.query.QFilter[] p2) {
        kd.bos.dataentity.entity.DynamicObjectCollection rows = texts(MemoryStore.query(p0, p1, p2, null, 0, 1));
        return rows.isEmpty() ? null : (R) rows.get(0);
    }

    // Stand-in helper: a query gives a multi-language field as its text in the current language.
    static kd.bos.dataentity.entity.DynamicObjectCollection texts(kd.bos.dataentity.entity.DynamicObjectCollection rows) {
        for (kd.bos.dataentity.entity.DynamicObject row : rows) {
            row.values().replaceAll((k, v) -> v instanceof kd.bos.dataentity.entity.LocaleString ? ((kd.bos.dataentity.entity.LocaleString) v).getLocaleValue() : v);
        }
        return rows;
    }

    // Stand-in helper: one filter, an array of filters or null as an array.
    static kd.bos.orm.query.QFilter[] filters(Object f) {
        if (f instanceof kd.bos.orm.query.QFilter) {
            return new kd.bos.orm.query.QFilter[] {(kd.bos.orm.query.QFilter) f};
        }
        if (f instanceof java.util.Collection) {
            return ((java.util.Collection<?>) f).toArray(new kd.bos.orm.query.QFilter[0]);
        }
        return (kd.bos.orm.query.QFilter[]) f;
    }
}
