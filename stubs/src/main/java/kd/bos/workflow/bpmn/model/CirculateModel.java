// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class CirculateModel {
    public kd.bos.workflow.bpmn.model.Circulate getCirculate() {
        return null;
    }
    public boolean isCirculateWhenMatch() {
        return false;
    }
    public <R>R setCirculate(kd.bos.workflow.bpmn.model.Circulate p0) {
        return null;
    }
    public <R>R setCirculateWhenMatch(boolean p0) {
        return null;
    }
}
