// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.org;

public class OrgUnitServiceHelper {
    public static <R>R getAllSubordinateOrgs(String p0, Object p1, boolean p2) {
        return null;
    }
    public static <R>R getOrgBizSelectorList() {
        return null;
    }
    public static <R>R getRootOrgId() {
        return null;
    }
}
