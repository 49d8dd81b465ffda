// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.log.entity;

import java.util.Date;

/** One participant or addressing parse log; values set are stored and given back. */
public class RuntimeParseLogEntity {
    private Long id;
    private String name;
    private String activityId;
    private String activityName;
    private String logMsgDetail;
    private Date parseTime;
    private Long processInstanceId;
    private Long processDefinitionId;
    private String businessKey;
    private String sceneType;
    private boolean subprocess;
    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getActivityId() { return activityId; }
    public void setActivityId(String activityId) { this.activityId = activityId; }
    public String getActivityName() { return activityName; }
    public void setActivityName(String activityName) { this.activityName = activityName; }
    public String getLogMsgDetail() { return logMsgDetail; }
    public void setLogMsgDetail(String logMsgDetail) { this.logMsgDetail = logMsgDetail; }
    public Date getParseTime() { return parseTime; }
    public void setParseTime(Date parseTime) { this.parseTime = parseTime; }
    public Long getProcessInstanceId() { return processInstanceId; }
    public void setProcessInstanceId(Long processInstanceId) { this.processInstanceId = processInstanceId; }
    public Long getProcessDefinitionId() { return processDefinitionId; }
    public void setProcessDefinitionId(Long processDefinitionId) { this.processDefinitionId = processDefinitionId; }
    public String getBusinessKey() { return businessKey; }
    public void setBusinessKey(String businessKey) { this.businessKey = businessKey; }
    public String getSceneType() { return sceneType; }
    public void setSceneType(String sceneType) { this.sceneType = sceneType; }
    public boolean isSubprocess() { return subprocess; }
    public void setSubprocess(boolean subprocess) { this.subprocess = subprocess; }
}
