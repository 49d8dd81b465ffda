// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.converter;

public class BpmnJsonConverter {
    public <R>R convertDefaultFlowElementToJson(kd.bos.workflow.bpmn.model.FlowNode p0) {
        return null;
    }
    public <R>R convertToBpmnModel(com.fasterxml.jackson.databind.JsonNode p0) {
        return null;
    }
    public <R>R modifyBpmn(kd.bos.workflow.bpmn.model.BpmnModel p0, com.fasterxml.jackson.databind.JsonNode p1) {
        return null;
    }
}
