// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

import java.util.Date;

/** A node template row of wf_nodetemplate; values set are stored and given back. */
public class NodeTemplateEntity {
    private Long id;
    private String number;
    private String name;
    private Long groupId;
    private Object group;
    private String stencilType;
    private String bizIdentification;
    private String developmentType;
    private String entityId;
    private String processType;
    private String properties;
    private Date modifyTime;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Long getGroupId() { return groupId; }
    public void setGroupId(Long groupId) { this.groupId = groupId; }
    public <R> R getGroup() { @SuppressWarnings("unchecked") R r = (R) group; return r; }
    public void setGroup(Object group) { this.group = group; }
    public String getStencilType() { return stencilType; }
    public void setStencilType(String stencilType) { this.stencilType = stencilType; }
    public String getBizIdentification() { return bizIdentification; }
    public void setBizIdentification(String bizIdentification) { this.bizIdentification = bizIdentification; }
    public String getDevelopmentType() { return developmentType; }
    public void setDevelopmentType(String developmentType) { this.developmentType = developmentType; }
    public String getEntityId() { return entityId; }
    public void setEntityId(String entityId) { this.entityId = entityId; }
    public String getProcessType() { return processType; }
    public void setProcessType(String processType) { this.processType = processType; }
    /** The template's property JSON. */
    public String getProperties() { return properties; }
    public void setProperties(String properties) { this.properties = properties; }
    public Date getModifyTime() { return modifyTime; }
    public void setModifyTime(Date modifyTime) { this.modifyTime = modifyTime; }
}
