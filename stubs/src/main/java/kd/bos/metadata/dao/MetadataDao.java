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
    /**
     * The entity metadata of the entity with this number: its operations are the "operations" of the entity's
     * bos_entityobject row in the store (each with key, name, type, id); null without such a row.
     */
    @SuppressWarnings("unchecked")
    public static <R>R readRuntimeMeta(String p0, Object p1) {
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("bos_entityobject", p0);
        if (!MetaCategory.Entity.equals(p1) || row == null) {
            return null;
        }
        kd.bos.metadata.entity.Entity<Object, Object> root = new kd.bos.metadata.entity.Entity<>();
        Object operations = row.get("operations");
        if (operations instanceof java.util.Collection) {
            for (Object o : (java.util.Collection<?>) operations) {
                java.util.function.Function<String, Object> op = o instanceof kd.bos.dataentity.entity.DynamicObject
                    ? ((kd.bos.dataentity.entity.DynamicObject) o)::get : ((java.util.Map<String, Object>) o)::get;
                kd.bos.metadata.entity.operation.Operation operation = new kd.bos.metadata.entity.operation.Operation();
                operation.setKey((String) op.apply("key"));
                operation.setName(new kd.bos.dataentity.entity.LocaleString((String) op.apply("name")));
                operation.setOperationType((String) op.apply("type"));
                operation.setId(op.apply("id") == null ? null : String.valueOf(op.apply("id")));
                root.getOperations().add(operation);
            }
        }
        kd.bos.metadata.entity.EntityMetadata metadata = new kd.bos.metadata.entity.EntityMetadata();
        metadata.setRootEntity(root);
        return (R) metadata;
    }
}
