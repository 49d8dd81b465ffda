/*
 * Designer page for a business-flow template that reuses the business-flow IDE plugin but routes
 * loading, permission checks, saving and node-configuration setup to a ProcTemplateDesigner bound
 * to this plugin. This edits the wf_proctemplate record named by the form's templateId parameter
 * rather than a process.
 */
package kd.bos.workflow.design.proctpl.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.workflow.bpm.design.plugin.BizFlowDesignerIDEPlugin;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.engine.impl.persistence.entity.design.DesignerEntity;

/**
 * 业务流程IDE对象插件
 */
public class BizFlowProcTemplateDesignerPlugin extends BizFlowDesignerIDEPlugin {

    /**
     * The helper is given this plugin so it can call back into the view, graph model and caches
     * the two share.
     */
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
        // Validation runs with the menu hidden after every save attempt, including ones the helper
        // refused or that failed.
        DesignerEntity save = templateDesigner.save(showNotification, selectionCellType, selectionCellId);

        Map<String, Object> params = new HashMap<>(1);
        params.put("hideMenu", "true");
        validate(params);

        return save;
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
        return "bpm_proctemplatedesigner";
    }
}
