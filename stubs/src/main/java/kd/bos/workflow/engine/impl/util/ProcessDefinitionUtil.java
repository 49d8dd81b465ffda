// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class ProcessDefinitionUtil {
    public static kd.bos.workflow.bpmn.model.BpmnModel getBpmnModel(Long p0, Long p1) {
        return null;
    }
    public static kd.bos.workflow.bpmn.model.BpmnModel getBpmnModel(String p0) {
        return null;
    }
}
