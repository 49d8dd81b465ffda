// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.admin.enumeration;

/** Which organisations of an admin group receive messages: the current one only, or it and its subordinates. */
public enum WfAdminGroupOrgReceiveMsgEnum {
    ONLY_CURR(0), CURR_ORG_ADN_SUB(1);

    private final int code;

    WfAdminGroupOrgReceiveMsgEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
