// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.permission.api;

public class PermissionService {
    public kd.bos.permission.api.FieldControlRules getFieldControlRules(long p0, String p1, String p2) {
        return null;
    }
}
