// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

@SuppressWarnings("unchecked")
public class MessageSendModel {
    private String content;
    private String desensContent;
    private String id;
    private String messagetype;
    private boolean msgurl;
    private boolean notify;
    private String notifysubject;
    private String notifytype;
    private java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl> receiver;
    private kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntityImpl rule;
    private String sendevt;
    private String smstplNumber;
    private String smstplVariable;
    private String templateid;
    public <R>R getId() {
        return (R) id;
    }
    public <R>R getReceiver() {
        return (R) receiver;
    }
    public <R>R getSmstplNumber() {
        return (R) smstplNumber;
    }
    public <R>R getTemplateid() {
        return (R) templateid;
    }
    public <R>R setContent(String p0) {
        this.content = p0;
        return null;
    }
    public <R>R setDesensContent(String p0) {
        this.desensContent = p0;
        return null;
    }
    public <R>R setId(String p0) {
        this.id = p0;
        return null;
    }
    public <R>R setMessagetype(String p0) {
        this.messagetype = p0;
        return null;
    }
    public <R>R setMsgurl(boolean p0) {
        this.msgurl = p0;
        return null;
    }
    public <R>R setNotify(boolean p0) {
        this.notify = p0;
        return null;
    }
    public <R>R setNotifysubject(String p0) {
        this.notifysubject = p0;
        return null;
    }
    public <R>R setNotifytype(String p0) {
        this.notifytype = p0;
        return null;
    }
    public <R>R setReceiver(java.util.List<kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl> p0) {
        this.receiver = p0;
        return null;
    }
    public <R>R setRule(kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntityImpl p0) {
        this.rule = p0;
        return null;
    }
    public <R>R setSendevt(String p0) {
        this.sendevt = p0;
        return null;
    }
    public <R>R setSmstplNumber(String p0) {
        this.smstplNumber = p0;
        return null;
    }
    public <R>R setSmstplVariable(String p0) {
        this.smstplVariable = p0;
        return null;
    }
    public <R>R setTemplateid(String p0) {
        this.templateid = p0;
        return null;
    }
    public String getContent() {
        return content;
    }
    public String getDesensContent() {
        return desensContent;
    }
    public String getMessagetype() {
        return messagetype;
    }
    public boolean isMsgurl() {
        return msgurl;
    }
    public boolean isNotify() {
        return notify;
    }
    public String getNotifysubject() {
        return notifysubject;
    }
    public String getNotifytype() {
        return notifytype;
    }
    public kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntityImpl getRule() {
        return rule;
    }
    public String getSendevt() {
        return sendevt;
    }
    public String getSmstplVariable() {
        return smstplVariable;
    }
}
