/*
 * Event arguments for custom processing after an approval succeeds. The standard custom-event
 * fields go to the parent, and the class adds a mutable scene name and an executeSuccess flag that
 * starts false and that a handler may set to true.
 */
package kd.bos.workflow.taskcenter.plugin.validate;

import kd.bos.form.events.CustomEventArgs;
import kd.bos.script.annotations.KSObject;

/**
 * 审批成功后的自定义事件，用于执行审批后的处理。
 */
@KSObject
public class ApprovalSuccessCustomEvent extends CustomEventArgs {

    /**
     * Public key constant for this event type; no method in this class reads it.
     */
    public static final String KEYFORAPPROVALSUCCESSCUSTOMEVENT = "approvalsuccesscustomevent";

    /**
     * 当前场景
     */
    private String scene;

    /**
     * 初始为false 执行后一场景可设置该参数 true 为执行
     */
    private boolean executeSuccess = false;

    /**
     * Only the scene is taken from the extra argument; executeSuccess keeps its initial false.
     */
    public ApprovalSuccessCustomEvent(Object formView, String key, String eventName, String eventArgs,String scene) {
        super(formView, key, eventName, eventArgs);
        this.scene = scene;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public boolean isExecuteSuccess() {
        return executeSuccess;
    }

    public void setExecuteSuccess(boolean executeSuccess) {
        this.executeSuccess = executeSuccess;
    }
}
