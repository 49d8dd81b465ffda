// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.admin.group;

public class WfDataAdminUtils {
    public static int MAX_OPERATE_SIZE = 1000;
    public static boolean checkCanOperate(Long p0, boolean p1) {
        return false;
    }
    public static <R>R getAllParentGroupIds(Long p0, java.util.Map<Long,kd.bos.dataentity.entity.DynamicObject> p1) {
        return null;
    }
    public static <R>R getChildGroupIds(Long p0, java.util.Map<Long,java.util.List<kd.bos.dataentity.entity.DynamicObject>> p1) {
        return null;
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
    public static <R>R getIdMap(kd.bos.dataentity.entity.DynamicObjectCollection p0) {
        return null;
    }
    public static <R>R getNewNumber(kd.bos.dataentity.entity.DynamicObject p0) {
        return null;
    }
    public static <R>R getParentIdMap(kd.bos.dataentity.entity.DynamicObjectCollection p0) {
        return null;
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
    public static boolean isNoRange(Long p0) {
        return false;
    }
    public static boolean isRootNode(Long p0) {
        return false;
    }
    public static boolean isRootUser() {
        return false;
    }
    public static <R>R listGroupInfoByParentId(Long p0) {
        return null;
    }
    public static kd.bos.util.Pair<java.util.List<String>, java.util.List<String>> listHavePermissionCloudAdnAppId(long p0) {
        return null;
    }
    public static java.util.List<Long> listHavePermissionOrgId(long p0) {
        return null;
    }
    public static <R>R orgFilter(String p0, kd.bos.orm.query.QFilter p1, java.util.List<Long> p2) {
        return null;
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
    public static java.util.List<Long> getUserGroupIdList(long p0) {
        return new java.util.ArrayList<>();
    }
}
