// Stand-in for the host platform: the data-admin user service, reading the in-memory store (entity wf_admin_user).
package kd.bos.workflow.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.store.FilterEval;
import kd.bos.stub.store.MemoryStore;

public class WfAdminGroupUserService {
    static final String USER = "wf_admin_user";

    /** The id a basedata field of the row holds ("<field>_id", or the referenced row's id, or the plain value). */
    static Object idOf(DynamicObject row, String field) {
        Object id = row.get(field + "_id");
        if (id != null) {
            return id;
        }
        Object v = row.get(field);
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    public DynamicObject getAdminByPkId(long p0) {
        return MemoryStore.findById(USER, p0);
    }
    public DynamicObject getAdminByUserIdAndGroupId(Long p0, long p1) {
        DynamicObjectCollection rows = WfAdminGroupService.rows(USER,
            r -> FilterEval.eq(idOf(r, "adminuserid"), p0) && FilterEval.eq(idOf(r, "groupid"), p1));
        return rows.isEmpty() ? null : rows.get(0);
    }
    public DynamicObject[] getAndUpdateAdminByPkIdList(List<Long> p0) {
        return listAdminByPkId(p0).toArray(new DynamicObject[0]);
    }
    public DynamicObjectCollection listAdminByGroupId(Long p0) {
        return WfAdminGroupService.rows(USER, r -> FilterEval.eq(idOf(r, "groupid"), p0));
    }
    public DynamicObjectCollection listAdminByGroupIdList(List<Long> p0) {
        return WfAdminGroupService.rows(USER, r -> WfAdminGroupService.in(p0, idOf(r, "groupid")));
    }
    public DynamicObjectCollection listAdminByPkId(List<Long> p0) {
        return WfAdminGroupService.rows(USER, r -> WfAdminGroupService.in(p0, r.getPkValue()));
    }
    public DynamicObjectCollection listAdminByUserId(Long p0) {
        return WfAdminGroupService.rows(USER, r -> FilterEval.eq(idOf(r, "adminuserid"), p0));
    }
}
