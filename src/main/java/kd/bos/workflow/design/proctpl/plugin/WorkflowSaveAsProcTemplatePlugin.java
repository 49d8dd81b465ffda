/*
 * Opened with a modelId parameter, it switches the template form to save-as mode and prefills the
 * fields from that process model. The id is kept in the page cache until the save-as operation
 * runs, then passed to it as an operation variable. After a successful save, the new template's
 * designer is opened. Without modelId the form behaves as a plain template form.
 */
package kd.bos.workflow.design.proctpl.plugin;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntity;

/**
 * "Save as template" from the designer: wf_proctemplate opened with the model id starts from the model (bill, name, org,
 * process type, a generated number); its save-as operation stores the template with the model's graph and opens the
 * template's designer.
 */
public class WorkflowSaveAsProcTemplatePlugin extends AbstractWorkflowPlugin {

    /**
     * Used both as the custom parameter name and as the page cache key.
     */
    private static final String KEY_MODELID = "modelId";
    private static final String BTN_SAVE = "buttonsave";
    private static final String BTN_SAVEASTPL = "buttonsaveastpl";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Object modelId = this.getView().getFormShowParameter().getCustomParam(KEY_MODELID);
        if (modelId != null) {
            // Cached as a string because the page cache stores strings and because the id is
            // needed again in a later request, when the operation runs.
            this.getPageCache().put(KEY_MODELID, String.valueOf(modelId));
            initControlState();
            // A modelId whose string form is not numeric makes Long.valueOf throw before any field
            // is set.
            initFieldValue(Long.valueOf(String.valueOf(modelId)));
        }
    }

    /**
     * Save is hidden in favour of save as template, which stores the model's graph with the template.
     */
    private void initControlState() {
        this.getView().setVisible(Boolean.FALSE, new String[] {BTN_SAVE});
        this.getView().setVisible(Boolean.TRUE, new String[] {BTN_SAVEASTPL});
    }

    private void initFieldValue(Long modelId) {
        IDataModel model = this.getModel();
        // Assumes the repository returns a ModelEntity; any other type fails the cast.
        ModelEntity processModel = (ModelEntity) this.getRepositoryService().getModel(modelId);
        model.setValue("entity", processModel.getEntityNumber());
        model.setValue("name", processModel.getName());
        model.setValue("org", processModel.getOrgUnitId());
        model.setValue("processtype", processModel.getType());
        // The number is generated after the model's values are set on the data entity, so the rule sees them.
        Object number = ProcTemplatePluginUtil.generateTemplateNumber(model.getDataEntity());
        model.setValue("number", number);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        // Only the save-as operation gets the variable; ordinary saves run unchanged.
        if (source instanceof AbstractOperate
            && ProcTemplatePluginConstants.OPERATION_SAVEASTPL.equals(((AbstractOperate) source).getOperateKey())) {
            // The operation takes the graph of this model.
            OperateOption option = ((AbstractOperate) source).getOption();
            // When the form was opened without modelId, the cache has no entry and the variable is
            // set to null.
            option.setVariableValue(KEY_MODELID, this.getPageCache().get(KEY_MODELID));
            ((AbstractOperate) source).setOption(option);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        if (!ProcTemplatePluginConstants.OPERATION_SAVEASTPL.equals(evt.getOperateKey())) {
            return;
        }
        // A missing operation result or an empty success list opens nothing.
        List<Object> ids = evt.getOperationResult() == null ? null : evt.getOperationResult().getSuccessPkIds();
        if (ids != null && !ids.isEmpty() && ids.get(0) instanceof Long) {
            // Only the first saved id is used, and only when it is a Long.
            ProcTemplatePluginUtil.openProcTemplateDesigner((Long) ids.get(0), this.getView());
        }
    }
}
