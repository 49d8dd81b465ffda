// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.management;

/** A process info row of wf_processinfo; values set are stored and given back. */
public class ProcessInfoEntity {
    private Long procdefId;
    private Long schemeId;
    private String processType;
    public Long getProcdefId() {
        return procdefId;
    }
    public void setProcdefId(Long p0) {
        this.procdefId = p0;
    }
    public String getProcessType() {
        return processType;
    }
    public void setProcessType(String p0) {
        this.processType = p0;
    }
    public Long getSchemeId() {
        return schemeId;
    }
    public void setSchemeId(Long p0) {
        this.schemeId = p0;
    }
}
