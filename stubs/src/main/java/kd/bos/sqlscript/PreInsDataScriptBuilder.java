// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.sqlscript;

public class PreInsDataScriptBuilder {
    public <R>R genInsertSQLScript(Object p0, String p1, String p2, String p3, String p4, String p5) {
        return null;
    }
}
