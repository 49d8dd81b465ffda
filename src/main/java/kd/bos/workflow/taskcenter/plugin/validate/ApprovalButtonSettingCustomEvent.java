package kd.bos.workflow.taskcenter.plugin.validate;

public class ApprovalButtonSettingCustomEvent {
    public static String KEY_PC_FORBUTTONSETTINGMAP = "key_pc_forbuttonsettingmap";
    public static String SCENE_COORDINATED = "scene_coordinated";
    public static String SCENE_HANDLED = "scene_handled";
    public static String SCENE_TOHANDLE = "scene_tohandle";
    public ApprovalButtonSettingCustomEvent() {
    }
    public ApprovalButtonSettingCustomEvent(kd.bos.form.IFormView p0, String p1, String p2, Object p3, String p4, java.util.Map<String,java.util.List<kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSetting>> p5) {
    }
    public <R>R getButtonSettingMap() {
        return null;
    }
    public boolean isModified() {
        return false;
    }
}
