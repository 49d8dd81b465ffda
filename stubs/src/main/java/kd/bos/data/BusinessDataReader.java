// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.data;

public class BusinessDataReader {
    /** The stored rows of the type's entity with the ids, by id (ids without a row are left out). */
    @SuppressWarnings("unchecked")
    public static <R>R loadFromCache(Long[] p0, kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType p1, boolean p2) {
        java.util.Map<Object, kd.bos.dataentity.entity.DynamicObject> rows = new java.util.LinkedHashMap<>();
        for (Long id : p0) {
            kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById(kd.bos.stub.store.MemoryStore.entityName(p1), id);
            if (row != null) {
                rows.put(id, row);
            }
        }
        return (R) rows;
    }
}
