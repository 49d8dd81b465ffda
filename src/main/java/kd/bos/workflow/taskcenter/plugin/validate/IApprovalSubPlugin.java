/*
 * Declares an extension point for the approval page whose one default method returns null, so the
 * default closing behaviour applies.
 */
package kd.bos.workflow.taskcenter.plugin.validate;

import java.util.Map;

/**
 * 审批页面的扩展插件，按方法名反射调用
 */
public interface IApprovalSubPlugin {

    /**
     * 提交任务后是否关闭页面
     * @param isPCShow 是否PC端
     * @param customParams 页面自定义参数
     * @return 为null时按默认处理
     */
    default Boolean executeClosePageAfterSubmitTask(boolean isPCShow, Map<String, Object> customParams) {
        return null;
    }
}
