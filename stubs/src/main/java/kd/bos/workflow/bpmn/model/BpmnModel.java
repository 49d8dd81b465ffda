// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class BpmnModel {
    public <R>R addFlowGraphicInfoList(Object p0, Object p1) {
        return null;
    }
    public <R>R addGraphicInfo(String p0, kd.bos.workflow.bpmn.model.GraphicInfo p1) {
        return null;
    }
    public <R>R addProcess(kd.bos.workflow.bpmn.model.Process p0) {
        return null;
    }
    public <R>R getFlowElement(String p0) {
        return null;
    }
    public <R>R getFlowLocationGraphicInfo(String p0) {
        return null;
    }
    public kd.bos.workflow.bpmn.model.GraphicInfo getGraphicInfo(String p0) {
        return null;
    }
    public <R>R getLocationMap() {
        return null;
    }
    public kd.bos.workflow.bpmn.model.Process getMainProcess() {
        return null;
    }
    public <R>R removeFlowGraphicInfoList(Object p0) {
        return null;
    }
    public <R>R removeGraphicInfo(String p0) {
        return null;
    }
    public <R>R setModifyTimeStamp(long p0) {
        return null;
    }
}
