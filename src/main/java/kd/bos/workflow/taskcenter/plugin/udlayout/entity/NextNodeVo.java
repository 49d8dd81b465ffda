package kd.bos.workflow.taskcenter.plugin.udlayout.entity;

public class NextNodeVo {
    public <R>R setNextNodeId(String p0) {
        return null;
    }
    public <R>R setNextNodeText(String p0) {
        return null;
    }
    public <R>R toMap() {
        return null;
    }
}
