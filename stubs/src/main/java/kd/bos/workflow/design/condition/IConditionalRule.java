// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.design.condition;

public class IConditionalRule {
    public <R>R initializePage(kd.bos.entity.datamodel.IDataModel p0, kd.bos.form.IFormView p1, kd.bos.workflow.bpmn.model.BpmnModel p2) {
        return null;
    }
}
