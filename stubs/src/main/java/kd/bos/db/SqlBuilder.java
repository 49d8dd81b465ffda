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
    public SqlBuilder appendIn(String p0, Object[] p1) {
        sql.append(p0).append(" in (");
        for (int i = 0; i < p1.length; i++) {
            sql.append(i == 0 ? "?" : ",?");
            params.add(p1[i]);
        }
        sql.append(')');
        return this;
    }
}
