// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.logging;

public class Log {
    public <R>R debug(String p0) {
        logger.debug(p0);
        return null;
    }
    public <R>R debug(String p0, Object p1) {
        logger.debug(String.valueOf(p0), new Object[] {p1});
        return null;
    }
    public <R>R debug(String p0, long p1, String p2) {
        logger.debug(String.valueOf(p0), new Object[] {p1, p2});
        return null;
    }
    public void error(Object p0) {
        log("ERROR", String.valueOf(p0), new Object[0]);
        if (p0 instanceof Throwable && Boolean.getBoolean("launcher.trace")) {
            // A caught and logged failure shows its trace when the launcher traces.
            ((Throwable) p0).printStackTrace();
        }
    }
    public <R>R error(String p0, Object p1) {
        logger.error(String.valueOf(p0), new Object[] {p1});
        return null;
    }
    public <R>R error(String p0, Object p1, Object p2) {
        logger.error(String.valueOf(p0), new Object[] {p1, p2});
        return null;
    }
    public <R>R info(String p0) {
        logger.info(p0);
        return null;
    }
    public <R>R info(String p0, Object p1) {
        logger.info(String.valueOf(p0), new Object[] {p1});
        return null;
    }
    public <R>R info(String p0, Object p1, Object p2) {
        logger.info(String.valueOf(p0), new Object[] {p1, p2});
        return null;
    }
    public <R>R info(String p0, Object p1, Object p2, Object p3) {
        logger.info(String.valueOf(p0), new Object[] {p1, p2, p3});
        return null;
    }
    public <R>R info(String p0, String p1, String p2, Object p3, Object p4) {
        logger.info(String.valueOf(p0), new Object[] {p1, p2, p3, p4});
        return null;
    }
    public void warn(Object p0) {
        log("WARN", String.valueOf(p0), new Object[0]);
    }
    public <R>R warn(String p0, Object p1) {
        logger.warn(String.valueOf(p0), new Object[] {p1});
        return null;
    }

    // Stand-in state: everything goes to slf4j.
    private final org.slf4j.Logger logger;

    public Log() {
        this(org.slf4j.LoggerFactory.getLogger(Log.class));
    }

    public Log(org.slf4j.Logger logger) {
        this.logger = logger;
    }

    public <R>R warn(String p0, Object p1, Object p2) {
        logger.warn(p0, p1, p2);
        return null;
    }
    public void debug(String p0, Object... p1) {
        log("DEBUG", p0, p1);
    }
    public void info(String p0, Object... p1) {
        log("INFO", p0, p1);
    }
    public void warn(String p0, Object... p1) {
        log("WARN", p0, p1);
    }
    public void error(String p0, Object... p1) {
        log("ERROR", p0, p1);
    }
    public Log(String p0) {
        this(org.slf4j.LoggerFactory.getLogger(p0));
    }
    /**
     * Messages routed through here never reach the slf4j logger in this stub; they print to
     * standard error only when the wf.log.verbose system property is true, so calls with an Object
     * or varargs are silent by default, unlike a real logger, which records them.
     */
    private void log(String level, String msg, Object[] args) {
        if (Boolean.getBoolean("wf.log.verbose")) {
            System.err.println(level + " " + logger.getName() + " " + msg + (args.length == 0 ? "" : " " + java.util.Arrays.toString(args)));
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
    public void info(Object p0) {
        log("INFO", String.valueOf(p0), new Object[0]);
    }
    public void trace(Object p0) {
        log("TRACE", String.valueOf(p0), new Object[0]);
    }
    public void trace(String p0, Object... p1) {
        log("TRACE", p0, p1);
    }
}
