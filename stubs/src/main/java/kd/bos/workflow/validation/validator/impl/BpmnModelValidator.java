// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.validation.validator.impl;

public class BpmnModelValidator {
    /** The messages of the engine's flow checks (every node but a start has an incoming flow, every node but an end an outgoing one). */
    @SuppressWarnings("unchecked")
    public <R>R validateBpmnModel(kd.bos.workflow.bpmn.model.BpmnModel p0) {
        java.util.List<String> result = new java.util.ArrayList<>();
        for (kd.bos.workflow.validation.ValidationError error : new kd.bos.workflow.engine.RepositoryService().validateProcesses(p0, null)) {
            result.add(error.getObjName() + ": " + error.getInfo());
        }
        return (R) result;
    }
}
