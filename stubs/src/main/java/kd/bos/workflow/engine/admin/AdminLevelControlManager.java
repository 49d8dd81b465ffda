// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.admin;

public class AdminLevelControlManager {
    private static final AdminLevelControlManager INSTANCE = new AdminLevelControlManager();
    public static AdminLevelControlManager get() {
        return INSTANCE;
    }
    public static AdminLevelControlManager get(kd.bos.form.IPageCache pageCache) {
        return INSTANCE;
    }
    public boolean canDoOperationNew(Long orgId, String appId, String entityNumber, String scene) {
        return true;
    }
    public java.util.List<WfAdminCheckInfo> canDoOperation(java.util.List<WfAdminCheckInfo> infos, String entityNumber, String scene) {
        return new java.util.ArrayList<>();
    }
    /** An empty set means the current user is not limited to some apps. */
    public java.util.Set<String> getJurisdictionalAppOfCurrentUser() {
        return new java.util.HashSet<>();
    }
    public java.util.Set<Long> getJurisdictionalOrgOfCurrentUser() {
        return new java.util.HashSet<>();
    }
    /** The orgs the current user administers for the entity; empty means the user is not limited. */
    public java.util.List<Long> getJurisdictionalOrgByEntity(String entityNumber, String scene) {
        return new java.util.ArrayList<>(getJurisdictionalOrgOfCurrentUser());
    }
    public java.util.List<kd.bos.orm.query.QFilter> getJurisdictionalAppFilter(String entityNumber) {
        return new java.util.ArrayList<>();
    }
    public void removeWfAdminCache(String userId) {
    }
    public java.util.Set<String> getJurisdictionalCloudOfCurrentUser() {
        return new java.util.HashSet<>();
    }
}
