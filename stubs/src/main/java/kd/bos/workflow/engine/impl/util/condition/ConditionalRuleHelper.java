// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util.condition;

public class ConditionalRuleHelper {
    /** The condition items are the rule's entry rows themselves. */
    @SuppressWarnings("unchecked")
    public static <R>R getConditionItems(java.util.List<java.util.Map<String,Object>> p0) {
        return (R) p0;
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
                b.append(' ').append(value instanceof String ? "'" + value + "'" : com.alibaba.fastjson.JSON.toJSONString(value));
            }
            b.append(text(row.get("rightbracket")));
        }
        return (R) b.append('}').toString();
    }

    private static String text(Object o) {
        return o == null ? "" : o.toString().trim();
    }
}
