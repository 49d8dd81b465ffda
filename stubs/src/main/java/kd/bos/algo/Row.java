// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.algo;

public class Row {
    private final java.util.Map<String, Object> values;
    public Row() {
        this(new java.util.LinkedHashMap<>());
    }
    public Row(java.util.Map<String, Object> p0) {
        this.values = p0;
    }
    public Object get(String p0) {
        return values.get(p0);
    }
    public java.util.Date getDate(String p0) {
        return (java.util.Date) values.get(p0);
    }
    public Integer getInteger(String p0) {
        Object v = values.get(p0);
        return v == null ? null : Integer.valueOf(((Number) v).intValue());
    }
    public Long getLong(String p0) {
        Object v = values.get(p0);
        return v == null ? null : Long.valueOf(((Number) v).longValue());
    }
    public Boolean getBoolean(String p0) {
        Object v = values.get(p0);
        return v == null ? null : (v instanceof Boolean ? (Boolean) v : Boolean.valueOf(String.valueOf(v)));
    }
    public String getString(String p0) {
        Object v = values.get(p0);
        return v == null ? null : String.valueOf(v);
    }
    /** The values by column label (stand-in helper). */
    public java.util.Map<String, Object> values() {
        return values;
    }
}
