// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.precomputor;

public class IPreComputorRecordItem {
    public <R>R getAssignee() {
        return null;
    }
    public <R>R getAssigneeName() {
        return null;
    }
    public <R>R getNodeId() {
        return null;
    }
    public kd.bos.dataentity.entity.ILocaleString getNodeName() {
        return null;
    }
    public <R>R getNodeType() {
        return null;
    }
    public String getStatus() {
        return null;
    }
    public <R>R setAssignee(java.util.List<Long> p0) {
        return null;
    }
    public <R>R setAssigneeName(Object p0) {
        return null;
    }
    public <R>R setAuditNumber(String p0) {
        return null;
    }
    public <R>R setBizIdentifyKey(String p0) {
        return null;
    }
    public <R>R setIsNormal(Boolean p0) {
        return null;
    }
    public <R>R setNextNodeId(java.util.List<String> p0) {
        return null;
    }
    public <R>R setNodeId(String p0) {
        return null;
    }
    public <R>R setNodeName(Object p0) {
        return null;
    }
    public <R>R setNodeType(String p0) {
        return null;
    }
    public <R>R setStatus(String p0) {
        return null;
    }
}
