// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;


@SuppressWarnings("unchecked")
public class BusinessDataServiceHelper {
    public static <R>R load(Object[] p0, kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType p1) {
        java.util.List<DynamicObject> rows = new java.util.ArrayList<>();
        for (Object pk : p0) {
            DynamicObject row = MemoryStore.findById(p1.getName(), pk);
            if (row != null) {
                rows.add(row);
            }
        }
        return (R) rows.toArray(new DynamicObject[0]);
    }
    public static <R>R load(String p0, String p1, kd.bos.orm.query.QFilter[] p2) {
        return (R) loadRows(p0, p2, null, -1);
    }
    public static <R>R load(String p0, String p1, kd.bos.orm.query.QFilter[] p2, String p3) {
        return (R) loadRows(p0, p2, p3, -1);
    }
    public static <R>R load(String p0, String p1, kd.bos.orm.query.QFilter[] p2, String p3, int p4) {
        return (R) loadRows(p0, p2, p3, p4);
    }
    public static <R>R loadFromCache(Object p0, Object p1) {
        // (pks, entity number or entity type) -> map pk -> row
        java.util.Map<Object, DynamicObject> out = new java.util.LinkedHashMap<>();
        if (p0 instanceof Object[] && MemoryStore.entityName(p1) != null) {
            for (Object pk : (Object[]) p0) {
                DynamicObject row = MemoryStore.findById(MemoryStore.entityName(p1), pk);
                if (row != null) {
                    out.put(pk, row);
                }
            }
        }
        return (R) out;
    }
    public static <R>R loadFromCache(String p0, String p1, kd.bos.orm.query.QFilter[] p2) {
        return (R) byId(MemoryStore.find(p0, p2));
    }
    public static <R>R loadFromCache(String p0, String p1, kd.bos.orm.query.QFilter[] p2, String p3) {
        java.util.List<DynamicObject> rows = MemoryStore.find(p0, p2);
        MemoryStore.order(rows, p3);
        return (R) byId(rows);
    }
    public static <R>R loadSingle(Object p0, Object p1) {
        // (entity number, filters) or (pk, entity number)
        if (p1 instanceof kd.bos.orm.query.QFilter[] || p1 instanceof kd.bos.orm.query.QFilter) {
            java.util.List<DynamicObject> rows = MemoryStore.find(String.valueOf(p0), QueryServiceHelper.filters(p1));
            return rows.isEmpty() ? null : (R) rows.get(0);
        }
        return (R) single(p0, p1);
    }
    public static <R>R loadSingle(Object p0, String p1, Object p2) {
        // (entity number, fields, filters) or (pk, entity number, fields)
        if (p2 instanceof kd.bos.orm.query.QFilter[] || p2 instanceof kd.bos.orm.query.QFilter) {
            java.util.List<DynamicObject> rows = MemoryStore.find(String.valueOf(p0), QueryServiceHelper.filters(p2));
            return rows.isEmpty() ? null : (R) rows.get(0);
        }
        return (R) single(p0, p1);
    }
    /** The stored row of the type's entity with the pk, each of its entries cut to p3 rows from index p2 (a copy). */
    @SuppressWarnings("unchecked")
    public static <R>R loadSingle(Object p0, kd.bos.entity.MainEntityType p1, int p2, int p3) {
        DynamicObject row = MemoryStore.findById(p1.getName(), p0);
        if (row == null) {
            return null;
        }
        DynamicObject copy = new DynamicObject(p1);
        for (java.util.Map.Entry<String, Object> e : row.values().entrySet()) {
            Object value = e.getValue();
            if (value instanceof kd.bos.dataentity.entity.DynamicObjectCollection && !(value instanceof kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection)) {
                java.util.List<DynamicObject> rows = (java.util.List<DynamicObject>) value;
                kd.bos.dataentity.entity.DynamicObjectCollection page = new kd.bos.dataentity.entity.DynamicObjectCollection();
                // A start before the first row (-1) reads from the first.
                int start = Math.max(p2, 0);
                page.addAll(rows.subList(Math.min(start, rows.size()), Math.min(start + p3, rows.size())));
                value = page;
            }
            copy.set(e.getKey(), value);
        }
        return (R) copy;
    }
    /** (entity, select fields, filters): the first stored row on which the filters hold; (pk, entity, select fields): the row with the pk. */
    public static kd.bos.dataentity.entity.DynamicObject loadSingleFromCache(Object p0, String p1, Object p2) {
        if (p2 instanceof kd.bos.orm.query.QFilter[]) {
            java.util.List<DynamicObject> rows = MemoryStore.find((String) p0, (kd.bos.orm.query.QFilter[]) p2);
            return rows.isEmpty() ? null : rows.get(0);
        }
        return MemoryStore.findById(p1, p0);
    }
    public static <R>R loadSingleFromCache(String p0, kd.bos.orm.query.QFilter[] p1) {
        java.util.List<DynamicObject> rows = MemoryStore.find(p0, p1);
        return rows.isEmpty() ? null : (R) rows.get(0);
    }
    public static kd.bos.dataentity.entity.DynamicObject newDynamicObject(String p0) {
        return MemoryStore.newRow(p0);
    }
    public static <R>R save(kd.bos.entity.MainEntityType p0, kd.bos.dataentity.entity.DynamicObject[] p1) {
        return kd.bos.servicehelper.operation.SaveServiceHelper.save(p1);
    }

    // Stand-in helpers.
    private static DynamicObject[] loadRows(String entity, kd.bos.orm.query.QFilter[] filters, String orderBy, int top) {
        java.util.List<DynamicObject> rows = MemoryStore.find(entity, filters);
        MemoryStore.order(rows, orderBy);
        if (top > 0 && rows.size() > top) {
            rows = rows.subList(0, top);
        }
        return rows.toArray(new DynamicObject[0]);
    }

    private static java.util.Map<Object, DynamicObject> byId(java.util.List<DynamicObject> rows) {
        java.util.Map<Object, DynamicObject> out = new java.util.LinkedHashMap<>();
        for (DynamicObject row : rows) {
            out.put(row.getPkValue(), row);
        }
        return out;
    }

    private static DynamicObject single(Object pk, Object entity) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        return entity instanceof String ? MemoryStore.findById((String) entity, pk) : null;
    }
    /**
     * In this stub this overload always gives null, whatever the pk and type, while the platform
     * helper loads the row of that type with that pk.
     */
    public static kd.bos.dataentity.entity.DynamicObject loadSingleFromCache(Object p0, kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType p1) {
        return null;
    }
}
