// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class DynamicSchemeUtil {
    public static <R>R diffProcessNodes(Object p0, String p1) {
        return null;
    }
}
