// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.org;

public class OrgServiceHelper {
    public static <R>R getCuByOrgId(long p0) {
        return null;
    }
}
