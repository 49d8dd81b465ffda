// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;




public class BpmnModel {
    private final List<Process> processes = new ArrayList<>();
    private final Map<String, GraphicInfo> locationMap = new LinkedHashMap<>();
    private final Map<String, List<GraphicInfo>> flowLocationMap = new LinkedHashMap<>();
    private long modifyTimeStamp;

    public void addFlowGraphicInfoList(String p0, List<GraphicInfo> p1) {
        flowLocationMap.put(p0, p1);
    }
    public void addGraphicInfo(String p0, kd.bos.workflow.bpmn.model.GraphicInfo p1) {
        locationMap.put(p0, p1);
    }
    public void addProcess(kd.bos.workflow.bpmn.model.Process p0) {
        processes.add(p0);
    }
    public FlowElement getFlowElement(String p0) {
        for (Process process : processes) {
            FlowElement element = process.getFlowElement(p0);
            if (element != null) {
                return element;
            }
        }
        return null;
    }
    public List<GraphicInfo> getFlowLocationGraphicInfo(String p0) {
        return flowLocationMap.get(p0);
    }
    public kd.bos.workflow.bpmn.model.GraphicInfo getGraphicInfo(String p0) {
        return locationMap.get(p0);
    }
    public Map<String, GraphicInfo> getLocationMap() {
        return locationMap;
    }
    public Process getMainProcess() {
        return processes.isEmpty() ? null : processes.get(0);
    }
    public void removeFlowGraphicInfoList(String p0) {
        flowLocationMap.remove(p0);
    }
    public void removeGraphicInfo(String p0) {
        locationMap.remove(p0);
    }
    public void setModifyTimeStamp(long p0) {
        this.modifyTimeStamp = p0;
    }
    public long getModifyTimeStamp() {
        return modifyTimeStamp;
    }
    public List<Process> getProcesses() {
        return processes;
    }
    public Map<String, List<GraphicInfo>> getFlowLocationMap() {
        return flowLocationMap;
    }
    /** A copy holding the same processes and layout. */
    public kd.bos.workflow.bpmn.model.BpmnModel clone() {
        BpmnModel copy = new BpmnModel();
        copy.processes.addAll(processes);
        copy.locationMap.putAll(locationMap);
        copy.flowLocationMap.putAll(flowLocationMap);
        copy.modifyTimeStamp = modifyTimeStamp;
        return copy;
    }
}
