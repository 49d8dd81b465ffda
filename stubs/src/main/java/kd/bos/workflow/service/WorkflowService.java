// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.service;

public class WorkflowService {
    /** Completes the to-do task p0 with the variables' decision (auditType, auditNumber, auditMessage), as updateBillAndComplete does. */
    public <R>R completeTaskForNewPage(Long p0, Long p1, String p2, String p3, java.util.Map<String,Object> p4) {
        return getTaskService().updateBillAndComplete(p0, null, p4);
    }
    public kd.bos.workflow.engine.HistoryService getHistoryService() {
        return historyService;
    }
    public kd.bos.workflow.engine.ManagementService getManagementService() {
        return managementService;
    }
    public kd.bos.workflow.engine.RepositoryService getRepositoryService() {
        return repositoryService;
    }
    public kd.bos.workflow.engine.RuntimeService getRuntimeService() {
        return runtimeService;
    }
    public kd.bos.workflow.engine.TaskService getTaskService() {
        return taskService;
    }
    private kd.bos.workflow.engine.TaskService taskService = new kd.bos.workflow.engine.TaskService();
    private kd.bos.workflow.engine.RuntimeService runtimeService = new kd.bos.workflow.engine.RuntimeService();
    private kd.bos.workflow.engine.RepositoryService repositoryService = new kd.bos.workflow.engine.RepositoryService();
    private kd.bos.workflow.engine.ManagementService managementService = new kd.bos.workflow.engine.ManagementService();
    private kd.bos.workflow.engine.HistoryService historyService = new kd.bos.workflow.engine.HistoryService();
}
