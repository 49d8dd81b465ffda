// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.db;

public class ResultSetHandler<T> {
    public java.util.List<String> handle(java.sql.ResultSet rs) throws Exception {
        return null;
    }
}
