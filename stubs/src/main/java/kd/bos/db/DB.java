// Stand-in for the host platform: raw SQL runs on one in-memory H2 database (schema: h2/schema.sql) whose entity
// tables hold the rows of the in-memory store (kd.bos.stub.store.SqlTables).
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DB {
    private static final java.util.concurrent.atomic.AtomicLong IDS = new java.util.concurrent.atomic.AtomicLong(System.currentTimeMillis() * 1000);
    private static Connection connection;

    /** The shared connection; the schema resource is run when it opens. */
    public static synchronized Connection connection() {
        try {
            if (connection == null || connection.isClosed()) {
                connection = DriverManager.getConnection("jdbc:h2:mem:standin;DB_CLOSE_DELAY=-1");
                try (InputStream in = DB.class.getClassLoader().getResourceAsStream("h2/schema.sql");
                     Statement st = connection.createStatement()) {
                    if (in != null) {
                        for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                            String text = sql.replaceAll("(?m)^\\s*--.*$", "").trim();
                            if (!text.isEmpty()) {
                                st.execute(text);
                            }
                        }
                    }
                }
            }
            return connection;
        } catch (SQLException | IOException e) {
            throw new IllegalStateException("stand-in database unavailable", e);
        }
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        // One database with the ORM: the entity tables the SQL names hold the stored rows.
        kd.bos.stub.store.SqlTables.fill(connection(), sql);
        PreparedStatement ps = connection().prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
        }
        return ps;
    }

    /**
     * The route p0 is not used in this stub, so every route reaches the one H2 database; the
     * platform runs the SQL on the database that the route names.
     */
    public static synchronized boolean execute(kd.bos.db.DBRoute p0, String p1, Object[] p2) {
        try (PreparedStatement ps = prepare(p1, p2)) {
            ps.execute();
            kd.bos.stub.store.SqlTables.writeBack(connection(), p1);
            return true;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
    public static long genLongId(String p0) {
        return IDS.incrementAndGet();
    }
    public static <T> T query(kd.bos.db.DBRoute p0, String p1, kd.bos.db.ResultSetHandler<T> p2) {
        return query(p0, p1, null, p2);
    }
    public static <T> T query(kd.bos.db.DBRoute p0, kd.bos.db.SqlBuilder p1, kd.bos.db.ResultSetHandler<T> p2) {
        return query(p0, p1.toString(), p1.getParams().toArray(), p2);
    }
    public static synchronized <T> T query(kd.bos.db.DBRoute p0, String p1, Object[] p2, kd.bos.db.ResultSetHandler<T> p3) {
        try (PreparedStatement ps = prepare(p1, p2); ResultSet rs = ps.executeQuery()) {
            return p3.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
    /** The rows of a result set, each keyed by column label without regard to case. */
    private static java.util.List<kd.bos.algo.Row> rows(ResultSet rs) throws SQLException {
        java.util.List<kd.bos.algo.Row> rows = new java.util.ArrayList<>();
        java.sql.ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
            java.util.Map<String, Object> values = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 1; i <= md.getColumnCount(); i++) {
                values.put(md.getColumnLabel(i), rs.getObject(i));
            }
            rows.add(new kd.bos.algo.Row(values));
        }
        return rows;
    }
    /**
     * The algo key p0 is ignored in this stub.
     */
    public static kd.bos.algo.DataSet queryDataSet(String p0, kd.bos.db.DBRoute p1, String p2) {
        return new kd.bos.algo.DataSet(query(p1, p2, null, DB::rows));
    }
    public static kd.bos.algo.DataSet queryDataSet(String p0, kd.bos.db.DBRoute p1, kd.bos.db.SqlBuilder p2) {
        return new kd.bos.algo.DataSet(query(p1, p2.toString(), p2.getParams().toArray(), DB::rows));
    }
    public static kd.bos.algo.DataSet queryDataSet(String p0, kd.bos.db.DBRoute p1, String p2, Object[] p3) {
        return new kd.bos.algo.DataSet(query(p1, p2, p3, DB::rows));
    }
}
