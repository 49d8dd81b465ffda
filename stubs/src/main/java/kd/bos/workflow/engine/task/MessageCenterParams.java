// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task;

public class MessageCenterParams {
    public <R>R setLimit(int p0) {
        return null;
    }
    public <R>R setListFields(java.util.List<String> p0) {
        return null;
    }
    public <R>R setStart(int p0) {
        return null;
    }
    public MessageCenterParams setqFilters(java.util.List<kd.bos.orm.query.QFilter> p0) {
        return this;
    }
    public <R>R setUserId(Object p0) {
        return null;
    }
    public MessageCenterParams setEndType(String p0) {
        return this;
    }
    public MessageCenterParams setBillType(String p0) {
        return this;
    }
}
