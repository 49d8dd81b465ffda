// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class CirculateModel {
    private kd.bos.workflow.bpmn.model.Circulate circulate;
    private boolean circulateWhenMatch;
    public kd.bos.workflow.bpmn.model.Circulate getCirculate() {
        return circulate;
    }
    public boolean isCirculateWhenMatch() {
        return circulateWhenMatch;
    }
    public <R>R setCirculate(kd.bos.workflow.bpmn.model.Circulate p0) {
        this.circulate = p0;
        return null;
    }
    public <R>R setCirculateWhenMatch(boolean p0) {
        this.circulateWhenMatch = p0;
        return null;
    }
}
