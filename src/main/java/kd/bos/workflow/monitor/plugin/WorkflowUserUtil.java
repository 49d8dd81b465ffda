/*
 * Adds a before-select hook to each named user picker on a form, so the picker's dialog opens with
 * "isShowEnableUser" set to true. Keys without a control are skipped silently, and calling it
 * twice for the same field registers the listener twice.
 */
package kd.bos.workflow.monitor.plugin;

import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;

/**
 * 人员选择框的公共处理。
 */
public class WorkflowUserUtil {

    private WorkflowUserUtil() {
    }

    /**
     * 给人员F7传入自定义参数，只列出启用的账号。
     */
    public static void showUsersAddCustomParam(IFormView view, String[] fieldKeys) {
        for (String fieldKey : fieldKeys) {
            BasedataEdit userF7 = view.getControl(fieldKey);
            if (userF7 == null) {
                continue;
            }
            userF7.addBeforeF7SelectListener(evt -> evt.getFormShowParameter().setCustomParam("isShowEnableUser", Boolean.TRUE));
        }
    }
}
