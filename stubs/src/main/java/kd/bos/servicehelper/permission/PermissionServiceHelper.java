// Stand-in for the host platform: permissions are grants stored as rows of "perm_grant"
// (userid, appid, entity, permitem); without a matching row the user has no permission.
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;

public class PermissionServiceHelper {
    public static boolean checkPermission(Long p0, String p1, String p2, String p3) {
        return hasSpecificPerm(p0, p1, p2, p3);
    }
    public static <R>R getUsersByRoleID(String p0) {
        return null;
    }
    public static boolean hasSpecificPerm(Object p0, String p1, String p2, String p3) {
        return !MemoryStore.find("perm_grant", new QFilter[] {new QFilter("userid", "=", p0),
            new QFilter("appid", "=", p1), new QFilter("entity", "=", p2), new QFilter("permitem", "=", p3)}).isEmpty();
    }
}
