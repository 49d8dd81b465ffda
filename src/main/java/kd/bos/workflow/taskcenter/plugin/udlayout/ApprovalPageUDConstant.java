/*
 * Builds localized user-facing messages for the custom approval page through static helpers only,
 * since the constructor is private.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import kd.bos.dataentity.resource.ResManager;

/**
 * 自定义审批页面的提示信息
 */
public class ApprovalPageUDConstant {

    private ApprovalPageUDConstant() {
    }

    /**
     * 协办失败的提示
     *
     * @param reason 失败原因
     */
    public static String coordinateFailedStr(String reason) {
        // The loaded template has one %s slot that String.format fills with the reason, so a null
        // reason prints as null.
        return String.format(ResManager.loadKDString("协办失败：%s", "ApprovalPageUDConstant_1",
            "bos-wf-formplugin", new Object[0]), reason);
    }
}
