// Stand-in for the host platform: plain members as the plugins call them (values set are given back).
package kd.bos.workflow.engine.admin.group;

/**
 * Returns the two user lists and the user map exactly as they were last set, and each setter
 * returns null.
 */
@SuppressWarnings("unchecked")
public class BatchOperateInfoDto {
    private java.util.List<kd.bos.dataentity.entity.DynamicObject> canNotOperateUserList;
    private java.util.List<kd.bos.dataentity.entity.DynamicObject> canOperateUserList;
    private java.util.Map<Long, kd.bos.dataentity.entity.ILocaleString> userMap;

    public java.util.List<kd.bos.dataentity.entity.DynamicObject> getCanNotOperateUserList() {
        return canNotOperateUserList;
    }
    public java.util.List<kd.bos.dataentity.entity.DynamicObject> getCanOperateUserList() {
        return canOperateUserList;
    }
    public <R>R getUserMap() {
        return (R) userMap;
    }
    public <R>R setCanNotOperateUserList(java.util.List<kd.bos.dataentity.entity.DynamicObject> p0) {
        this.canNotOperateUserList = p0;
        return null;
    }
    public <R>R setCanOperateUserList(java.util.List<kd.bos.dataentity.entity.DynamicObject> p0) {
        this.canOperateUserList = p0;
        return null;
    }
    public <R>R setUserMap(java.util.Map<Long, kd.bos.dataentity.entity.ILocaleString> p0) {
        this.userMap = p0;
        return null;
    }
}
