// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;

@SuppressWarnings("unchecked")
public class SaveServiceHelper {
    public static <R>R save(kd.bos.dataentity.entity.DynamicObject[] p0) {
        if (p0 != null) {
            for (DynamicObject row : p0) {
                String entity = MemoryStore.entityOf(row);
                if (entity != null) {
                    MemoryStore.save(entity, row);
                }
            }
        }
        return (R) p0;
    }
    /** Writes only the given columns of each row into the stored row of its id (a row not stored yet is saved). */
    public static <R>R update(Object p0) {
        DynamicObject[] rows = p0 instanceof DynamicObject ? new DynamicObject[] {(DynamicObject) p0}
            : p0 instanceof DynamicObject[] ? (DynamicObject[]) p0 : null;
        if (rows == null) {
            return null;
        }
        for (DynamicObject row : rows) {
            String entity = MemoryStore.entityOf(row);
            DynamicObject stored = entity == null ? null : MemoryStore.findById(entity, row.getPkValue());
            if (stored == null) {
                save(new DynamicObject[] {row});
            } else if (stored != row) {
                row.values().forEach((k, v) -> stored.set(k, "id".equals(k) ? stored.getPkValue() : v));
            }
        }
        return (R) p0;
    }
    /**
     * Writes nothing and gives null, unlike update(Object) above and the platform's update, which
     * stores the rows.
     */
    public static <R>R update(kd.bos.dataentity.entity.DynamicObject[] p0, kd.bos.dataentity.OperateOption p1) {
        return null;
    }
}
