// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.admin.group;

public class WfDataAdminUtils {
    public static int MAX_OPERATE_SIZE = 1000;
    /** True when the group is one the current user administers (or below one). */
    public static boolean checkCanOperate(Long p0, boolean p1) {
        java.util.Set<Long> ids = getHavePermGroupId(p1);
        return ids.contains(p0);
    }
    /** The ids of the group's ancestors (id -> group map p1). */
    @SuppressWarnings("unchecked")
    public static <R>R getAllParentGroupIds(Long p0, java.util.Map<Long,kd.bos.dataentity.entity.DynamicObject> p1) {
        java.util.Set<Long> ids = new java.util.LinkedHashSet<>();
        kd.bos.dataentity.entity.DynamicObject group = p1.get(p0);
        while (group != null && p1.containsKey(group.getLong("parentid")) && ids.add(group.getLong("parentid"))) {
            group = p1.get(group.getLong("parentid"));
        }
        return (R) ids;
    }
    /** The ids of all groups below the group (parent id -> children map p1). */
    @SuppressWarnings("unchecked")
    public static <R>R getChildGroupIds(Long p0, java.util.Map<Long,java.util.List<kd.bos.dataentity.entity.DynamicObject>> p1) {
        java.util.Set<Long> ids = new java.util.LinkedHashSet<>();
        java.util.Deque<Long> todo = new java.util.ArrayDeque<>(java.util.List.of(p0));
        while (!todo.isEmpty()) {
            for (kd.bos.dataentity.entity.DynamicObject child : p1.getOrDefault(todo.pop(), java.util.Collections.emptyList())) {
                if (ids.add(child.getLong("id"))) {
                    todo.push(child.getLong("id"));
                }
            }
        }
        return (R) ids;
    }
    public static <R>R getHaveCloudPermissionUserIdList() {
        return null;
    }
    /** The groups the current user administers (wf_admin_user rows of the store) and all their subgroups. */
    @SuppressWarnings("unchecked")
    public static <R>R getHavePermGroupId(boolean p0) {
        Long userId = kd.bos.context.RequestContext.get().getCurrUserId();
        java.util.Set<Long> ids = new java.util.LinkedHashSet<>();
        for (kd.bos.dataentity.entity.DynamicObject admin : new kd.bos.workflow.service.WfAdminGroupUserService().listAdminByUserId(userId)) {
            Object group = admin.get("groupid_id") != null ? admin.get("groupid_id") : admin.get("groupid");
            if (group instanceof kd.bos.dataentity.entity.DynamicObject) {
                group = ((kd.bos.dataentity.entity.DynamicObject) group).getPkValue();
            }
            if (group instanceof Number) {
                ids.add(((Number) group).longValue());
            }
        }
        boolean added = true;
        while (added) {
            added = false;
            for (kd.bos.dataentity.entity.DynamicObject group : kd.bos.stub.store.MemoryStore.find("wf_admin_group", null)) {
                if (ids.contains(group.getLong("parentid")) && ids.add(group.getLong("id"))) {
                    added = true;
                }
            }
        }
        return (R) ids;
    }
    /** Group id -> group. */
    @SuppressWarnings("unchecked")
    public static <R>R getIdMap(kd.bos.dataentity.entity.DynamicObjectCollection p0) {
        java.util.Map<Long, kd.bos.dataentity.entity.DynamicObject> map = new java.util.LinkedHashMap<>();
        for (kd.bos.dataentity.entity.DynamicObject group : p0) {
            map.put(group.getLong("id"), group);
        }
        return (R) map;
    }
    /** The number of a new child of the group: the parent's number (none for the root) and the next four-digit sequence of its children. */
    @SuppressWarnings("unchecked")
    public static <R>R getNewNumber(kd.bos.dataentity.entity.DynamicObject p0) {
        String prefix = p0.getLong("parentid") == 0L || p0.getString("number") == null ? "" : p0.getString("number");
        int last = 0;
        for (kd.bos.dataentity.entity.DynamicObject child : (java.util.List<kd.bos.dataentity.entity.DynamicObject>) listGroupInfoByParentId(p0.getLong("id"))) {
            String number = child.getString("number");
            if (number != null && number.length() >= 4 && number.substring(number.length() - 4).matches("\\d{4}")) {
                last = Math.max(last, Integer.parseInt(number.substring(number.length() - 4)));
            }
        }
        return (R) (prefix + String.format("%04d", last + 1));
    }
    /** Parent id -> its child groups. */
    @SuppressWarnings("unchecked")
    public static <R>R getParentIdMap(kd.bos.dataentity.entity.DynamicObjectCollection p0) {
        java.util.Map<Long, java.util.List<kd.bos.dataentity.entity.DynamicObject>> map = new java.util.LinkedHashMap<>();
        for (kd.bos.dataentity.entity.DynamicObject group : p0) {
            map.computeIfAbsent(group.getLong("parentid"), k -> new java.util.ArrayList<>()).add(group);
        }
        return (R) map;
    }
    /** User id -> name, from the bos_user rows of the store. */
    @SuppressWarnings("unchecked")
    public static <R>R getUserNameMap(java.util.List<Long> p0) {
        java.util.Map<Long, kd.bos.dataentity.entity.ILocaleString> names = new java.util.HashMap<>();
        for (Long id : p0) {
            kd.bos.dataentity.entity.DynamicObject user = kd.bos.stub.store.MemoryStore.findById("bos_user", id);
            if (user != null) {
                names.put(id, user.getLocaleString("name"));
            }
        }
        return (R) names;
    }
    /** True when the group's stored range holds neither an org (orgentry) nor a cloud or app (appentry). */
    public static boolean isNoRange(Long p0) {
        return p0 != null && listHavePermissionOrgId(p0).isEmpty() && rangeIds(p0, "appentry", "bizcloud").isEmpty()
            && rangeIds(p0, "appentry", "bizapp").isEmpty();
    }
    /** True for the group without a parent. */
    public static boolean isRootNode(Long p0) {
        kd.bos.dataentity.entity.DynamicObject root = new kd.bos.workflow.service.WfAdminGroupService().getRootGroupInfo();
        return root != null && p0 != null && p0.equals(root.getLong("id"));
    }
    /** True when the current user administers the root group. */
    public static boolean isRootUser() {
        kd.bos.dataentity.entity.DynamicObject root = new kd.bos.workflow.service.WfAdminGroupService().getRootGroupInfo();
        return root != null && new kd.bos.workflow.service.WfAdminGroupUserService()
            .getAdminByUserIdAndGroupId(kd.bos.context.RequestContext.get().getCurrUserId(), root.getLong("id")) != null;
    }
    /** The groups whose parent is the group. */
    @SuppressWarnings("unchecked")
    public static <R>R listGroupInfoByParentId(Long p0) {
        kd.bos.dataentity.entity.DynamicObjectCollection rows = new kd.bos.dataentity.entity.DynamicObjectCollection();
        for (kd.bos.dataentity.entity.DynamicObject group : kd.bos.stub.store.MemoryStore.find("wf_admin_group", null)) {
            if (p0 != null && p0.equals(group.getLong("parentid"))) {
                rows.add(group);
            }
        }
        return (R) rows;
    }
    /** The clouds and apps of the group's stored app range (appentry rows: bizcloud, bizapp). */
    public static kd.bos.util.Pair<java.util.List<String>, java.util.List<String>> listHavePermissionCloudAdnAppId(long p0) {
        return new kd.bos.util.Pair<>(rangeIds(p0, "appentry", "bizcloud"), rangeIds(p0, "appentry", "bizapp"));
    }
    /** The orgs of the group's stored org range (orgentry rows: orgid). */
    public static java.util.List<Long> listHavePermissionOrgId(long p0) {
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (String id : rangeIds(p0, "orgentry", "orgid")) {
            ids.add(Long.valueOf(id));
        }
        return ids;
    }
    /** Whether the filter p1 (or one nested in it) is a condition on the org field p0 ("orgunitid.id" also matches "orgunitid"). */
    @SuppressWarnings("unchecked")
    public static <R>R orgFilter(String p0, kd.bos.orm.query.QFilter p1, java.util.List<Long> p2) {
        if (p0 == null || p1 == null) {
            return (R) Boolean.FALSE;
        }
        String field = p0.endsWith(".id") ? p0.substring(0, p0.length() - 3) : p0;
        String property = p1.getProperty();
        boolean onField = property != null && (property.equalsIgnoreCase(p0) || property.equalsIgnoreCase(field));
        for (kd.bos.orm.query.QFilter.QFilterNest nest : p1.getNests(true)) {
            onField = onField || Boolean.TRUE.equals(orgFilter(p0, nest.getFilter(), p2));
        }
        return (R) Boolean.valueOf(onField);
    }
    /** Shows the title of a batch operation with one line per item. */
    public static <R>R showOperationResult(java.util.List<String> p0, kd.bos.form.IFormView p1, String p2, boolean p3) {
        StringBuilder text = new StringBuilder(p2 == null ? "" : p2);
        if (p0 != null) {
            for (String line : p0) {
                text.append('\n').append(line);
            }
        }
        p1.showMessage(text.toString());
        return null;
    }
    /** The groups the user p0 is an admin of (his wf_admin_user rows' groupid), in their order. */
    public static java.util.List<Long> getUserGroupIdList(long p0) {
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject admin : new kd.bos.workflow.service.WfAdminGroupUserService().listAdminByUserId(p0)) {
            Object group = admin.get("groupid_id") != null ? admin.get("groupid_id") : admin.get("groupid");
            if (group instanceof kd.bos.dataentity.entity.DynamicObject) {
                group = ((kd.bos.dataentity.entity.DynamicObject) group).getPkValue();
            }
            if (group instanceof Number && !ids.contains(((Number) group).longValue())) {
                ids.add(((Number) group).longValue());
            }
        }
        return ids;
    }
    /** The ids (as text) the group's stored entry rows hold in the field (a referenced row or its id). */
    private static java.util.List<String> rangeIds(long groupId, String entry, String field) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        kd.bos.dataentity.entity.DynamicObject group = kd.bos.stub.store.MemoryStore.findById("wf_admin_group", groupId);
        Object rows = group == null || !group.containsProperty(entry) ? null : group.get(entry);
        if (rows instanceof java.util.Collection) {
            for (Object row : (java.util.Collection<?>) rows) {
                Object value = row instanceof kd.bos.dataentity.entity.DynamicObject ? ((kd.bos.dataentity.entity.DynamicObject) row).get(field) : null;
                if (value instanceof kd.bos.dataentity.entity.DynamicObject) {
                    value = ((kd.bos.dataentity.entity.DynamicObject) value).getPkValue();
                }
                if (value != null) {
                    ids.add(String.valueOf(value));
                }
            }
        }
        return ids;
    }
}
