// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.operation;

public class OperationServiceHelper {
    /**
     * Runs nothing and gives null, while the platform runs the operation and returns its
     * OperationResult.
     */
    public static <R>R executeOperate(String p0, String p1, kd.bos.dataentity.entity.DynamicObject[] p2, kd.bos.dataentity.OperateOption p3) {
        return null;
    }
}
