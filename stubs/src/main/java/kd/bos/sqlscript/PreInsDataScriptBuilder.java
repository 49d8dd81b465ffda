// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.sqlscript;

public class PreInsDataScriptBuilder {
    /**
     * The preset-data script of the table's rows that match the where fragment (on the H2 database): "sql" an INSERT
     * a row, "xml" the long texts (CLOB columns) by "table_firstColumnValue_column", each in a StringWriter.
     */
    @SuppressWarnings("unchecked")
    public <R>R genInsertSQLScript(Object p0, String p1, String p2, String p3, String p4, String p5) {
        String sql = "SELECT " + p2 + " FROM " + p1 + (p3 == null || p3.isEmpty() ? "" : " WHERE " + p3)
            + (p4 == null || p4.isEmpty() ? "" : " ORDER BY " + p4);
        java.util.Map<String, Object> script = new java.util.HashMap<>();
        StringBuilder inserts = new StringBuilder();
        java.util.HashMap<String, Object> xml = new java.util.HashMap<>();
        kd.bos.db.DB.query((kd.bos.db.DBRoute) p0, sql, new Object[0], rs -> {
            java.sql.ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                StringBuilder values = new StringBuilder();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String value = rs.getString(i);
                    values.append(i > 1 ? ", " : "").append(value == null ? "null" : "'" + value.replace("'", "''") + "'");
                    if (md.getColumnType(i) == java.sql.Types.CLOB && value != null) {
                        java.io.StringWriter text = new java.io.StringWriter();
                        text.write(value);
                        xml.put(p1 + "_" + rs.getString(1) + "_" + md.getColumnName(i), text);
                    }
                }
                inserts.append("INSERT INTO ").append(p1).append(" (").append(p2).append(") VALUES (").append(values).append(");\n");
            }
            return null;
        });
        script.put("sql", inserts.toString());
        script.put("xml", xml);
        return (R) script;
    }
}
