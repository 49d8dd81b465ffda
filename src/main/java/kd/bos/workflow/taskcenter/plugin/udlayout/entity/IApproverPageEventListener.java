package kd.bos.workflow.taskcenter.plugin.udlayout.entity;

/**
 * 审批页面事件监听，子类按需覆盖
 */
public interface IApproverPageEventListener {

    /**
     * 待办审批页面数据创建后
     */
    default void afterCreatNewDataForApprovalCustomEvent(AfterCreatNewDataForApprovalCustomEvent e) {
    }

    /**
     * 协办页面数据创建后
     */
    default void afterCreatNewDataForCoordinateCustomEvent(AfterCreatNewDataForCoordinateCustomEvent e) {
    }

    /**
     * 已办页面数据创建后
     */
    default void afterCreatNewDataForHandledApprovalCustomEvent(AfterCreatNewDataForHandledCustomEvent e) {
    }

    /**
     * 提交前
     */
    default void beforeSubmitCustomEvent(BeforeSubmitCustomEvent e) {
    }

    /**
     * 提交后
     */
    default void afterSubmitCustomEvent(AfterSubmitCustomEvent e) {
    }
}
