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
    /**
     * The id of the form with this number: its bos_formmeta row's id, else the number when the form has a metadata file;
     * of the entity with this number: its bos_entityobject row's id.
     */
    @SuppressWarnings("unchecked")
    public static <R>R getIdByNumber(String p0, Object p1) {
        if (MetaCategory.Entity.equals(p1) && p0 != null) {
            java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = kd.bos.stub.store.MemoryStore.find("bos_entityobject",
                new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("number", "=", p0)});
            kd.bos.dataentity.entity.DynamicObject row = rows.isEmpty() ? kd.bos.stub.store.MemoryStore.findById("bos_entityobject", p0) : rows.get(0);
            return row == null ? null : (R) String.valueOf(row.getPkValue());
        }
        if (!MetaCategory.Form.equals(p1) || p0 == null) {
            return null;
        }
        java.util.List<kd.bos.dataentity.entity.DynamicObject> rows = kd.bos.stub.store.MemoryStore.find("bos_formmeta",
            new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("number", "=", p0)});
        return (R) (!rows.isEmpty() ? String.valueOf(rows.get(0).getPkValue()) : kd.bos.stub.launcher.FormMeta.load(p0) != null ? p0 : null);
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
        kd.bos.dataentity.entity.DynamicObject formRow = p0 == null ? null : kd.bos.stub.store.MemoryStore.findById("bos_formmeta", p0);
        kd.bos.stub.launcher.FormMeta form = MetaCategory.Form.equals(p1) && p0 != null
            ? kd.bos.stub.launcher.FormMeta.load(formRow != null ? formRow.getString("number") : p0) : null;
        if (form != null) {
            // A form with a metadata file (by its bos_formmeta row's number, or by its number as id).
            return (R) new kd.bos.metadata.form.FormMetadata(form);
        }
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("bos_entityobject", p0);
        if (MetaCategory.Form.equals(p1) && row != null) {
            // The entity's form: no control metadata of its own.
            kd.bos.metadata.form.FormMetadata entityForm = new kd.bos.metadata.form.FormMetadata();
            entityForm.setEntityId(p0);
            return (R) entityForm;
        }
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
        // Its entries (the keys under "entries") with their fields (the keys under "entryfields" by entry key).
        Object entries = row.get("entries");
        Object entryFields = row.containsProperty("entryfields") ? row.get("entryfields") : null;
        if (entries instanceof java.util.Collection) {
            for (Object entryKey : (java.util.Collection<?>) entries) {
                kd.bos.metadata.entity.EntryEntity entry = new kd.bos.metadata.entity.EntryEntity();
                entry.setId(String.valueOf(entryKey));
                entry.setKey(String.valueOf(entryKey));
                Object keys = entryFields instanceof java.util.Map ? ((java.util.Map<?, ?>) entryFields).get(entryKey)
                    : entryFields instanceof kd.bos.dataentity.entity.DynamicObject ? ((kd.bos.dataentity.entity.DynamicObject) entryFields).get(String.valueOf(entryKey)) : null;
                if (keys instanceof java.util.Collection) {
                    for (Object key : (java.util.Collection<?>) keys) {
                        kd.bos.metadata.entity.commonfield.Field<Object> field = new kd.bos.metadata.entity.commonfield.Field<>();
                        field.setId(String.valueOf(key));
                        field.setKey(String.valueOf(key));
                        field.setName(new kd.bos.dataentity.entity.LocaleString(String.valueOf(key)));
                        entry.getItems().add(field);
                        metadata.getItems().add(field);
                    }
                }
                root.getItems().add(entry);
                metadata.getItems().add(entry);
            }
        }
        return (R) metadata;
    }
}
