// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.logging;

public class Log {
    private final String name;
    public Log() {
        this("log");
    }
    public Log(String p0) {
        this.name = p0;
    }
    private void log(String level, String msg, Object[] args) {
        if (Boolean.getBoolean("wf.log.verbose")) {
            System.err.println(level + " " + name + " " + msg + (args.length == 0 ? "" : " " + java.util.Arrays.toString(args)));
        }
    }
    public boolean isDebugEnabled() {
        return false;
    }
    public boolean isInfoEnabled() {
        return false;
    }
    public void debug(Object p0) {
        log("DEBUG", String.valueOf(p0), new Object[0]);
    }
    public void debug(String p0, Object... p1) {
        log("DEBUG", p0, p1);
    }
    public void info(Object p0) {
        log("INFO", String.valueOf(p0), new Object[0]);
    }
    public void info(String p0, Object... p1) {
        log("INFO", p0, p1);
    }
    public void warn(Object p0) {
        log("WARN", String.valueOf(p0), new Object[0]);
    }
    public void warn(String p0, Object... p1) {
        log("WARN", p0, p1);
    }
    public void error(Object p0) {
        log("ERROR", String.valueOf(p0), new Object[0]);
    }
    public void error(String p0, Object... p1) {
        log("ERROR", p0, p1);
    }
    public void trace(Object p0) {
        log("TRACE", String.valueOf(p0), new Object[0]);
    }
    public void trace(String p0, Object... p1) {
        log("TRACE", p0, p1);
    }
}
