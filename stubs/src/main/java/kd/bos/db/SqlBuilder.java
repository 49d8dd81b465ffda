// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.db;

public class SqlBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final java.util.List<Object> params = new java.util.ArrayList<>();
    public SqlBuilder append(String p0, Object... p1) {
        sql.append(p0);
        if (p1 != null) {
            params.addAll(java.util.Arrays.asList(p1));
        }
        return this;
    }
    public java.util.List<Object> getParams() {
        return params;
    }
    @Override
    public String toString() {
        return sql.toString();
    }
    public <R>R appendIn(String p0, Long[] p1) {
        return null;
    }
}
