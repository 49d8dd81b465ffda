// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.service;

public class WfAdminGroupUserService {
    public <R>R getAdminByPkId(long p0) {
        return null;
    }
    public <R>R getAdminByUserIdAndGroupId(Long p0, long p1) {
        return null;
    }
    public <R>R getAndUpdateAdminByPkIdList(java.util.List<Long> p0) {
        return null;
    }
    public <R>R listAdminByGroupId(Long p0) {
        return null;
    }
    public <R>R listAdminByGroupIdList(java.util.List<Long> p0) {
        return null;
    }
    public <R>R listAdminByPkId(java.util.List<Long> p0) {
        return null;
    }
    public <R>R listAdminByUserId(Long p0) {
        return null;
    }
}
