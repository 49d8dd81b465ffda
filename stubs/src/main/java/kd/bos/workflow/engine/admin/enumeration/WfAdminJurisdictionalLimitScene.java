// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.admin.enumeration;

/** The scene an admin's jurisdiction is checked for. */
public enum WfAdminJurisdictionalLimitScene {
    EDIT("edit"), LISTVIEW("listview"), ORGF7("orgf7");

    private final String value;

    WfAdminJurisdictionalLimitScene(String value) {
        this.value = value;
    }

    public String getValue() {
        return name();
    }
}
