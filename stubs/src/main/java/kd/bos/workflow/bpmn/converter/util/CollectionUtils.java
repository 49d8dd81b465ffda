// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.converter.util;

public class CollectionUtils {
    public static boolean isNotEmpty(java.util.Collection<?> p0) {
        return p0 != null && !p0.isEmpty();
    }
}
