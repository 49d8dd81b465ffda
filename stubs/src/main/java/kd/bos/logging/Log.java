// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.logging;

public class Log {
    public <R>R debug(String p0) {
        return null;
    }
    public <R>R debug(String p0, Object p1) {
        return null;
    }
    public <R>R debug(String p0, long p1, String p2) {
        return null;
    }
    public <R>R error(Object p0) {
        return null;
    }
    public <R>R error(String p0, Object p1) {
        return null;
    }
    public <R>R error(String p0, Object p1, Object p2) {
        return null;
    }
    public <R>R info(String p0) {
        return null;
    }
    public <R>R info(String p0, Object p1) {
        return null;
    }
    public <R>R info(String p0, Object p1, Object p2) {
        return null;
    }
    public <R>R info(String p0, Object p1, Object p2, Object p3) {
        return null;
    }
    public <R>R info(String p0, String p1, String p2, Object p3, Object p4) {
        return null;
    }
    public <R>R warn(Object p0) {
        return null;
    }
    public <R>R warn(String p0, Object p1) {
        return null;
    }
    public void debug(String p0, Object... p1) {
    }
    public void info(String p0, Object... p1) {
    }
    public void warn(String p0, Object... p1) {
    }
    public void error(String p0, Object... p1) {
    }
}
