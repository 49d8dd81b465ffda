/*
 * Event argument raised when the approval decision changes, giving listeners the selected decision
 * option and the key of a panel they may fill; both are set at construction and only have getters.
 */
package kd.bos.workflow.taskcenter.plugin.validate;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.workflow.bpmn.model.DecisionOption;

/**
 * 切换审批决策时的自定义事件，插件可在指定面板中展示决策相关内容
 */
public class ApprovalDecisionCustomEvent extends CustomEventArgs {
    private static final long serialVersionUID = 1L;

    /**
     * 当前选中的决策项
     */
    private DecisionOption decisionOption;

    /**
     * 供插件使用的面板key
     */
    private String panelKey;

    public ApprovalDecisionCustomEvent(Object source, String key, String eventName, String eventArgs,
            DecisionOption decisionOption, String panelKey) {
        // Source, key, event name and arguments are kept by CustomEventArgs.
        super(source, key, eventName, eventArgs);
        this.decisionOption = decisionOption;
        this.panelKey = panelKey;
    }

    public DecisionOption getDecisionOption() {
        return decisionOption;
    }

    public String getPanelKey() {
        return panelKey;
    }
}
