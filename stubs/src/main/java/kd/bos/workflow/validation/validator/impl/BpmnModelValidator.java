// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.validation.validator.impl;

public class BpmnModelValidator {
    public <R>R validateBpmnModel(kd.bos.workflow.bpmn.model.BpmnModel p0) {
        return null;
    }
}
