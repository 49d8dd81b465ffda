// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.org;

public class OrgUnitServiceHelper {
    public static <R>R getAllSubordinateOrgs(String p0, Object p1, boolean p2) {
        return null;
    }
    /** The org business types (type number -> name): none are known to the stand-in. */
    @SuppressWarnings("unchecked")
    public static <R>R getOrgBizSelectorList() {
        return (R) new java.util.ArrayList<java.util.Map<String, String>>();
    }
    public static <R>R getRootOrgId() {
        return null;
    }
}
