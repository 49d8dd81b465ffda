/*
 * Plain data holder for one candidate next node in the pre-submit event. It holds the node's
 * value, text and type, the assigned person's value, name and avatar, and whether the node is an
 * end event. Every field starts null and is set only through its setter, with no validation.
 */
package kd.bos.workflow.taskcenter.plugin.validate;

/**
 * 提交前自定义事件中的下一节点信息
 */
public class NextUserTaskNode {
    private String nodeValue;
    private String nodeText;
    private String nodeType;
    private String personValue;
    private String personName;
    private String personAvatar;
    /**
     * A boxed Boolean, so it can be null besides true and false; unboxing a null value into a
     * boolean throws a NullPointerException.
     */
    private Boolean endEvent;

    public String getNodeValue() {
        return nodeValue;
    }

    public void setNodeValue(String nodeValue) {
        this.nodeValue = nodeValue;
    }

    public String getNodeText() {
        return nodeText;
    }

    public void setNodeText(String nodeText) {
        this.nodeText = nodeText;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getPersonValue() {
        return personValue;
    }

    public void setPersonValue(String personValue) {
        this.personValue = personValue;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonAvatar() {
        return personAvatar;
    }

    public void setPersonAvatar(String personAvatar) {
        this.personAvatar = personAvatar;
    }

    public Boolean getEndEvent() {
        return endEvent;
    }

    public void setEndEvent(Boolean endEvent) {
        this.endEvent = endEvent;
    }
}
