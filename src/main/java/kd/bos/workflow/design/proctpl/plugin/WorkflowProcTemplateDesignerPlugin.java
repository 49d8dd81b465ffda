/*
 * Adapts the generic workflow designer IDE plugin to process templates by forwarding its
 * init-data, permission, entity, save, node-configuration and cell-removal hooks to a
 * ProcTemplateDesigner that holds a reference back to this plugin. The hooks that call super first
 * keep the base behaviour and then add the template step, while the others replace it outright.
 */
package kd.bos.workflow.design.proctpl.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.design.plugin.WorkflowDesignerIDEPlugin;
import kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity;

public class WorkflowProcTemplateDesignerPlugin extends WorkflowDesignerIDEPlugin {

    private ProcTemplateDesigner templateDesigner = new ProcTemplateDesigner(this);

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        templateDesigner.afterCreateNewData(e);
    }

    @Override
    public Map<String, Object> getDesignerInitData(Map<String, Object> params) {
        return templateDesigner.getDesignerInitData(params);
    }

    @Override
    protected boolean checkVerificationPermission() {
        return templateDesigner.checkVerificationPermission();
    }

    @Override
    protected DesignerEntity save(boolean showNotification) {
        // The delegate gets the current selection cell type and id. Validation runs only after
        // that save, with hideMenu set to the string "true", and its outcome does not change the
        // entity that is returned.
        DesignerEntity saveEntity = templateDesigner.save(showNotification, this.selectionCellType, this.selectionCellId);
        Map<String, Object> params = new HashMap<>(1);
        params.put("hideMenu", "true");
        validate(params);
        return saveEntity;
    }

    @Override
    protected DesignerEntity getDesignerEntity() {
        return templateDesigner.getDesignerEntity();
    }

    @Override
    protected void initNodeConfigureShowParameter(FormShowParameter parameter, String formId) {
        super.initNodeConfigureShowParameter(parameter, formId);
        templateDesigner.initNodeConfigureShowParameter(parameter, formId);
    }

    @Override
    public void beforeRemoveCells(List<GraphCell> cells) {
        super.beforeRemoveCells(cells);
        templateDesigner.beforeRemoveCells(cells);
    }

    @Override
    protected String getDesignerFormId() {
        return "wf_proctemplatedesigner";
    }

}
