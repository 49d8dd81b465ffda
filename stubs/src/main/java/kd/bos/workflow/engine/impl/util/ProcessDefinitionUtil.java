// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class ProcessDefinitionUtil {
    /** The model of the process definition p0 or, without one, of the process instance p1 (as the repository service gives it). */
    public static kd.bos.workflow.bpmn.model.BpmnModel getBpmnModel(Long p0, Long p1) {
        return new kd.bos.workflow.engine.RepositoryService().getBpmnModel(p0, p1);
    }
    /** The model of the designer's graph JSON (the host's JSON converter). */
    public static kd.bos.workflow.bpmn.model.BpmnModel getBpmnModel(String p0) {
        return p0 == null ? null : new kd.bos.workflow.design.graph.model.GraphModel(null, p0).getBpmnModel();
    }
}
