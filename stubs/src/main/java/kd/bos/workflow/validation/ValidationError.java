// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.validation;

public class ValidationError {
    public <R>R getActivityId() {
        return null;
    }
    public String getEntityNumber() {
        return null;
    }
    public <R>R getInfo() {
        return null;
    }
    public <R>R getInfoType() {
        return null;
    }
    public <R>R getObjName() {
        return null;
    }
    public <R>R getObjType() {
        return null;
    }
    public <R>R getSecondTitle() {
        return null;
    }
    public <R>R getTitle() {
        return null;
    }
    public boolean isBizFlowEntityValidError() {
        return false;
    }
    public <R>R setDefaultDescription(String p0) {
        return null;
    }
    public <R>R setInfo(String p0) {
        return null;
    }
    public <R>R setObjName(String p0) {
        return null;
    }
    public <R>R setSecondTitle(String p0) {
        return null;
    }
    public <R>R setTitle(String p0) {
        return null;
    }
}
