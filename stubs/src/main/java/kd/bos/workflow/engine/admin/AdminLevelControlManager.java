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
    /** Whether the org and app lie in the current user's ranges (a range not limited, or an id not given, passes). */
    public boolean canDoOperationNew(Long orgId, String appId, String entityNumber, String scene) {
        java.util.Set<Long> orgs = getJurisdictionalOrgOfCurrentUser();
        java.util.Set<String> apps = getJurisdictionalAppOfCurrentUser();
        return (orgId == null || orgs.isEmpty() || orgs.contains(orgId)) && (appId == null || apps.isEmpty() || apps.contains(appId));
    }
    /** The data-admin groups whose ranges limit the current user: his groups (wf_admin_user), none for the root group's admins. */
    private static java.util.List<Long> limitingGroups() {
        return kd.bos.workflow.engine.admin.group.WfDataAdminUtils.isRootUser() ? new java.util.ArrayList<>()
            : kd.bos.workflow.engine.admin.group.WfDataAdminUtils.getUserGroupIdList(kd.bos.context.RequestContext.get().getCurrUserId());
    }
    public java.util.List<WfAdminCheckInfo> canDoOperation(java.util.List<WfAdminCheckInfo> infos, String entityNumber, String scene) {
        return new java.util.ArrayList<>();
    }
    /** The apps of the current user's groups' ranges (appentry); an empty set means he is not limited to some apps. */
    public java.util.Set<String> getJurisdictionalAppOfCurrentUser() {
        java.util.Set<String> apps = new java.util.HashSet<>();
        for (Long group : limitingGroups()) {
            apps.addAll(kd.bos.workflow.engine.admin.group.WfDataAdminUtils.listHavePermissionCloudAdnAppId(group).getValue());
        }
        return apps;
    }
    /** The orgs of the current user's groups' ranges (orgentry); empty when no range limits him. */
    public java.util.Set<Long> getJurisdictionalOrgOfCurrentUser() {
        java.util.Set<Long> orgs = new java.util.HashSet<>();
        for (Long group : limitingGroups()) {
            orgs.addAll(kd.bos.workflow.engine.admin.group.WfDataAdminUtils.listHavePermissionOrgId(group));
        }
        return orgs;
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
        java.util.Set<String> clouds = new java.util.HashSet<>();
        for (Long group : limitingGroups()) {
            clouds.addAll(kd.bos.workflow.engine.admin.group.WfDataAdminUtils.listHavePermissionCloudAdnAppId(group).getKey());
        }
        return clouds;
    }
}
