// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.design.condition;

public class IConditionalRule {
    private final String type;

    public IConditionalRule(String type) {
        this.type = type;
    }

    /**
     * Hands the page's condition control (wfconditionupdap) what its expression dialog needs: the rule type, the
     * entity number (the page's "entityNumber" parameter, else the bill of the model's process, else the entity of the
     * page's cached "entityId") and the model as designer JSON.
     */
    public <R>R initializePage(kd.bos.entity.datamodel.IDataModel p0, kd.bos.form.IFormView p1, kd.bos.workflow.bpmn.model.BpmnModel p2) {
        Object control = p1.getControl("wfconditionupdap");
        if (!(control instanceof kd.bos.workflow.component.WfConditionUpd)) {
            return null;
        }
        kd.bos.workflow.component.WfConditionUpd condition = (kd.bos.workflow.component.WfConditionUpd) control;
        condition.setRuleType(type);
        Object entityNumber = p1.getFormShowParameter().getCustomParam("entityNumber");
        if (entityNumber == null && p2 != null && p2.getMainProcess() != null) {
            entityNumber = p2.getMainProcess().getEntraBill();
        }
        String entityId = p1.getPageCache().get("entityId");
        if (entityNumber == null && entityId != null) {
            entityNumber = kd.bos.metadata.dao.MetadataDao.getNumberById(entityId);
        }
        condition.setEntityNumber(entityNumber == null ? null : entityNumber.toString());
        if (p2 != null) {
            condition.setBpmnModelJson(new kd.bos.workflow.bpmn.converter.BpmnJsonConverter().convertToJson(p2).toString());
        }
        return null;
    }
}
