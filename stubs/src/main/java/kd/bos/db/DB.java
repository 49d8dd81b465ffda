// Stand-in for the host platform: raw SQL on one in-memory H2 database (all routes share it). Its tables
// come from stubs/src/main/resources/db/schema.sql, run on first use.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class DB {
    private static final String URL = "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/schema.sql'";
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection(URL, "sa", "");
    }

    private static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
        }
        return ps;
    }

    private static <T> T run(String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection c = connect(); PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }

    /** The rows of a result set, each keyed by column label without regard to case. */
    private static List<Row> rows(ResultSet rs) throws SQLException {
        List<Row> rows = new ArrayList<>();
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
            Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 1; i <= md.getColumnCount(); i++) {
                values.put(md.getColumnLabel(i), rs.getObject(i));
            }
            rows.add(new Row(values));
        }
        return rows;
    }

    public static boolean execute(kd.bos.db.DBRoute p0, String p1, Object[] p2) {
        try (Connection c = connect(); PreparedStatement ps = prepare(c, p1, p2)) {
            ps.execute();
            return true;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + ": " + p1, e);
        }
    }
    public static long genLongId(String p0) {
        return IDS.incrementAndGet();
    }
    public static <T> T query(kd.bos.db.DBRoute p0, String p1, kd.bos.db.ResultSetHandler<T> p2) {
        return run(p1, null, p2);
    }
    public static <T> T query(kd.bos.db.DBRoute p0, kd.bos.db.SqlBuilder p1, kd.bos.db.ResultSetHandler<T> p2) {
        return run(p1.toString(), p1.getParams().toArray(), p2);
    }
    public static <T> T query(kd.bos.db.DBRoute p0, String p1, Object[] p2, kd.bos.db.ResultSetHandler<T> p3) {
        return run(p1, p2, p3);
    }
    public static kd.bos.algo.DataSet queryDataSet(String p0, kd.bos.db.DBRoute p1, String p2) {
        return new DataSet(run(p2, null, DB::rows));
    }
    public static kd.bos.algo.DataSet queryDataSet(String p0, kd.bos.db.DBRoute p1, kd.bos.db.SqlBuilder p2) {
        return new DataSet(run(p2.toString(), p2.getParams().toArray(), DB::rows));
    }
    public static kd.bos.algo.DataSet queryDataSet(String p0, kd.bos.db.DBRoute p1, String p2, Object[] p3) {
        return new DataSet(run(p2, p3, DB::rows));
    }
}
