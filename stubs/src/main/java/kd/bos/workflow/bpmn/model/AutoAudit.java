// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class AutoAudit {
    public <R>R setAutoAuditWhenMatch(boolean p0) {
        return null;
    }
    public <R>R setAutoOpinionWhenMatch(String p0) {
        return null;
    }
    public <R>R setProcessHandler(String p0) {
        return null;
    }
}
