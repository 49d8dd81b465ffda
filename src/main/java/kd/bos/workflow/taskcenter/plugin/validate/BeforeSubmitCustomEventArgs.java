package kd.bos.workflow.taskcenter.plugin.validate;

public class BeforeSubmitCustomEventArgs {
    public BeforeSubmitCustomEventArgs() {
    }
    public BeforeSubmitCustomEventArgs(kd.bos.form.IFormView p0, String p1, String p2, Object p3, java.util.List<kd.bos.workflow.taskcenter.plugin.validate.NextUserTaskNode> p4, Object p5, java.util.Map<String,Object> p6) {
    }
    public <R>R getCustomVariables() {
        return null;
    }
    public <R>R getDynNodeInfo() {
        return null;
    }
    public boolean isCancel() {
        return false;
    }
    public boolean isShowConfirmTips() {
        return false;
    }
}
