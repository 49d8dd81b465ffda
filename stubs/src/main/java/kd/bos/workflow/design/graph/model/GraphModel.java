// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.design.graph.model;

public class GraphModel {
    private kd.bos.workflow.bpmn.graph.model.GraphCell rootCell;
    private kd.bos.workflow.bpmn.model.BpmnModel bpmnModel;
    public GraphModel() {
    }
    public GraphModel(String p0, String p1) {
    }
    public <R>R addCell(kd.bos.workflow.bpmn.graph.model.GraphCell p0) {
        if (rootCell == null) {
            rootCell = new kd.bos.workflow.bpmn.graph.model.GraphCell();
        }
        rootCell.getChildShapes().add(p0);
        return null;
    }
    public <R>R cloneAndAddCells(java.util.List<kd.bos.workflow.bpmn.graph.model.GraphCell> p0, kd.bos.form.IFormView p1) {
        return null;
    }
    public <R>R connect(kd.bos.workflow.bpmn.graph.model.GraphCell p0, String p1, String p2) {
        return null;
    }
    public <R>R connectAddCell(kd.bos.workflow.bpmn.graph.model.GraphCell p0, String p1, kd.bos.workflow.bpmn.graph.model.GraphCell p2) {
        return null;
    }
    public <R>R deleteProperties(String p0, String p1, String[] p2) {
        return null;
    }
    public <R>R deleteProperty(String p0, String p1, String p2) {
        return null;
    }
    public kd.bos.workflow.bpmn.model.BpmnModel getBpmnModel() {
        return bpmnModel;
    }
    public <R>R getBpmnModelJson() {
        return null;
    }
    public <R>R getCellProperties(String p0) {
        return null;
    }
    public kd.bos.workflow.bpmn.graph.model.GraphCell getGraphCell(String p0) {
        if (rootCell == null || p0 == null) {
            return null;
        }
        for (kd.bos.workflow.bpmn.graph.model.GraphCell cell : rootCell.getChildShapes()) {
            if (p0.equals(cell.getResourceId())) {
                return cell;
            }
        }
        return null;
    }
    public <R>R getModeType() {
        return null;
    }
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty(String p0, String p1, String p2) {
        return null;
    }
    public kd.bos.workflow.bpmn.graph.model.GraphCell getRootCell() {
        return rootCell;
    }
    public <R>R getRootCellProperty(String p0) {
        return null;
    }
    public <R>R parentChanged(String p0, java.util.Map<String,String> p1) {
        return null;
    }
    public <R>R removeCells(java.util.List<kd.bos.workflow.bpmn.graph.model.GraphCell> p0) {
        return null;
    }
    public <R>R setProperties(String p0, String p1, Object[] p2) {
        return null;
    }
    public <R>R setProperties(String p0, String p1, com.alibaba.fastjson.JSONObject p2, Object[] p3) {
        return null;
    }
    public <R>R setProperty(String p0, String p1, String p2, Object p3) {
        return null;
    }
    public <R>R setProperty(String p0, String p1, String p2, Object p3, com.alibaba.fastjson.JSONObject p4) {
        return null;
    }
    public <R>R splitEdge(kd.bos.workflow.bpmn.graph.model.GraphCell p0, kd.bos.workflow.bpmn.graph.model.GraphCell p1) {
        return null;
    }
    public <R>R updateGraphGeometry(kd.bos.workflow.bpmn.graph.model.GraphCell p0) {
        return null;
    }
    public void setRootCell(kd.bos.workflow.bpmn.graph.model.GraphCell rootCell) {
        this.rootCell = rootCell;
    }
    public void setBpmnModel(kd.bos.workflow.bpmn.model.BpmnModel bpmnModel) {
        this.bpmnModel = bpmnModel;
    }
}
