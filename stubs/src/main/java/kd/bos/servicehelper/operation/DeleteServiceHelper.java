// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;

@SuppressWarnings("unchecked")
public class DeleteServiceHelper {
    public static <R>R delete(Object p0, Object p1) {
        // (entity number, filters) or (entity number, pks)
        String entity = MemoryStore.entityName(p0);
        if (p1 instanceof QFilter[]) {
            return (R) Integer.valueOf(MemoryStore.delete(entity, (QFilter[]) p1));
        }
        if (p1 instanceof Object[]) {
            return (R) Integer.valueOf(MemoryStore.delete(entity, new QFilter[] {new QFilter("id", "in", (Object[]) p1)}));
        }
        return (R) Integer.valueOf(0);
    }
    public static <R>R delete(String p0, kd.bos.orm.query.QFilter[] p1, int p2) {
        return (R) Integer.valueOf(MemoryStore.delete(p0, p1));
    }
}
