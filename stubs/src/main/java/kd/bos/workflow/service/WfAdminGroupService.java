// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.service;

public class WfAdminGroupService {
    public int countAdminGroup() {
        return 0;
    }
    public <R>R countAdminGroupByParentId(Object p0) {
        return null;
    }
    public <R>R getFirstGroupByNumber(String p0) {
        return null;
    }
    public <R>R getGroupInfoByPkId(Long p0) {
        return null;
    }
    public <R>R getGroupInfoByPkIdForUpdate(Object p0) {
        return null;
    }
    public <R>R getRootGroupInfo() {
        return null;
    }
    public boolean isNumberUni(String p0) {
        return false;
    }
    public <R>R listAllGroups() {
        return null;
    }
    public <R>R listAppByGroupIdAndAppId(java.util.List<Long> p0, java.util.ArrayList<String> p1) {
        return null;
    }
    public <R>R listByNumber(Object p0, String p1) {
        return null;
    }
    public <R>R listCanDoGroupId() {
        return null;
    }
    public <R>R listGroupInfoByGroupName(String p0, java.util.List<Long> p1) {
        return null;
    }
    public <R>R listGroupInfoByPkId(Object p0) {
        return null;
    }
    public <R>R listOrgByGroupIdAndOrgId(java.util.List<Long> p0, java.util.ArrayList<Long> p1) {
        return null;
    }
}
