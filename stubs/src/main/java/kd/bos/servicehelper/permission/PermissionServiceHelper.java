// Stand-in for the host platform: permissions are grants stored as rows of "perm_grant"
// (userid, appid, entity, permitem) or of "perm_userpermission" (user, permitem, optional entity);
// without a matching row the user has no permission.
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;


public class PermissionServiceHelper {
    public static boolean checkPermission(Long p0, String p1, String p2, String p3) {
        return hasSpecificPerm(p0, p1, p2, p3);
    }
    /** The users of the role: the userid of each perm_userrole row of the store with that roleid. */
    @SuppressWarnings("unchecked")
    public static <R>R getUsersByRoleID(String p0) {
        java.util.List<Long> users = new java.util.ArrayList<>();
        for (kd.bos.dataentity.entity.DynamicObject row : MemoryStore.find("perm_userrole", new QFilter[] {new QFilter("roleid", "=", p0)})) {
            users.add(row.getLong("userid"));
        }
        return (R) users;
    }
    /**
     * Granted when the store holds a perm_grant row for the user, app, entity and permission item, or a
     * perm_userpermission row for the user and the permission item (and, when the row names one, the entity).
     */
    public static boolean hasSpecificPerm(Object p0, String p1, String p2, String p3) {
        if (!MemoryStore.find("perm_grant", new QFilter[] {new QFilter("userid", "=", p0),
            new QFilter("appid", "=", p1), new QFilter("entity", "=", p2), new QFilter("permitem", "=", p3)}).isEmpty()) {
            return true;
        }
        for (kd.bos.dataentity.entity.DynamicObject row : kd.bos.stub.store.MemoryStore.table("perm_userpermission")) {
            String entity = row.getString("entity");
            if (String.valueOf(p0).equals(row.getString("user")) && String.valueOf(p3).equals(row.getString("permitem"))
                && (entity == null || entity.equals(p2))) {
                return true;
            }
        }
        return false;
    }
}
