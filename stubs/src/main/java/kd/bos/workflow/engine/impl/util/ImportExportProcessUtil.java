// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class ImportExportProcessUtil {
    public static boolean checkProcessTypeConsistent(String p0, String p1, boolean p2) {
        return false;
    }
}
