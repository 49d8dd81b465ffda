// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.admin.enumeration;

public class WfAdminGroupOrgReceiveMsgEnum {
    public static kd.bos.workflow.engine.admin.enumeration.WfAdminGroupOrgReceiveMsgEnum CURR_ORG_ADN_SUB = new kd.bos.workflow.engine.admin.enumeration.WfAdminGroupOrgReceiveMsgEnum();
    public static kd.bos.workflow.engine.admin.enumeration.WfAdminGroupOrgReceiveMsgEnum ONLY_CURR = new kd.bos.workflow.engine.admin.enumeration.WfAdminGroupOrgReceiveMsgEnum();
    public <R>R getCode() {
        return null;
    }
}
