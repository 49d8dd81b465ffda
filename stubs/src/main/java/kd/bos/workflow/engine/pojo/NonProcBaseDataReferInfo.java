// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.pojo;

public class NonProcBaseDataReferInfo {
    public <R>R getErrorType() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
    public <R>R getProcNumber() {
        return null;
    }
    public <R>R getReferedBaseDataNumber() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setNumber(String p0) {
        return null;
    }
    public <R>R setProcNumber(String p0) {
        return null;
    }
    public <R>R setType(String p0) {
        return null;
    }
}
