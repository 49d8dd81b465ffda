// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class WfOperationLogUtil {
    public static <R>R getTransferRecordsByTaskId(Long p0, Long p1, java.util.List<String> p2) {
        return null;
    }
}
