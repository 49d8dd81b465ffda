// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class ExpireModel {
    public <R>R getExpressionType() {
        return null;
    }
    public <R>R getTimeControls() {
        return null;
    }
    public <R>R setExpireTime(String p0) {
        return null;
    }
    public <R>R setExpireType(String p0) {
        return null;
    }
    public <R>R setExpirebtn(boolean p0) {
        return null;
    }
    public <R>R setExpressionType(String p0) {
        return null;
    }
    public <R>R setTimeControls(java.util.List<kd.bos.workflow.bpmn.model.TimeControl> p0) {
        return null;
    }
    public <R>R setTimeUnit(String p0) {
        return null;
    }
}
