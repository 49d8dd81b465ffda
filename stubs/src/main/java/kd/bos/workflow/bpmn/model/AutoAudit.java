// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class AutoAudit {
    private boolean autoAuditWhenMatch;
    private String autoOpinionWhenMatch;
    private String processHandler;
    public <R>R setAutoAuditWhenMatch(boolean p0) {
        this.autoAuditWhenMatch = p0;
        return null;
    }
    public <R>R setAutoOpinionWhenMatch(String p0) {
        this.autoOpinionWhenMatch = p0;
        return null;
    }
    public <R>R setProcessHandler(String p0) {
        this.processHandler = p0;
        return null;
    }
    public boolean isAutoAuditWhenMatch() {
        return autoAuditWhenMatch;
    }
    public String getAutoOpinionWhenMatch() {
        return autoOpinionWhenMatch;
    }
    public String getProcessHandler() {
        return processHandler;
    }
}
