// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

public class DynamicObject {
    public DynamicObject() {
    }
    public DynamicObject(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType p0) {
        this.dataEntityType = p0;
    }
    public DynamicObject(kd.bos.entity.MainEntityType p0) {
        this.dataEntityType = p0;
    }
    public boolean containsProperty(String p0) {
        return values.containsKey(p0);
    }
    public Object get(Object p0) {
        if (p0 instanceof kd.bos.dataentity.metadata.IDataEntityProperty) {
            p0 = ((kd.bos.dataentity.metadata.IDataEntityProperty) p0).getName();
        }
        if (p0 instanceof Number) {
            int i = ((Number) p0).intValue();
            return i >= 0 && i < values.size() ? new java.util.ArrayList<>(values.values()).get(i) : null;
        }
        String key = String.valueOf(p0);
        if (values.containsKey(key)) {
            return values.get(key);
        }
        if (key.indexOf('.') < 0) {
            // Property names match without case (the code reads "procNum" from a row queried as "procnum").
            for (java.util.Map.Entry<String, Object> e : values.entrySet()) {
                if (e.getKey().equalsIgnoreCase(key)) {
                    return e.getValue();
                }
            }
            return null;
        }
        int dot = key.indexOf('.');
        Object head = values.get(key.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(key.substring(dot + 1)) : null;
    }
    public java.math.BigDecimal getBigDecimal(String p0) {
        Object v = get(p0);
        return v == null ? java.math.BigDecimal.ZERO : v instanceof java.math.BigDecimal ? (java.math.BigDecimal) v : new java.math.BigDecimal(String.valueOf(v));
    }
    public boolean getBoolean(String p0) {
        Object v = get(p0);
        return v instanceof Boolean ? (Boolean) v : v != null && ("true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }
    public java.util.Date getDate(String p0) {
        Object v = get(p0);
        if (v instanceof Number) {
            return new java.util.Date(((Number) v).longValue());
        }
        if (v instanceof String && ((String) v).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            // A date stored as text (yyyy-MM-dd[ HH:mm:ss]), as the data folder holds them.
            try {
                return new java.text.SimpleDateFormat(((String) v).length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse((String) v);
            } catch (java.text.ParseException e) {
                return null;
            }
        }
        return v instanceof java.util.Date ? (java.util.Date) v : null;
    }
    public kd.bos.dataentity.entity.DynamicObject getDynamicObject(String p0) {
        Object v = get(p0);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }
    public kd.bos.dataentity.entity.DynamicObjectCollection getDynamicObjectCollection(String p0) {
        Object v = get(p0);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        values.put(p0, rows);
        return rows;
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDynamicObjectType() {
        return dataEntityType;
    }
    public int getInt(String p0) {
        Object v = get(p0);
        return v instanceof Number ? ((Number) v).intValue() : v == null || v.toString().isEmpty() ? 0 : Integer.parseInt(v.toString().trim());
    }
    public kd.bos.dataentity.entity.LocaleString getLocaleString(String p0) {
        Object v = get(p0);
        return v instanceof LocaleString ? (LocaleString) v : v == null ? null : new LocaleString(v.toString());
    }
    public long getLong(String p0) {
        Object v = get(p0);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v instanceof Number ? ((Number) v).longValue() : v == null || v.toString().isEmpty() ? 0L : Long.parseLong(v.toString().trim());
    }
    public Object getPkValue() {
        return values.get("id");
    }
    public String getString(String p0) {
        Object v = get(p0);
        return v == null ? null : v.toString();
    }
    public <R>R set(String p0, Object p1) {
        values.put(p0, p1);
        return null;
    }

    // Stand-in state: the values by property name, in insertion order, and the type.
    private final java.util.Map<String, Object> values = new java.util.LinkedHashMap<>();
    private kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType dataEntityType;

    /** The stored values by property name (stand-in helper). */
    public java.util.Map<String, Object> values() {
        return values;
    }

    @Override
    public String toString() {
        return "DynamicObject" + values;
    }
    public <R>R setPkValue(Object p0) {
        values.put("id", p0);
        return null;
    }
}
