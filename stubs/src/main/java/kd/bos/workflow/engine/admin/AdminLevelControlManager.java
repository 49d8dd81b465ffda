// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.admin;

public class AdminLevelControlManager {
    private static final AdminLevelControlManager INSTANCE = new AdminLevelControlManager();
    public static AdminLevelControlManager get() {
        return INSTANCE;
    }
    public static AdminLevelControlManager get(kd.bos.form.IPageCache p0) {
        return INSTANCE;
    }
    /** An empty set means the current user is not limited to some apps. */
    public java.util.Set<String> getJurisdictionalAppOfCurrentUser() {
        return new java.util.HashSet<>();
    }
    public java.util.Set<String> getJurisdictionalCloudOfCurrentUser() {
        return new java.util.HashSet<>();
    }
    public java.util.Set<Long> getJurisdictionalOrgOfCurrentUser() {
        return new java.util.HashSet<>();
    }
    public java.util.List<Long> getJurisdictionalOrgByEntity(String p0, Object... p1) {
        return new java.util.ArrayList<>();
    }
    public java.util.List<kd.bos.orm.query.QFilter> getJurisdictionalAppFilter(String p0) {
        return new java.util.ArrayList<>();
    }
    public boolean canDoOperationNew(Long p0, String p1, String p2, Object p3) {
        return true;
    }
    public void removeWfAdminCache(String p0) {
    }
    public java.util.List<kd.bos.workflow.engine.admin.WfAdminCheckInfo> canDoOperation(java.util.List<kd.bos.workflow.engine.admin.WfAdminCheckInfo> p0, String p1, Object p2) {
        return new java.util.ArrayList<>();
    }
}
