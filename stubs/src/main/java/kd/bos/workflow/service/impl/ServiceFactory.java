// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.service.impl;

public class ServiceFactory {
    public static <R>R getService(Class<kd.bos.workflow.service.WorkflowService> p0) {
        return null;
    }
}
