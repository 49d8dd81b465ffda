package kd.bos.workflow.taskcenter.plugin.validate;

public class NextUserTaskNode {
    public <R>R setEndEvent(Boolean p0) {
        return null;
    }
    public <R>R setNodeText(String p0) {
        return null;
    }
    public <R>R setNodeType(String p0) {
        return null;
    }
    public <R>R setNodeValue(String p0) {
        return null;
    }
    public <R>R setPersonAvatar(Object p0) {
        return null;
    }
    public <R>R setPersonName(String p0) {
        return null;
    }
    public <R>R setPersonValue(String p0) {
        return null;
    }
}
