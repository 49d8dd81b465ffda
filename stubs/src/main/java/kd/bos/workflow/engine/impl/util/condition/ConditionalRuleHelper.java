// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util.condition;

public class ConditionalRuleHelper {
    /**
     * The rule's saved entry rows as the condition control reads them: the saved field (paramnumber) as the row's expression,
     * its operation as compare type, its logic as "logaic", a value saved as JSON text ("[..." or "{...") as that list or map;
     * a row without saved keys stays as it is.
     */
    @SuppressWarnings("unchecked")
    public static <R>R getConditionItems(java.util.List<java.util.Map<String,Object>> p0) {
        java.util.List<java.util.Map<String, Object>> items = new java.util.ArrayList<>();
        for (java.util.Map<String, Object> row : p0) {
            java.util.Map<String, Object> item = new java.util.HashMap<>(row);
            rename(item, "paramnumber", "expression");
            rename(item, "operation", "comparetype");
            rename(item, "logic", "logaic");
            String value = item.get("value") instanceof String ? ((String) item.get("value")).trim() : "";
            if (value.startsWith("[") || value.startsWith("{")) {
                item.put("value", com.alibaba.fastjson.JSON.parse(value));
            }
            items.add(item);
        }
        return (R) items;
    }

    private static void rename(java.util.Map<String, Object> item, String saved, String key) {
        if (item.containsKey(saved)) {
            item.put(key, item.remove(saved));
        }
    }
    public static <R>R getEntryBillNumber(kd.bos.workflow.bpmn.model.Process p0, String p1, Object p2) {
        return null;
    }
    public static <R>R validateExpression(String p0, java.util.List<java.util.Map<String,Object>> p1) {
        return null;
    }
    /**
     * The rows as one expression: ${(left bracket)field operator value(right bracket) logic ...}, each row's field the
     * value of its expression, the logic of a row joining it to the next; null without rows.
     */
    @SuppressWarnings("unchecked")
    public static <R>R getConditionExpression(java.util.List<java.util.Map<String,Object>> p0) {
        if (p0 == null || p0.isEmpty()) {
            return null;
        }
        StringBuilder b = new StringBuilder("${");
        for (int i = 0; i < p0.size(); i++) {
            java.util.Map<String, Object> row = p0.get(i);
            Object exp = row.get("expression");
            Object field = exp instanceof java.util.Map ? ((java.util.Map<String, Object>) exp).get("value") : exp;
            if (i > 0) {
                b.append(' ').append(text(p0.get(i - 1).get("logaic"))).append(' ');
            }
            b.append(text(row.get("leftbracket"))).append(text(field)).append(' ').append(text(row.get("comparetype")));
            Object value = row.get("value");
            if (value != null && !"".equals(value)) {
                // A text value is quoted unless its row says its field takes none (hasquotes false: a number).
                boolean quoted = value instanceof String && !Boolean.FALSE.equals(row.get("hasquotes"));
                b.append(' ').append(quoted ? "'" + value + "'" : value instanceof String ? value : com.alibaba.fastjson.JSON.toJSONString(value));
            }
            b.append(text(row.get("rightbracket")));
        }
        return (R) b.append('}').toString();
    }

    private static String text(Object o) {
        return o == null ? "" : o.toString().trim();
    }
}
