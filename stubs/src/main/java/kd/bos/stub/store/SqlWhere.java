// Stand-in for the host platform: evaluates a SQL where fragment ("AND a.fbillno = ? AND ( b.fname LIKE ? )")
// with its bound parameters on in-memory rows, as the engine's list queries do on their tables.
package kd.bos.stub.store;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class SqlWhere {
    private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|<>|!=|>=|<=|[=<>(),?]|[\\w.]+)");

    private final List<String> tokens = new ArrayList<>();
    private final List<Object> params;
    private int pos;
    private Iterator<Object> next;
    private DynamicObject row;

    private SqlWhere(String where, List<Object> params) {
        Matcher m = TOKEN.matcher(where == null ? "" : where);
        while (m.find()) {
            tokens.add(m.group(1));
        }
        this.params = params == null ? new ArrayList<>() : params;
    }

    /** The rows of the entity on which the where fragment holds, ordered ("a.fcreatedate desc") and paged (limit &lt;= 0: all). */
    public static List<DynamicObject> find(String entity, String where, List<Object> params, String orderBy, int start, int limit) {
        SqlWhere w = new SqlWhere(where, params);
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject r : MemoryStore.find(entity, new QFilter[0])) {
            if (w.test(r)) {
                rows.add(r);
            }
        }
        if (orderBy != null) {
            List<DynamicObject> probe = rows;
            StringBuilder order = new StringBuilder();
            for (String part : orderBy.split(",")) {
                String[] p = part.trim().split("\\s+", 2);
                if (!p[0].isEmpty()) {
                    order.append(order.length() == 0 ? "" : ",").append(field(probe.isEmpty() ? null : probe.get(0), p[0]))
                        .append(p.length > 1 ? " " + p[1] : "");
                }
            }
            MemoryStore.order(rows, order.toString());
        }
        int end = limit <= 0 ? rows.size() : Math.min(rows.size(), Math.max(start, 0) + limit);
        return new ArrayList<>(rows.subList(Math.min(Math.max(start, 0), end), end));
    }

    public static int count(String entity, String where, List<Object> params) {
        return find(entity, where, params, null, 0, 0).size();
    }

    /** The filters as one where fragment ("AND billno = ? AND (a = ? OR b IN (?,?))") with its parameters; empty for none. */
    public static java.util.Map<String, List<Object>> sql(List<QFilter> filters) {
        StringBuilder sb = new StringBuilder();
        List<Object> params = new ArrayList<>();
        for (QFilter f : filters == null ? new ArrayList<QFilter>() : filters) {
            if (f != null) {
                sb.append(" AND ");
                render(f, sb, params);
            }
        }
        java.util.Map<String, List<Object>> result = new java.util.HashMap<>();
        if (sb.length() > 0) {
            result.put(sb.toString(), params);
        }
        return result;
    }

    private static void render(QFilter f, StringBuilder sb, List<Object> params) {
        sb.append("(");
        String cp = f.getCP() == null ? "=" : f.getCP().trim().toLowerCase();
        sb.append(f.getPropertyName()).append(' ').append(cp);
        if (cp.endsWith("in")) {
            Object v = f.getValue();
            java.util.Collection<?> values = v instanceof java.util.Collection ? (java.util.Collection<?>) v
                : v instanceof Object[] ? java.util.Arrays.asList((Object[]) v) : java.util.Collections.singletonList(v);
            sb.append(" (");
            int i = 0;
            for (Object value : values) {
                sb.append(i++ == 0 ? "?" : ",?");
                params.add(value);
            }
            sb.append(")");
        } else if (!cp.startsWith("is ")) {
            sb.append(" ?");
            params.add(f.getValue());
        }
        for (QFilter.QFilterNest n : f.getNests(true)) {
            sb.append(n.isAnd() ? " AND " : " OR ");
            render(n.getFilter(), sb, params);
        }
        sb.append(")");
    }

    /** A column as a row field: the table alias dropped, and the leading "f" when the row has the field without it. */
    static String field(DynamicObject row, String column) {
        String name = column.substring(column.lastIndexOf('.') + 1).toLowerCase();
        if (name.startsWith("f") && (row == null || !row.containsProperty(name))) {
            return name.substring(1);
        }
        return name;
    }

    private boolean test(DynamicObject r) {
        row = r;
        pos = 0;
        next = params.iterator();
        while (pos < tokens.size() && (is("and") || is("or"))) {
            pos++;
        }
        return pos >= tokens.size() || or();
    }

    private boolean is(String word) {
        return pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word);
    }

    private String take() {
        return tokens.get(pos++);
    }

    private boolean or() {
        boolean v = and();
        while (is("or")) {
            pos++;
            v = and() || v;
        }
        return v;
    }

    private boolean and() {
        boolean v = unary();
        while (is("and")) {
            pos++;
            v = unary() && v;
        }
        return v;
    }

    private boolean unary() {
        if (is("not")) {
            pos++;
            return !unary();
        }
        if (is("(")) {
            pos++;
            boolean v = or();
            pos++;
            return v;
        }
        return predicate();
    }

    private boolean predicate() {
        String column = take();
        if (is("is")) {
            pos++;
            boolean not = is("not");
            pos += not ? 2 : 1;
            return FilterEval.cond(field(row, column), not ? "is not null" : "is null", null, row);
        }
        boolean not = is("not");
        if (not) {
            pos++;
        }
        if (is("in")) {
            pos += 2;
            List<Object> values = new ArrayList<>();
            while (!is(")")) {
                values.add(value());
                if (is(",")) {
                    pos++;
                }
            }
            pos++;
            return FilterEval.cond(field(row, column), not ? "not in" : "in", values, row);
        }
        String cp = take().toLowerCase();
        Object value = value();
        if ("1".equals(column)) {
            // A literal "1" column is only ever true for "1 = 1"; any other operator gives false
            // here, so "1 <> 0" is false, although SQL would make it true.
            return "=".equals(cp) && "1".equals(String.valueOf(value));
        }
        return FilterEval.cond(field(row, column), not ? "not " + cp : cp, value, row);
    }

    private Object value() {
        String t = take();
        if ("?".equals(t)) {
            // When the parameters run out, a "?" reads as null in this stub, whereas a database
            // refuses to run a statement that leaves a parameter unbound.
            return next.hasNext() ? next.next() : null;
        }
        if (t.startsWith("'")) {
            return t.substring(1, t.length() - 1).replace("''", "'");
        }
        try {
            return Long.valueOf(t);
        } catch (NumberFormatException e) {
            return FilterEval.plain(MemoryStore.path(row, field(row, t)));
        }
    }
}
