/*
 * Prepares a new "save as" template form from an existing template. It hides the save button,
 * shows the copy button and the copyfrom field, and locks entity, category and parent. It then
 * copies the source template's fields into the model and issues a fresh number.
 */
package kd.bos.workflow.design.proctpl.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.impl.persistence.entity.proctpl.ProcTemplateEntity;

/**
 * 功能: 流程模板另存为表单插件-copy
 **/
public class WorkflowCopyProcTemplatePlugin extends AbstractWorkflowPlugin {

    /**
     * Control keys toggled when the form opens; copying uses buttoncopy, while buttonsave is
     * hidden.
     */
    private static final String BTN_SAVE = "buttonsave";
    private static final String BTN_COPY = "buttoncopy";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Control state is set before the values are filled, both right after the new data is
        // created.
        initControlState();
        initFieldValue();
    }

    private void initControlState() {
        IFormView view = this.getView();
        view.setVisible(Boolean.FALSE, new String[] {
            BTN_SAVE
        });
        view.setVisible(Boolean.TRUE, new String[] {
                BTN_COPY, "copyfrom"
        });
        view.setEnable(Boolean.FALSE, new String[] {
                "entity", "category", "parent"
        });
    }

    private void initFieldValue() {
        IDataModel model = this.getModel();
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The source template id must arrive as a Long custom param "id"; if the template cannot
        // be found, reading its id fails.
        Long id = (Long)showParameter.getCustomParam("id");
        ProcTemplateEntity copiedTemplate =
            (ProcTemplateEntity)this.getRepositoryService().findEntityById(id, "wf_proctemplate");
        model.setValue("copyfrom", copiedTemplate.getId());
        model.setValue("entity", copiedTemplate.getEntity());
        model.setValue("name", copiedTemplate.getName());
        model.setValue("identification", copiedTemplate.getIdentification());
        model.setValue("description", copiedTemplate.getDescription());
        model.setValue("category", copiedTemplate.getCategoryId());
        model.setValue("org", copiedTemplate.getOrgId());
        model.setValue("parent", copiedTemplate.getParentId());
        model.setValue("level", copiedTemplate.getLevel());
        model.setValue("processtype", copiedTemplate.getProcessType());
        model.setValue("bizapp", copiedTemplate.getBizApp());
        // The number is generated after the copied fields are set, so the code rule receives a
        // data entity that already holds them, and the copy never reuses the source template's
        // number.
        Object number = ProcTemplatePluginUtil.generateTemplateNumber(this.getModel().getDataEntity());
        model.setValue("number", number);
    }

}
