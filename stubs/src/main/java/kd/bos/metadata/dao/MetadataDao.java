// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.dao;

public class MetadataDao {
    public static boolean checkNumber(String p0) {
        return false;
    }
    public static <R>R getAppIdByFormId(String p0) {
        return null;
    }
    public static <R>R getEntityNumberById(String p0) {
        return null;
    }
    public static <R>R getIdByNumber(String p0, Object p1) {
        return null;
    }
    /** The number of the stored metadata (bos_formmeta row) with this id. */
    @SuppressWarnings("unchecked")
    public static <R>R getNumberById(String p0) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("bos_formmeta", p0);
        return row == null ? null : (R) row.getString("number");
    }
    public static <R>R readMeta(String p0, Object p1) {
        return null;
    }
    public static <R>R readRuntimeMeta(String p0, Object p1) {
        return null;
    }
}
