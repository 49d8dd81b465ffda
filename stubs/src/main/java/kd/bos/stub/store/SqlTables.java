// Stand-in for the host platform: one database under the ORM and the raw SQL. The table of an entity (h2/tables.properties,
// as the host's metadata names it) holds the entity's stored rows: column f<field> is the row's field, its _l table the
// row's multi-language texts. Tables no entity keeps are plain H2 tables (rows from <data folder>/<table>.json).
package kd.bos.stub.store;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * Mirrors stored rows into H2 so raw SQL sees them, and copies the SQL's changes back. fill must
 * run before a statement and writeBack after it. Before a statement, each t_ table the SQL names
 * that tables.properties maps to an entity is emptied and refilled with the entity's rows that
 * have an id, and its _l table gets one row per language. After a statement that is not a select,
 * writeBack re-reads the whole table, updates changed fields, saves rows with new fids, and drops
 * stored rows whose id no longer appears. A column maps to a field through a table.column
 * property, or else by dropping the leading f and matching case-insensitively, where a column xid
 * can also read field x.
 */
public final class SqlTables {
    /** table -> entity number; "table.column" -> field, where the column is not f&lt;field&gt;. */
    private static final Properties TABLES = new Properties();
    private static final Pattern NAME = Pattern.compile("(?i)\\bt_[a-z0-9_]+");

