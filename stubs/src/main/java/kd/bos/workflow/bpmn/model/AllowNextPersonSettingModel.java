// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class AllowNextPersonSettingModel {
    private kd.bos.workflow.bpmn.model.AllowNextPersonSetting allowNextPersonSetting;
    private boolean allowNextPersonWhenMatch;
    public kd.bos.workflow.bpmn.model.AllowNextPersonSetting getAllowNextPersonSetting() {
        return allowNextPersonSetting;
    }
    public boolean isAllowNextPersonWhenMatch() {
        return allowNextPersonWhenMatch;
    }
    public void setAllowNextPersonSetting(kd.bos.workflow.bpmn.model.AllowNextPersonSetting p0) {
        this.allowNextPersonSetting = p0;
    }
    public void setAllowNextPersonWhenMatch(boolean p0) {
        this.allowNextPersonWhenMatch = p0;
    }
}
