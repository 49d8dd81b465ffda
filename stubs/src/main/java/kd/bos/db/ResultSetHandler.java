// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.db;

public interface ResultSetHandler<T> {
    T handle(java.sql.ResultSet rs) throws Exception;
}
