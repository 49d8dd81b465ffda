// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class MessageSendModel {
    public <R>R getId() {
        return null;
    }
    public <R>R getReceiver() {
        return null;
    }
    public <R>R getSmstplNumber() {
        return null;
    }
    public <R>R getTemplateid() {
        return null;
    }
    public <R>R setContent(String p0) {
        return null;
    }
    public <R>R setDesensContent(String p0) {
        return null;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setMessagetype(String p0) {
        return null;
    }
    public <R>R setMsgurl(boolean p0) {
        return null;
    }
    public <R>R setNotify(boolean p0) {
        return null;
    }
    public <R>R setNotifysubject(String p0) {
        return null;
    }
    public <R>R setNotifytype(String p0) {
        return null;
    }
    public <R>R setReceiver(java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl> p0) {
        return null;
    }
    public <R>R setRule(kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntityImpl p0) {
        return null;
    }
    public <R>R setSendevt(String p0) {
        return null;
    }
    public <R>R setSmstplNumber(String p0) {
        return null;
    }
    public <R>R setSmstplVariable(String p0) {
        return null;
    }
    public <R>R setTemplateid(String p0) {
        return null;
    }
}
