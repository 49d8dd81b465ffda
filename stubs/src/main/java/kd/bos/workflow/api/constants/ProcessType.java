// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.api.constants;

public enum ProcessType {
    AuditFlow, BizFlow;
}
