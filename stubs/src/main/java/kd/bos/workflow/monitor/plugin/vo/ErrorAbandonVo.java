// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.monitor.plugin.vo;

public class ErrorAbandonVo {
    public <R>R getErrorAbandonProcesses() {
        return null;
    }
}
