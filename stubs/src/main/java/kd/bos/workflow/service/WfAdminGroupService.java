// Stand-in for the host platform: the data-admin group service, reading the in-memory store (entity wf_admin_group).
package kd.bos.workflow.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.store.FilterEval;
import kd.bos.stub.store.MemoryStore;

public class WfAdminGroupService {
    static final String GROUP = "wf_admin_group";

    static DynamicObjectCollection rows(String entity, Predicate<DynamicObject> test) {
        DynamicObjectCollection out = new DynamicObjectCollection();
        for (DynamicObject row : MemoryStore.find(entity, null)) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    static boolean in(Collection<?> ids, Object id) {
        return ids != null && ids.stream().anyMatch(i -> FilterEval.eq(i, id));
    }

    public int countAdminGroup() {
        return MemoryStore.find(GROUP, null).size();
    }
    public int countAdminGroupByParentId(Object p0) {
        return rows(GROUP, r -> FilterEval.eq(r.get("parentid"), p0)).size();
    }
    public DynamicObject getFirstGroupByNumber(String p0) {
        DynamicObjectCollection rows = rows(GROUP, r -> FilterEval.eq(r.get("number"), p0));
        return rows.isEmpty() ? null : rows.get(0);
    }
    public DynamicObject getGroupInfoByPkId(Long p0) {
        return MemoryStore.findById(GROUP, p0);
    }
    public DynamicObject getGroupInfoByPkIdForUpdate(Object p0) {
        return MemoryStore.findById(GROUP, p0);
    }
    /** The group without a parent. */
    public DynamicObject getRootGroupInfo() {
        DynamicObjectCollection rows = rows(GROUP, r -> r.get("parentid") == null || FilterEval.eq(r.get("parentid"), 0L));
        return rows.isEmpty() ? null : rows.get(0);
    }
    /** True when no group has the number. */
    public boolean isNumberUni(String p0) {
        return rows(GROUP, r -> FilterEval.eq(r.get("number"), p0)).isEmpty();
    }
    public DynamicObjectCollection listAllGroups() {
        return rows(GROUP, r -> true);
    }
    public DynamicObjectCollection listAppByGroupIdAndAppId(List<Long> p0, ArrayList<String> p1) {
        return rows("wf_admin_group_app", r -> in(p0, r.get("groupid")) && in(p1, r.get("appid")));
    }
    /** The other groups whose number starts with the number (the group's subtree). */
    public DynamicObjectCollection listByNumber(Object p0, String p1) {
        return rows(GROUP, r -> !FilterEval.eq(r.getPkValue(), p0) && r.getString("number") != null
            && p1 != null && r.getString("number").startsWith(p1));
    }
    /** Every group id (the stand-in's current user administers all groups). */
    public List<Long> listCanDoGroupId() {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : MemoryStore.find(GROUP, null)) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }
    public DynamicObjectCollection listGroupInfoByGroupName(String p0, List<Long> p1) {
        return rows(GROUP, r -> in(p1, r.getPkValue()) && String.valueOf(r.get("groupname")).contains(p0));
    }
    public DynamicObjectCollection listGroupInfoByPkId(Object p0) {
        return rows(GROUP, r -> p0 instanceof Collection ? in((Collection<?>) p0, r.getPkValue()) : FilterEval.eq(p0, r.getPkValue()));
    }
    public DynamicObjectCollection listOrgByGroupIdAndOrgId(List<Long> p0, ArrayList<Long> p1) {
        return rows("wf_admin_group_org", r -> in(p0, r.get("groupid")) && in(p1, r.get("orgid")));
    }
}
