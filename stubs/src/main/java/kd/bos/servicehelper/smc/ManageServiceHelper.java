// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.smc;

public class ManageServiceHelper {
    public static <R>R getDisabledAppIds() {
        return null;
    }
}
