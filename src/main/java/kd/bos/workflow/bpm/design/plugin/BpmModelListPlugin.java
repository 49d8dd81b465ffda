/*
 * Runs the business-flow model list: it hides no-code flow models, leaves the F7 and filter
 * container hooks empty, and replaces the "new" operation with a modal wizard.
 */
package kd.bos.workflow.bpm.design.plugin;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.design.plugin.WorkflowModelManagePlugin;
import kd.bos.workflow.design.util.DesignerPluginUtil;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;

public class BpmModelListPlugin extends WorkflowModelManagePlugin {

    @Override
    public void beforeF7Select(BeforeFilterF7SelectEvent evt) {
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        this.setDefaultFilter(e);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    /**
     * 设置列表过滤条件
     */
    @Override
    protected void setDefaultFilter(SetFilterEvent e) {
        // Every list query excludes models whose type is NoCodeFlow.
        e.getQFilters().add(new QFilter("type", "!=", ModelType.NoCodeFlow.name()));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Every operation is cancelled when the workflow service check fails.
        if (!DesignerPluginUtil.checkWorkflowInService(getView())) {
            args.setCancel(true);
            return;
        }
        String oprationKey = ((FormOperate) args.getSource()).getOperateKey();
        if ("new".equals(oprationKey)) {
            FormShowParameter param = new FormShowParameter();
            param.setFormId("wf_modelwizardbaseinfo");
            param.setCaption(ResManager.loadKDString("新增业务流", "BpmModelListPlugin_1", "bos-wf-formplugin", new Object[] {}));
            param.getOpenStyle().setShowType(ShowType.Modal);
            // The wizard's closing is reported to this plugin under "modelWindowClose".
            CloseCallBack callBack = new CloseCallBack(this, "modelWindowClose");
            param.setCloseCallBack(callBack);
            getView().showForm(param);
            // Cancelling stops the default "new" operation, so only the wizard opens.
            args.cancel = true;
        } else {
            super.beforeDoOperation(args);
        }
    }

}