    static {
        try (InputStream in = SqlTables.class.getClassLoader().getResourceAsStream("h2/tables.properties")) {
            if (in != null) {
                TABLES.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private SqlTables() {
    }

    /** Before a statement: each entity table the SQL names (and _l table) holds the entity's stored rows. */
    public static void fill(Connection c, String sql) throws SQLException {
        for (String table : names(sql)) {
            String entity = TABLES.getProperty(table);
            if (entity != null) {
                fillMain(c, table, entity);
            } else if (table.endsWith("_l") && TABLES.getProperty(table.substring(0, table.length() - 2)) != null) {
                String main = table.substring(0, table.length() - 2);
                fillLocales(c, table, main, TABLES.getProperty(main));
            }
        }
    }

    /** After a statement that writes: the entity tables it names go back into the stored rows (changed columns, added and deleted rows). */
    public static void writeBack(Connection c, String sql) throws SQLException {
        if (sql.trim().toLowerCase().startsWith("select")) {
            return;
        }
        for (String table : names(sql)) {
            String entity = TABLES.getProperty(table);
            if (entity == null) {
                continue;
            }
            List<Object> ids = new ArrayList<>();
            try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table)) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Object id = rs.getObject("fid");
                    ids.add(id);
                    DynamicObject row = MemoryStore.findById(entity, id);
                    boolean added = row == null;
                    if (added) {
                        row = MemoryStore.newRow(entity);
                    }
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        String column = md.getColumnName(i).toLowerCase();
                        Object now = rs.getObject(i);
                        now = now instanceof Clob ? ((Clob) now).getSubString(1, (int) ((Clob) now).length()) : now;
                        Object was = value(row, table, column);
                        if (!FilterEval.eq(column(was, md.getColumnType(i)), now)) {
                            row.set(field(row, table, column), was instanceof Boolean ? (Object) "1".equals(String.valueOf(now))
                                : was instanceof Long && now instanceof Number ? (Object) ((Number) now).longValue() : now);
                        }
                    }
                    if (added) {
                        MemoryStore.save(entity, row);
                    }
                }
            }
            MemoryStore.table(entity).removeIf(r -> column(r.getPkValue(), Types.BIGINT) != null
                && ids.stream().noneMatch(id -> FilterEval.eq(id, r.getPkValue())));
        }
    }

    /** Rows of a table no entity keeps, from the data folder (keys are its columns): they replace the table's rows. */
    public static int load(Connection c, String table, JSONArray rows) throws SQLException {
        try (Statement st = c.createStatement()) {
            st.execute("DELETE FROM " + table);
        }
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            Map<String, Object> values = new LinkedHashMap<>();
            row.forEach((k, v) -> values.put(k, v instanceof Map || v instanceof Collection ? String.valueOf(v) : v));
            insert(c, table, values);
        }
        return rows.size();
    }

    private static Set<String> names(String sql) {
        Set<String> names = new LinkedHashSet<>();
        Matcher m = NAME.matcher(sql);
        while (m.find()) {
            names.add(m.group().toLowerCase());
        }
        return names;
    }

    /** Column name -> SQL type of the table. */
    private static Map<String, Integer> columns(Connection c, String table) throws SQLException {
        Map<String, Integer> columns = new LinkedHashMap<>();
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0")) {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                columns.put(md.getColumnName(i).toLowerCase(), md.getColumnType(i));
            }
        }
        return columns;
    }

    /** Empties the table and gives the entity's stored rows that have an id, each id once. */
    private static List<DynamicObject> emptied(Connection c, String table, String entity) throws SQLException {
        try (Statement st = c.createStatement()) {
            st.execute("DELETE FROM " + table);
        }
        Set<String> ids = new java.util.HashSet<>();
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : new ArrayList<>(MemoryStore.table(entity))) {
            if (row.getPkValue() != null && ids.add(row.getPkValue().toString())) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static void fillMain(Connection c, String table, String entity) throws SQLException {
        Map<String, Integer> columns = columns(c, table);
        for (DynamicObject row : emptied(c, table, entity)) {
            Map<String, Object> values = new LinkedHashMap<>();
            columns.forEach((column, type) -> {
                Object v = column(value(row, table, column), type);
                if (v != null) {
                    values.put(column, v);
                }
            });
            if (values.containsKey("fid")) {
                insert(c, table, values);
            }
        }
    }

    /** One row a language of each stored row's multi-language texts: fpkid (&lt;id&gt;_&lt;language&gt;), fid, flocaleid and the texts in that language. */
    private static void fillLocales(Connection c, String table, String main, String entity) throws SQLException {
        Map<String, Integer> columns = columns(c, table);
        for (DynamicObject row : emptied(c, table, entity)) {
            Map<String, Map<String, Object>> byLang = new LinkedHashMap<>();
            for (String column : columns.keySet()) {
                if (!"fpkid".equals(column) && !"fid".equals(column) && !"flocaleid".equals(column)) {
                    Object v = value(row, main, column);
                    Map<?, ?> texts = v instanceof Map ? (Map<?, ?>) v : Map.of();
                    texts.forEach((lang, text) -> byLang.computeIfAbsent(String.valueOf(lang), k -> new LinkedHashMap<>()).put(column, text));
                }
            }
            for (Map.Entry<String, Map<String, Object>> e : byLang.entrySet()) {
                Map<String, Object> values = new LinkedHashMap<>();
                values.put("fpkid", row.getPkValue() + "_" + e.getKey());
                values.put("fid", row.getPkValue());
                values.put("flocaleid", e.getKey());
                values.putAll(e.getValue());
                insert(c, table, values);
            }
        }
    }

    private static void insert(Connection c, String table, Map<String, Object> values) throws SQLException {
        String sql = "INSERT INTO " + table + " (" + String.join(", ", values.keySet()) + ") VALUES ("
            + String.join(", ", java.util.Collections.nCopies(values.size(), "?")) + ")";
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            int i = 1;
            for (Object v : values.values()) {
                ps.setObject(i++, v);
            }
            ps.execute();
        }
    }

    /** The field a column names: the table's own mapping, else f&lt;field&gt; (a column &lt;x&gt;id also reads a referenced field &lt;x&gt;). */
    private static String field(DynamicObject row, String table, String column) {
        String field = TABLES.getProperty(table + "." + column);
        if (field != null) {
            return field;
        }
        field = column.startsWith("f") ? column.substring(1) : column;
        if (row.get(field) == null && field.endsWith("id") && field.length() > 2 && row.get(field.substring(0, field.length() - 2)) != null) {
            return field.substring(0, field.length() - 2);
        }
        for (String key : row.values().keySet()) {
            if (key.equalsIgnoreCase(field)) {
                return key;
            }
        }
        return field;
    }

    private static Object value(DynamicObject row, String table, String column) {
        return row.get(field(row, table, column));
    }

    /** A stored value as the column keeps it: a referenced row its id, a boolean "1"/"0", a date a timestamp, a text its current language. */
    private static Object column(Object v, int type) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            v = (Boolean) v ? "1" : "0";
        }
        if (v instanceof java.util.Date) {
            return new java.sql.Timestamp(((java.util.Date) v).getTime());
        }
        if (v instanceof LocaleString) {
            v = ((LocaleString) v).getLocaleValue();
        }
        if (v instanceof Collection) {
            return null;
        }
        if ((type == Types.TIMESTAMP || type == Types.DATE) && v != null && !String.valueOf(v).matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return null;
        }
        boolean number = type == Types.BIGINT || type == Types.INTEGER || type == Types.DECIMAL || type == Types.NUMERIC;
        if (number && v != null && !(v instanceof Number)) {
            String text = v.toString().trim();
            return text.matches("-?\\d+(\\.\\d+)?") ? text : null;
        }
        return v == null || v instanceof Number || number ? v : v.toString();
    }
}
