// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine;

public class WfDBUtils {
    public static <R>R executeBatch(String p0, java.util.List<Object[]> p1, int p2) {
        return null;
    }
    public static <R>R executeBatchDeleteByIn(String p0, java.util.List<Object> p1, int p2, boolean p3) {
        return null;
    }
}
