// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity;

public class EntityMetadataCache {
    /** The operation with key p1 of the entity p0: one of the "operations" of its bos_entityobject row (null without it). */
    @SuppressWarnings("unchecked")
    public static <R>R getDataEntityOperate(String p0, String p1) {
        kd.bos.dataentity.entity.DynamicObject row = p0 == null ? null : kd.bos.stub.store.MemoryStore.findById("bos_entityobject", p0);
        Object operations = row == null ? null : row.get("operations");
        if (operations instanceof java.util.Collection) {
            for (Object o : (java.util.Collection<?>) operations) {
                java.util.Map<String, Object> op = new java.util.HashMap<>();
                for (String k : new String[] {"key", "name", "type", "id"}) {
                    op.put(k, o instanceof kd.bos.dataentity.entity.DynamicObject ? ((kd.bos.dataentity.entity.DynamicObject) o).get(k)
                        : ((java.util.Map<String, Object>) o).get(k));
                }
                if (p1 != null && p1.equals(op.get("key"))) {
                    return (R) op;
                }
            }
        }
        return null;
    }
    /**
     * The entity type named by the number. Its fields are the keys listed under "fields" of the entity's
     * bos_entityobject row in the store (none without such a row): amount fields where the row's "fieldtypes" name
     * them "amount", else text fields.
     */
    public static kd.bos.entity.MainEntityType getDataEntityType(String p0) {
        if (p0 == null || p0.isEmpty()) {
            return null;
        }
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("bos_entityobject", p0);
        // An entity whose row names its bill-number field ("billno") is a bill entity.
        Object billNo = row == null || !row.containsProperty("billno") ? null : row.get("billno");
        kd.bos.entity.MainEntityType type = billNo == null ? new kd.bos.entity.BasedataEntityType() : new kd.bos.entity.BillEntityType(String.valueOf(billNo));
        type.setName(p0);
        if (row != null && row.get("name") != null) {
            // The entity's display name is the row's name.
            type.setDisplayName(new kd.bos.dataentity.entity.LocaleString(String.valueOf(row.get("name"))));
        }
        Object fields = row == null ? null : row.get("fields");
        Object fieldTypes = row == null || !row.containsProperty("fieldtypes") ? null : row.get("fieldtypes");
        if (fields instanceof java.util.Collection) {
            for (Object key : (java.util.Collection<?>) fields) {
                boolean amount = fieldTypes instanceof kd.bos.dataentity.entity.DynamicObject
                    && ((kd.bos.dataentity.entity.DynamicObject) fieldTypes).containsProperty(String.valueOf(key))
                    && "amount".equals(((kd.bos.dataentity.entity.DynamicObject) fieldTypes).get(String.valueOf(key)));
                kd.bos.entity.property.FieldProp prop = amount ? new kd.bos.entity.property.AmountProp() : new kd.bos.entity.property.TextProp();
                prop.setName(String.valueOf(key));
                // A field's display name is its key.
                prop.setDisplayName(new kd.bos.dataentity.entity.LocaleString(String.valueOf(key)));
                type.getFields().put(String.valueOf(key), prop);
            }
        }
        Object entries = row == null ? null : row.get("entries");
        if (entries instanceof java.util.Collection) {
            for (Object key : (java.util.Collection<?>) entries) {
                kd.bos.entity.EntityType entry = new kd.bos.entity.EntityType();
                entry.setName(String.valueOf(key));
                type.getEntries().put(String.valueOf(key), entry);
            }
        }
        return type;
    }
    /**
     * Always null in this stub; the platform finds the entity type by its id.
     */
    public static kd.bos.entity.MainEntityType getDataEntityTypeById(String p0) {
        return null;
    }
}
