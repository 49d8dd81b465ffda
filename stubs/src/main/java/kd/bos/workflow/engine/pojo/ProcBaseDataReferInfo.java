// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.pojo;

public class ProcBaseDataReferInfo {
    public <R>R getEntityName() {
        return null;
    }
    public <R>R getErrorInfo() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
    public <R>R getOrgId() {
        return null;
    }
    public <R>R getProcName() {
        return null;
    }
    public <R>R getProcNumber() {
        return null;
    }
    public <R>R getTarId() {
        return null;
    }
    public <R>R getTarNumber() {
        return null;
    }
    public <R>R setProcName(String p0) {
        return null;
    }
    public <R>R setProcNumber(String p0) {
        return null;
    }
}
