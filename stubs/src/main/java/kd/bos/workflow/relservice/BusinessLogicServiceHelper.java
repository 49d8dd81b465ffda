// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.relservice;

public class BusinessLogicServiceHelper {
    public static <R>R fillDefaultOperateOptions(kd.bos.dataentity.OperateOption p0) {
        return null;
    }
}
