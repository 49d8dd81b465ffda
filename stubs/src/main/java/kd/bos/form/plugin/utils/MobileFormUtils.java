// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin.utils;

public class MobileFormUtils {
    public static <R>R getBillSummarys(String p0) {
        return null;
    }
    /** The entity's summary fields (key -> name): the fields of its bos_entityobject row, a map or a list of keys. */
    @SuppressWarnings("unchecked")
    public static <R>R getItems(String p0) {
        java.util.Map<String, String> items = new java.util.LinkedHashMap<>();
        kd.bos.dataentity.entity.DynamicObject row = kd.bos.stub.store.MemoryStore.findById("bos_entityobject", p0);
        Object fields = row == null ? null : row.get("fields");
        if (fields instanceof java.util.Map) {
            ((java.util.Map<?, ?>) fields).forEach((k, v) -> items.put(String.valueOf(k), String.valueOf(v)));
        } else if (fields instanceof java.util.Collection) {
            ((java.util.Collection<?>) fields).forEach(k -> items.put(String.valueOf(k), String.valueOf(k)));
        }
        return (R) items;
    }
}
