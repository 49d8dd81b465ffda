// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

@SuppressWarnings("unchecked")
public class ExpireModel {
    private String expireTime;
    private String expireType;
    private boolean expirebtn;
    private String expressionType;
    private java.util.List<kd.bos.workflow.bpmn.model.TimeControl> timeControls;
    private String timeUnit;
    public <R>R getExpressionType() {
        return (R) expressionType;
    }
    public <R>R getTimeControls() {
        return (R) timeControls;
    }
    public <R>R setExpireTime(String p0) {
        this.expireTime = p0;
        return null;
    }
    public <R>R setExpireType(String p0) {
        this.expireType = p0;
        return null;
    }
    public <R>R setExpirebtn(boolean p0) {
        this.expirebtn = p0;
        return null;
    }
    public <R>R setExpressionType(String p0) {
        this.expressionType = p0;
        return null;
    }
    public <R>R setTimeControls(java.util.List<kd.bos.workflow.bpmn.model.TimeControl> p0) {
        this.timeControls = p0;
        return null;
    }
    public <R>R setTimeUnit(String p0) {
        this.timeUnit = p0;
        return null;
    }
    public String getExpireTime() {
        return expireTime;
    }
    public String getExpireType() {
        return expireType;
    }
    public boolean isExpirebtn() {
        return expirebtn;
    }
    public String getTimeUnit() {
        return timeUnit;
    }
}
