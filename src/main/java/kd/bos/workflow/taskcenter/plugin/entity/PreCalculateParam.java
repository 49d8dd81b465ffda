/*
 * Plain mutable holder for pre-calculating the next node's participants. Unlike the parameter
 * classes beside it, it does not implement Serializable, so it cannot go through Java
 * serialization.
 */
package kd.bos.workflow.taskcenter.plugin.entity;

import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.engine.task.TaskInfo;

/**
 * 预计算下一节点参与人的参数
 */
public class PreCalculateParam {

    /**
     * 决策类型
     */
    private String auditType;

    /**
     * 决策编码
     */
    private String auditNumber;

    /**
     * 当前审批节点
     */
    private AuditTask auditTask;

    /**
     * 业务主键
     */
    private String businessKey;

    /**
     * Stored separately from taskInfo, and nothing here keeps the two consistent, so a caller that
     * sets both must pass matching values.
     */
    private Long taskid;

    /**
     * May stay null when only taskid is set; each reader decides which of the two it uses.
     */
    private TaskInfo taskInfo;

    public String getAuditType() {
        return auditType;
    }

    public void setAuditType(String auditType) {
        this.auditType = auditType;
    }

    public String getAuditNumber() {
        return auditNumber;
    }

    public void setAuditNumber(String auditNumber) {
        this.auditNumber = auditNumber;
    }

    public AuditTask getAuditTask() {
        return auditTask;
    }

    public void setAuditTask(AuditTask auditTask) {
        this.auditTask = auditTask;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public Long getTaskid() {
        return taskid;
    }

    public void setTaskid(Long taskid) {
        this.taskid = taskid;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }
}
