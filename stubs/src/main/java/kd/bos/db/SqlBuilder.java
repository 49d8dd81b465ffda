// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.db;

public class SqlBuilder {
    public <R>R append(String p0) {
        return null;
    }
    public <R>R append(String p0, Object p1) {
        return null;
    }
    public <R>R appendIn(String p0, Long[] p1) {
        return null;
    }
}
