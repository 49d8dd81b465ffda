// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.service;

public class WorkflowService {
    public <R>R completeTaskForNewPage(Long p0, Long p1, String p2, String p3, java.util.Map<String,Object> p4) {
        return null;
    }
    public kd.bos.workflow.engine.HistoryService getHistoryService() {
        return null;
    }
    public kd.bos.workflow.engine.ManagementService getManagementService() {
        return null;
    }
    public kd.bos.workflow.engine.RepositoryService getRepositoryService() {
        return repositoryService;
    }
    public kd.bos.workflow.engine.RuntimeService getRuntimeService() {
        return null;
    }
    public <R>R getTaskService() {
        return null;
    }
    private final kd.bos.workflow.engine.RepositoryService repositoryService = new kd.bos.workflow.engine.RepositoryService();
}
