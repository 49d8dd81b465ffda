// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.task;

/** What the approval page asks the engine for: the task, how it is shown, and extra parameters. */
public class TashHandleParam {
    private Long activityId;
    private boolean billExist;
    private String businessKey;
    private final java.util.Map<String, Object> customParams = new java.util.HashMap<>();
    private Boolean onlyView;
    private Object pcShow;
    private Object taskId;
    private String type;

    public <R>R setActivityId(Long p0) {
        this.activityId = p0;
        return null;
    }
    public <R>R setBillExist(boolean p0) {
        this.billExist = p0;
        return null;
    }
    public <R>R setBusinessKey(String p0) {
        this.businessKey = p0;
        return null;
    }
    public <R>R setCustomParams(String p0, Object p1) {
        customParams.put(p0, p1);
        return null;
    }
    public <R>R setOnlyView(Boolean p0) {
        this.onlyView = p0;
        return null;
    }
    public <R>R setPCShow(Object p0) {
        this.pcShow = p0;
        return null;
    }
    public <R>R setTaskId(Object p0) {
        this.taskId = p0;
        return null;
    }
    public <R>R setType(String p0) {
        this.type = p0;
        return null;
    }
    public Long getActivityId() {
        return activityId;
    }
    public boolean isBillExist() {
        return billExist;
    }
    public String getBusinessKey() {
        return businessKey;
    }
    public java.util.Map<String, Object> getCustomParams() {
        return customParams;
    }
    public Boolean getOnlyView() {
        return onlyView;
    }
    public Object getPCShow() {
        return pcShow;
    }
    public Object getTaskId() {
        return taskId;
    }
    public String getType() {
        return type;
    }
}
