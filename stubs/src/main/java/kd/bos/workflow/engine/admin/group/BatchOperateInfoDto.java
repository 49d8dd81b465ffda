// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.admin.group;

public class BatchOperateInfoDto {
    public java.util.List<kd.bos.dataentity.entity.DynamicObject> getCanNotOperateUserList() {
        return null;
    }
    public java.util.List<kd.bos.dataentity.entity.DynamicObject> getCanOperateUserList() {
        return null;
    }
    public <R>R getUserMap() {
        return null;
    }
    public <R>R setCanNotOperateUserList(java.util.List<kd.bos.dataentity.entity.DynamicObject> p0) {
        return null;
    }
    public <R>R setCanOperateUserList(java.util.List<kd.bos.dataentity.entity.DynamicObject> p0) {
        return null;
    }
    public <R>R setUserMap(java.util.Map<Long,kd.bos.dataentity.entity.ILocaleString> p0) {
        return null;
    }
}
