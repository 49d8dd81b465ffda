// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.permission;

public class PermissionServiceHelper {
    public static boolean checkPermission(Long p0, String p1, String p2, String p3) {
        return false;
    }
    public static <R>R getUsersByRoleID(String p0) {
        return null;
    }
    public static boolean hasSpecificPerm(Object p0, String p1, String p2, String p3) {
        return false;
    }
}
