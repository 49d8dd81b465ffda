// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.service;

public class ServiceFactory {
    public static <R>R getService(Class<kd.bos.workflow.api.IWorkflowService> p0) {
        return null;
    }
}
