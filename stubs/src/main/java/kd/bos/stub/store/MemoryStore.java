// Stand-in for the host platform: the in-memory store (entity number -> rows) the service helpers read and write.
package kd.bos.stub.store;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * Holds every entity's rows in one static map shared across the JVM, and every read and write goes
 * through synchronized methods. An entity named in store/sharedtables.properties reads and writes
 * another entity's list. load reads the folder's .json files in name order and sends t_ files to
 * H2 through SqlTables. A row whose id is already held is skipped but still counted. save converts
 * check box fields to Boolean from the form metadata, gives a row with a null or zero id a new one
 * from a clock-seeded counter, and then replaces the row with that id or appends it. query runs
 * find, then order, then the start/top window, then project, where path follows dotted fields
 * through nested rows and collections.
 */
public final class MemoryStore {
    private static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();
    /** entity -> the check box fields its form file declares. */
    private static final Map<String, List<String>> CHECKBOX = new java.util.concurrent.ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000L);

    private MemoryStore() {
    }

    /**
     * Loads every &lt;entity&gt;.json (an array of objects) of the folder, and every &lt;table&gt;.json of a t_ table
     * into H2; a missing folder loads nothing.
     */
    public static synchronized int load(Path folder) throws IOException {
        int count = 0;
        if (folder == null || !Files.isDirectory(folder)) {
            return 0;
        }
        try (Stream<Path> files = Files.list(folder)) {
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                String name = p.getFileName().toString();
                if (!name.endsWith(".json")) {
                    continue;
                }
                String entity = name.substring(0, name.length() - 5);
                JSONArray array = JSON.parseArray(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
                if (entity.startsWith("t_")) {
                    // Rows of a table only the raw SQL reads (H2), keyed by column.
                    try {
                        count += SqlTables.load(kd.bos.db.DB.connection(), entity, array);
                    } catch (java.sql.SQLException e) {
                        throw new IOException(name + ": " + e.getMessage(), e);
                    }
                    continue;
                }
                List<DynamicObject> rows = table(entity);
                for (int i = 0; i < array.size(); i++) {
                    // A row of an id already held (the folder loaded again in the same JVM, or a row saved before the start) stays.
                    DynamicObject row = fromJson(entity, array.getJSONObject(i));
                    if (row.getPkValue() == null || rows.stream().noneMatch(held -> FilterEval.eq(held.getPkValue(), row.getPkValue()))) {
                        rows.add(row);
                    }
                    count++;
                }
            }
        }
        return count;
    }

    public static synchronized void clear() {
        TABLES.clear();
    }

    /** The rows of the entity: those of the entity whose table holds them, where store/sharedtables.properties names one. */
    public static synchronized List<DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(SHARED_TABLES.getProperty(entity, entity), k -> new ArrayList<>());
    }

    /** entity -> the entity whose table holds its rows (store/sharedtables.properties). */
    private static final java.util.Properties SHARED_TABLES = new java.util.Properties();

    static {
        try (java.io.InputStream in = MemoryStore.class.getClassLoader().getResourceAsStream("store/sharedtables.properties")) {
            if (in != null) {
                SHARED_TABLES.load(in);
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** A new row of the entity (not stored until saved). */
    public static DynamicObject newRow(String entity) {
        return new DynamicObject(new DynamicObjectType(entity));
    }

    public static DynamicObject fromJson(String entity, JSONObject json) {
        DynamicObject row = newRow(entity);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            row.set(e.getKey(), fromJsonValue(entity + "." + e.getKey(), e.getValue()));
        }
        return row;
    }

    private static Object fromJsonValue(String entity, Object v) {
        if (v instanceof Integer) {
            // Integral numbers are long, as the host gives its ids and long fields.
            return Long.valueOf((Integer) v);
        }
        if (v instanceof String && ((String) v).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
            // A date: yyyy-MM-dd[ HH:mm:ss].
            try {
                return new java.text.SimpleDateFormat(((String) v).length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse((String) v);
            } catch (java.text.ParseException e) {
                return v;
            }
        }
        if (v instanceof JSONObject && !((JSONObject) v).isEmpty()
                && ((JSONObject) v).keySet().stream().allMatch(k -> k.matches("[a-z]{2}_[A-Z]{2}"))) {
            // A multi-language text: {"zh_CN": "...", "en_US": "..."}.
            kd.bos.dataentity.entity.LocaleString text = new kd.bos.dataentity.entity.LocaleString();
            ((JSONObject) v).forEach((k, t) -> text.put(k, String.valueOf(t)));
            return text;
        }
        if (v instanceof JSONObject) {
            return fromJson(entity, (JSONObject) v);
        }
        if (v instanceof JSONArray && !((JSONArray) v).isEmpty() && ((JSONArray) v).get(0) instanceof JSONObject) {
            // Rows naming their basedata (fbasedataid / fbasedataid_id) are a multi-select basedata field, e.g. attachments.
            JSONObject first = ((JSONArray) v).getJSONObject(0);
            DynamicObjectCollection rows = first.containsKey("fbasedataid") || first.containsKey("fbasedataid_id")
                ? new kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection() : new DynamicObjectCollection(new DynamicObjectType(entity), null);
            for (Object o : (JSONArray) v) {
                rows.add(fromJson(entity, (JSONObject) o));
            }
            return rows;
        }
        return v;
    }

    /** Rows of the entity on which every filter holds, in store order. */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : table(entity)) {
            if (FilterEval.testAll(filters, row)) {
                out.add(row);
            }
        }
        return out;
    }

    public static synchronized DynamicObject findById(String entity, Object id) {
        for (DynamicObject row : table(entity)) {
            if (FilterEval.eq(row.getPkValue(), id)) {
                return row;
            }
        }
        return null;
    }

    /** Stores the row under its entity: replaces the row with the same id, or adds it (with a new id when it has none). */
    public static synchronized DynamicObject save(String entity, DynamicObject row) {
        typed(entity, row);
        Object id = row.getPkValue();
        if (id == null || (id instanceof Number && ((Number) id).longValue() == 0L)) {
            row.set("id", newId());
        }
        List<DynamicObject> rows = table(entity);
        for (int i = 0; i < rows.size(); i++) {
            if (FilterEval.eq(rows.get(i).getPkValue(), row.getPkValue())) {
                rows.set(i, row);
                return row;
            }
        }
        rows.add(row);
        return row;
    }

    /** Check box fields of the entity's form file hold booleans, as the platform stores a value as its field's type ("0" is false). */
    private static void typed(String entity, DynamicObject row) {
        List<String> checkbox = CHECKBOX.computeIfAbsent(String.valueOf(entity), e -> {
            kd.bos.stub.launcher.FormMeta meta = kd.bos.stub.launcher.FormMeta.load(e);
            return meta == null ? List.of() : meta.checkbox;
        });
        for (String field : checkbox) {
            Object v = row.values().get(field);
            if (v != null && !(v instanceof Boolean)) {
                row.set(field, v instanceof Number ? ((Number) v).intValue() != 0 : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
            }
        }
    }

    public static String entityOf(DynamicObject row) {
        DynamicObjectType type = row.getDataEntityType();
        return type == null ? null : type.getName();
    }

    /** Deletes the matching rows; returns how many went. */
    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> rows = table(entity);
        int before = rows.size();
        rows.removeIf(r -> FilterEval.testAll(filters, r));
        return before - rows.size();
    }

    /** The value at a dotted path ("org.id"): nested objects are followed; "x.id" of a plain value is the value. */
    public static Object path(DynamicObject row, String path) {
        if (row == null || path == null) {
            return null;
        }
        String p = path.trim();
        if (row.containsProperty(p)) {
            return row.get(p);
        }
        int dot = p.indexOf('.');
        if (dot < 0) {
            // field names are not case-sensitive ("assigneeId" reads "assigneeid"): the row matches them so
            return row.get(p);
        }
        Object head = row.get(p.substring(0, dot));
        String rest = p.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return path((DynamicObject) head, rest);
        }
        if (head instanceof DynamicObjectCollection) {
            List<Object> values = new ArrayList<>();
            for (DynamicObject r : (DynamicObjectCollection) head) {
                values.add(path(r, rest));
            }
            return values;
        }
        return "id".equals(rest) ? head : null;
    }

    /**
     * A flat copy of the row with the selected fields ("id, name, org.id, number as code");
     * "*" or an empty list copies every top-level value.
     */
    public static DynamicObject project(String entity, DynamicObject row, String selectFields) {
        DynamicObject out = newRow(entity);
        if (selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())) {
            out.values().putAll(row.values());
            return out;
        }
        for (String f : selectFields.split(",")) {
            String field = f.trim();
            if (field.isEmpty()) {
                continue;
            }
            String alias = field;
            String[] parts = field.split("(?i)\\s+as\\s+");
            if (parts.length == 2) {
                field = parts[0].trim();
                alias = parts[1].trim();
            }
            out.set(alias, path(row, field));
        }
        return out;
    }

    /** Sorts by "a desc, b asc" on dotted paths. */
    public static void order(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> cmp = null;
        for (String part : orderBy.split(",")) {
            String[] w = part.trim().split("\\s+");
            if (w[0].isEmpty()) {
                continue;
            }
            String field = w[0];
            boolean desc = w.length > 1 && "desc".equalsIgnoreCase(w[1]);
            Comparator<DynamicObject> c = (a, b) -> FilterEval.cmp(path(a, field), path(b, field));
            if (desc) {
                c = c.reversed();
            }
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        if (cmp != null) {
            rows.sort(cmp);
        }
    }

    /** Query: filter, order, window (top &lt;= 0 means all), project. */
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int start, int top) {
        List<DynamicObject> rows = find(entity, filters);
        order(rows, orderBy);
        DynamicObjectCollection out = new DynamicObjectCollection(new DynamicObjectType(entity), null);
        int end = top <= 0 ? rows.size() : Math.min(rows.size(), start + top);
        for (int i = Math.max(0, start); i < end; i++) {
            out.add(project(entity, rows.get(i), selectFields));
        }
        return out;
    }

    /** The entity number of a String, or of an entity type through its getName(). */
    public static String entityName(Object entityOrType) {
        if (entityOrType == null || entityOrType instanceof String) {
            return (String) entityOrType;
        }
        try {
            Object name = entityOrType.getClass().getMethod("getName").invoke(entityOrType);
            return name == null ? null : name.toString();
        } catch (ReflectiveOperationException e) {
            return String.valueOf(entityOrType);
        }
    }
}
