// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.admin.enumeration;

public enum WfAdminJurisdictionalLimitScene {
    EDIT, LISTVIEW, ORGF7;

    public String getValue() {
        return name();
    }
}
