// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.admin.enumeration;

public enum WfAdminGroupOrgReceiveMsgEnum {
    ONLY_CURR(1), CURR_ORG_ADN_SUB(2);

    private final int code;

    WfAdminGroupOrgReceiveMsgEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
