// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.logging;

public class LogFactory {
    public static kd.bos.logging.Log getLog(Object p0) {
        String name = p0 instanceof Class ? ((Class<?>) p0).getName() : String.valueOf(p0);
        return new Log(org.slf4j.LoggerFactory.getLogger(name));
    }
}
