// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.monitor.plugin.vo;

/** The result a batch abandon job feeds back: the instances that failed and how many were asked for. */
public class ErrorAbandonVo {
    private java.util.List<kd.bos.workflow.engine.pojo.ErrorAbandonProcess> errorAbandonProcesses;
    private Integer total;
    public java.util.List<kd.bos.workflow.engine.pojo.ErrorAbandonProcess> getErrorAbandonProcesses() {
        return errorAbandonProcesses;
    }
    public void setErrorAbandonProcesses(java.util.List<kd.bos.workflow.engine.pojo.ErrorAbandonProcess> errorAbandonProcesses) {
        this.errorAbandonProcesses = errorAbandonProcesses;
    }
    public Integer getTotal() {
        return total;
    }
    public void setTotal(Integer total) {
        this.total = total;
    }
}
