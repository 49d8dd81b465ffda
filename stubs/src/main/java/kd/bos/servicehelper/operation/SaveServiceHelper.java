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
    public static <R>R update(Object p0) {
        if (p0 instanceof DynamicObject) {
            return save(new DynamicObject[] {(DynamicObject) p0});
        }
        if (p0 instanceof DynamicObject[]) {
            return save((DynamicObject[]) p0);
        }
        return null;
    }
    public static <R>R update(kd.bos.dataentity.entity.DynamicObject[] p0, kd.bos.dataentity.OperateOption p1) {
        return null;
    }
}
