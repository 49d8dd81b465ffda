// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.precomputor;

@SuppressWarnings("unchecked")
public class IPreComputorRecordItem {
    private java.util.List<Long> assignee;
    private Object assigneeName;
    private String auditNumber;
    private String bizIdentifyKey;
    private Boolean isNormal;
    private java.util.List<String> nextNodeId;
    private String nodeId;
    private Object nodeName;
    private String nodeType;
    private String status;
    public <R>R getAssignee() {
        return (R) assignee;
    }
    public <R>R getAssigneeName() {
        return (R) assigneeName;
    }
    public <R>R getNodeId() {
        return (R) nodeId;
    }
    public kd.bos.dataentity.entity.ILocaleString getNodeName() {
        return nodeName instanceof kd.bos.dataentity.entity.ILocaleString ? (kd.bos.dataentity.entity.ILocaleString) nodeName
            : nodeName == null ? null : new kd.bos.dataentity.entity.LocaleString(String.valueOf(nodeName));
    }
    public <R>R getNodeType() {
        return (R) nodeType;
    }
    public String getStatus() {
        return status;
    }
    public <R>R setAssignee(java.util.List<Long> p0) {
        this.assignee = p0;
        return null;
    }
    public <R>R setAssigneeName(Object p0) {
        this.assigneeName = p0;
        return null;
    }
    public <R>R setAuditNumber(String p0) {
        this.auditNumber = p0;
        return null;
    }
    public <R>R setBizIdentifyKey(String p0) {
        this.bizIdentifyKey = p0;
        return null;
    }
    public <R>R setIsNormal(Boolean p0) {
        this.isNormal = p0;
        return null;
    }
    public <R>R setNextNodeId(java.util.List<String> p0) {
        this.nextNodeId = p0;
        return null;
    }
    public <R>R setNodeId(String p0) {
        this.nodeId = p0;
        return null;
    }
    public <R>R setNodeName(Object p0) {
        this.nodeName = p0;
        return null;
    }
    public <R>R setNodeType(String p0) {
        this.nodeType = p0;
        return null;
    }
    public <R>R setStatus(String p0) {
        this.status = p0;
        return null;
    }
    public String getAuditNumber() {
        return auditNumber;
    }
    public String getBizIdentifyKey() {
        return bizIdentifyKey;
    }
    public Boolean getIsNormal() {
        return isNormal;
    }
    public java.util.List<String> getNextNodeId() {
        return nextNodeId;
    }
}
