// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class AutoCoordinateModel {
    private boolean autoCoordianteFieldModify;
    private kd.bos.workflow.bpmn.model.AutoCoordinate autoCoordinate;
    public kd.bos.workflow.bpmn.model.AutoCoordinate getAutoCoordinate() {
        return autoCoordinate;
    }
    public boolean isAutoCoordianteFieldModify() {
        return autoCoordianteFieldModify;
    }
    public <R>R setAutoCoordianteFieldModify(boolean p0) {
        this.autoCoordianteFieldModify = p0;
        return null;
    }
    public <R>R setAutoCoordinate(kd.bos.workflow.bpmn.model.AutoCoordinate p0) {
        this.autoCoordinate = p0;
        return null;
    }
}
