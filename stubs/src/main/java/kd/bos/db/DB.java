// Stand-in for the host platform: raw SQL runs on one in-memory H2 database (schema: h2/schema.sql).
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
        PreparedStatement ps = connection().prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
        }
        return ps;
    }

    public static synchronized boolean execute(kd.bos.db.DBRoute p0, String p1, Object[] p2) {
        try (PreparedStatement ps = prepare(p1, p2)) {
            ps.execute();
            return true;
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
    public static long genLongId(String p0) {
        return 0L;
    }
    public static <T> T query(kd.bos.db.DBRoute p0, String p1, kd.bos.db.ResultSetHandler<T> p2) {
        return query(p0, p1, null, p2);
    }
    public static <T> T query(kd.bos.db.DBRoute p0, kd.bos.db.SqlBuilder p1, kd.bos.db.ResultSetHandler<T> p2) {
        return null;
    }
    public static synchronized <T> T query(kd.bos.db.DBRoute p0, String p1, Object[] p2, kd.bos.db.ResultSetHandler<T> p3) {
        try (PreparedStatement ps = prepare(p1, p2); ResultSet rs = ps.executeQuery()) {
            return p3.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
    public static kd.bos.algo.DataSet queryDataSet(String p0, kd.bos.db.DBRoute p1, String p2) {
        return new kd.bos.algo.DataSet();
    }
    public static kd.bos.algo.DataSet queryDataSet(String p0, kd.bos.db.DBRoute p1, kd.bos.db.SqlBuilder p2) {
        return new kd.bos.algo.DataSet();
    }
    public static kd.bos.algo.DataSet queryDataSet(String p0, kd.bos.db.DBRoute p1, String p2, Object[] p3) {
        return new kd.bos.algo.DataSet();
    }
}
