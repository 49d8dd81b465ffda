// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.smc;

public class ManageServiceHelper {
    /** The ids of the disabled apps: none on the stand-in. */
    @SuppressWarnings("unchecked")
    public static <R>R getDisabledAppIds() {
        return (R) new java.util.HashSet<String>();
    }
}
