// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.design.condition;

public class IConditionalRule {
    /**
     * Sets the rule page up: its condition control (wfconditionupdap) gets the page's entity (the number of the
     * entity id the page cached) and the process model as designer JSON, which its expression popups pass on.
     */
    public <R>R initializePage(kd.bos.entity.datamodel.IDataModel p0, kd.bos.form.IFormView p1, kd.bos.workflow.bpmn.model.BpmnModel p2) {
        Object control = p1.getControl("wfconditionupdap");
        if (control instanceof kd.bos.workflow.component.WfConditionUpd) {
            kd.bos.workflow.component.WfConditionUpd condition = (kd.bos.workflow.component.WfConditionUpd) control;
            String entityId = p1.getPageCache().get("entityId");
            String entityNumber = entityId == null ? null : kd.bos.metadata.dao.MetadataDao.getNumberById(entityId);
            if (entityNumber != null) {
                condition.setEntityNumber(entityNumber);
            }
            if (p2 != null) {
                condition.setBpmnModelJson(kd.bos.workflow.bpmn.graph.codec.GraphCodecUtils.convertBpmnModelToJSON(p2));
            }
        }
        return null;
    }
}
