// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


public class TableValueSetter {
    private final java.util.List<String> fields = new java.util.ArrayList<>();
    private final java.util.List<java.util.Map<String, Object>> rows = new java.util.ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields.addAll(java.util.Arrays.asList(fields));
    }
    public TableValueSetter addField(String p0) {
        fields.add(p0);
        return this;
    }
    /** One row: values in the order of the added fields. */
    public void addRow(Object... values) {
        java.util.Map<String, Object> row = new java.util.LinkedHashMap<>();
        for (int i = 0; i < values.length && i < fields.size(); i++) {
            row.put(fields.get(i), values[i]);
        }
        rows.add(row);
    }
    public TableValueSetter set(String p0, Object p1, int p2) {
        while (rows.size() <= p2) {
            rows.add(new LinkedHashMap<>());
        }
        rows.get(p2).put(p0, p1);
        return this;
    }
    public int getCount() {
        return rows.size();
    }
    public java.util.Map<String, Object> getRow(int index) {
        return rows.get(index);
    }
}
