package kd.bos.workflow.design.proctpl.plugin;

import java.util.EventObject;

import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;

/**
 * "Save as template" from the designer: wf_proctemplate opened with the model id.
 */
public class WorkflowSaveAsProcTemplatePlugin extends AbstractWorkflowPlugin {

    private static final String KEY_MODELID = "modelId";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Object modelId = this.getView().getFormShowParameter().getCustomParam(KEY_MODELID);
        if (modelId != null) {
            this.getPageCache().put(KEY_MODELID, String.valueOf(modelId));
        }
    }
}
