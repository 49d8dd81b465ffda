// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

import java.util.Date;




/** A node template row of wf_nodetemplate; values set are stored and given back. */
public class NodeTemplateEntity {
    public String getBizIdentification() { return bizIdentification; }
    public String getDevelopmentType() { return developmentType; }
    public String getEntityId() { return entityId; }
    /** The template's group: the one set, else the stored wf_nodetemplategroup row of its group id. */
    public <R> R getGroup() {
        Object g = group != null || groupId == null ? group : kd.bos.stub.store.MemoryStore.findById("wf_nodetemplategroup", groupId);
        @SuppressWarnings("unchecked") R r = (R) g;
        return r;
    }
    public Long getGroupId() { return groupId; }

    public Long getId() { return id; }
    public Date getModifyTime() { return modifyTime; }
    public String getName() { return name; }
    public String getNumber() { return number; }
    public String getProcessType() { return processType; }
    /** The template's property JSON. */
    public String getProperties() { return properties; }
    public String getStencilType() { return stencilType; }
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
    public void setId(Long id) { this.id = id; }
    public void setNumber(String number) { this.number = number; }
    public void setName(String name) { this.name = name; }
    public void setGroupId(Long groupId) { this.groupId = groupId; }
    public void setGroup(Object group) { this.group = group; }
    public void setStencilType(String stencilType) { this.stencilType = stencilType; }
    public void setBizIdentification(String bizIdentification) { this.bizIdentification = bizIdentification; }
    public void setDevelopmentType(String developmentType) { this.developmentType = developmentType; }
    public void setEntityId(String entityId) { this.entityId = entityId; }
    public void setProcessType(String processType) { this.processType = processType; }
    public void setProperties(String properties) { this.properties = properties; }
    public void setModifyTime(Date modifyTime) { this.modifyTime = modifyTime; }
}
