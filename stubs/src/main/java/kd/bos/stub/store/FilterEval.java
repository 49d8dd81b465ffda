// Stand-in for the host platform: evaluates QFilter conditions on in-memory rows.
package kd.bos.stub.store;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Evaluates QFilter conditions in memory against a single row. test combines a filter's own
 * condition with its nests strictly left to right, so and does not bind tighter than or, and a
 * filter with neither part holds. cond reads the field through MemoryStore.path and then branches
 * on the normalised compare type. eq and cmp first reduce a referenced row to its id and a date to
 * milliseconds. They compare as numbers when both sides parse as numbers, and otherwise as text. A
 * compare type with no case throws.
 */
public final class FilterEval {
    private FilterEval() {
    }

    /** True when every filter holds on the row (null or empty filters hold). */
    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters == null) {
            return true;
        }
        for (QFilter f : filters) {
            if (f != null && !test(f, row)) {
                return false;
            }
        }
        return true;
    }

    /** The own condition, then the nests left to right (and / or). */
    public static boolean test(QFilter f, DynamicObject row) {
        Boolean result = f.getPropertyName() == null ? null : cond(f.getPropertyName(), f.getCP(), f.getValue(), row);
        List<QFilter.QFilterNest> nests = f.getNests(true);
        for (QFilter.QFilterNest n : nests) {
            boolean v = test(n.getFilter(), row);
            result = result == null ? v : n.isAnd() ? result && v : result || v;
        }
        return result == null || result;
    }

    static boolean cond(String property, String cpIn, Object value, DynamicObject row) {
        String cp = cpIn == null ? "=" : cpIn.trim().toLowerCase().replaceAll("\\s+", " ");
        if ("1".equals(property) && value != null && "1".equals(String.valueOf(value))) {
            return "=".equals(cp);
        }
        Object actual = MemoryStore.path(row, property);
        switch (cp) {
            case "=":
                return eq(actual, value);
            case "!=":
            case "<>":
                return !eq(actual, value);
            case ">":
                return cmp(actual, value) > 0;
            case "<":
                return cmp(actual, value) < 0;
            case ">=":
                return cmp(actual, value) >= 0;
            case "<=":
                return cmp(actual, value) <= 0;
            case "in":
                return in(actual, value);
            case "not in":
                return !in(actual, value);
            case "like":
                return like(actual, value);
            case "not like":
                return !like(actual, value);
            case "ftlike":
                return actual != null && value != null && actual.toString().contains(value.toString());
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                throw new IllegalArgumentException("QFilter compare type not supported by the stand-in: " + cpIn);
        }
    }

    static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Character) {
            return v.toString();
        }
        return v;
    }

    public static boolean eq(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null && (b == null || "".equals(b)) || b == null && "".equals(a);
        }
        if (a instanceof Number || b instanceof Number || a instanceof Boolean || b instanceof Boolean) {
            return cmp(a, b) == 0;
        }
        return a.toString().equals(b.toString());
    }

    static int cmp(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            a = bool(a);
            b = bool(b);
        }
        BigDecimal x = num(a);
        BigDecimal y = num(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object bool(Object v) {
        String s = v.toString();
        return "true".equalsIgnoreCase(s) || "1".equals(s) ? 1 : 0;
    }

    private static BigDecimal num(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean in(Object actual, Object values) {
        for (Object v : items(values)) {
            if (eq(actual, v)) {
                return true;
            }
        }
        return false;
    }

    static Collection<?> items(Object values) {
        if (values instanceof Collection) {
            return (Collection<?>) values;
        }
        if (values instanceof Object[]) {
            return Arrays.asList((Object[]) values);
        }
        if (values != null && values.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(values); i++) {
                list.add(java.lang.reflect.Array.get(values, i));
            }
            return list;
        }
        return values == null ? List.of() : List.of(values);
    }

    static boolean like(Object actual, Object pattern) {
        if (actual == null || pattern == null) {
            return false;
        }
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toString().toCharArray()) {
            if (c == '%') {
                re.append(".*");
            } else if (c == '_') {
                re.append('.');
            } else {
                re.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(actual.toString()).matches();
    }
}
