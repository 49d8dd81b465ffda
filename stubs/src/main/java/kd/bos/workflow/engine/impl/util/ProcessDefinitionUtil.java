// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class ProcessDefinitionUtil {
    public static kd.bos.workflow.bpmn.model.BpmnModel getBpmnModel(Long p0, Long p1) {
        return null;
    }
    /** The model of the designer's graph JSON (the host's JSON converter). */
    public static kd.bos.workflow.bpmn.model.BpmnModel getBpmnModel(String p0) {
        return p0 == null ? null : new kd.bos.workflow.design.graph.model.GraphModel(null, p0).getBpmnModel();
    }
}
