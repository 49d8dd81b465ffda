/*
 * Backs a yes/no dialog that asks whether a rule applied to several tasks should run in the
 * background. Yes runs executeTaskRule for the "userId" and "ruleId" form parameters with true,
 * then closes. No returns "confirmClosed" to the parent before closing.
 */
package kd.bos.workflow.taskcenter.plugin;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;

public class WfOperationConfirmPlugin extends AbstractWorkflowPlugin {
    public void initialize() {
        super.initialize();
        this.addClickListeners(new String[]{"btnyes","btnno"});
    }
    public void afterCreateNewData(EventObject e) {
        IDataModel model = getModel();
        model.setValue("text", ResManager.loadKDString("当前有多个任务需要应用规则，是否在后台运行？", "WfOperationConfirmPlugin_2", "bos-wf-formplugin", new Object[0]));
    }
    public void click(EventObject evt) {
        // The key is lower-cased so that differently cased control keys still match the switch
        // cases.
        String key = ((Control)evt.getSource()).getKey().toLowerCase();
        Long ruleId = (Long)this.getView().getFormShowParameter().getCustomParam("ruleId");
        Object userIdObj = this.getView().getFormShowParameter().getCustomParam("userId");
        // userId is converted through its string form so that numeric or text parameter values are
        // all accepted.
        Long userId = Long.valueOf(String.valueOf(userIdObj));
        // If either id is empty, a tip is shown for 3000 ms and nothing runs.
        if (WfUtils.isNotEmpty(userId) && WfUtils.isNotEmpty(ruleId)) {
            switch (key) {
                case "btnyes":
                    getTaskService().executeTaskRule(userId,ruleId,true);
                    this.getView().close();
                    break;
                case "btnno":
                    this.getView().returnDataToParent("confirmClosed");
                    this.getView().close();
                    break;
            }
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("页面参数输入错误。", "WfOperationConfirmPlugin_1", "bos-wf-formplugin", new Object[0]), Integer.valueOf(3000));
        }
    }
}
