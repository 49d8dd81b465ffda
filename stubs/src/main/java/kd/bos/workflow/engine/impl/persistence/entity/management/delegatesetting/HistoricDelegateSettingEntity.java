// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management.delegatesetting;

public class HistoricDelegateSettingEntity {
    public <R>R setAssignorId(Long p0) {
        return null;
    }
    public <R>R setDeleRuleShowText(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setDelegateExpression(String p0) {
        return null;
    }
    public <R>R setDelegateId(Long p0) {
        return null;
    }
    public <R>R setDelegateNodeId(String p0) {
        return null;
    }
    public <R>R setDelegateNodeName(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setDelegateRule(String p0) {
        return null;
    }
    public <R>R setDelegateTodo(Boolean p0) {
        return null;
    }
    public <R>R setEndTime(java.util.Date p0) {
        return null;
    }
    public <R>R setEntraBillId(String p0) {
        return null;
    }
    public <R>R setProcessDefinitionId(Long p0) {
        return null;
    }
    public <R>R setReceiveTodoTask(Boolean p0) {
        return null;
    }
    public <R>R setScope(String p0) {
        return null;
    }
    public <R>R setSendMsgToAssignor(Boolean p0) {
        return null;
    }
    public <R>R setStartTime(java.util.Date p0) {
        return null;
    }
    public <R>R setStatus(String p0) {
        return null;
    }
    public <R>R setTrusteeId(Long p0) {
        return null;
    }
}
