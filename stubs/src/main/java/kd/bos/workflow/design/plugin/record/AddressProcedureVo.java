// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.design.plugin.record;

import java.util.Date;

import kd.bos.workflow.engine.impl.log.entity.RuntimeParseLogEntity;

/** One row of a process-addressing log, as handed between pages (a Jackson bean). */
public class AddressProcedureVo {
    private Long id;
    private String name;
    private Date parseTime;
    private String bussinessKey;
    private String sceneType;
    private Long processDefinitionId;
    private boolean subprocess;

    public static AddressProcedureVo fromEntity(RuntimeParseLogEntity entity) {
        AddressProcedureVo vo = new AddressProcedureVo();
        vo.id = entity.getId();
        vo.name = entity.getName();
        vo.parseTime = entity.getParseTime();
        vo.bussinessKey = entity.getBusinessKey();
        vo.sceneType = entity.getSceneType();
        vo.processDefinitionId = entity.getProcessDefinitionId();
        vo.subprocess = entity.isSubprocess();
        return vo;
    }
    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Date getParseTime() { return parseTime; }
    public void setParseTime(Date parseTime) { this.parseTime = parseTime; }
    public String getBussinessKey() { return bussinessKey; }
    public void setBussinessKey(String bussinessKey) { this.bussinessKey = bussinessKey; }
    public String getSceneType() { return sceneType; }
    public void setSceneType(String sceneType) { this.sceneType = sceneType; }
    public Long getProcessDefinitionId() { return processDefinitionId; }
    public void setProcessDefinitionId(Long processDefinitionId) { this.processDefinitionId = processDefinitionId; }
    public boolean getSubprocess() { return subprocess; }
    public void setSubprocess(boolean subprocess) { this.subprocess = subprocess; }
}
