// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class AutoCoordinateModel {
    public kd.bos.workflow.bpmn.model.AutoCoordinate getAutoCoordinate() {
        return null;
    }
    public boolean isAutoCoordianteFieldModify() {
        return false;
    }
    public <R>R setAutoCoordianteFieldModify(boolean p0) {
        return null;
    }
    public <R>R setAutoCoordinate(kd.bos.workflow.bpmn.model.AutoCoordinate p0) {
        return null;
    }
}
