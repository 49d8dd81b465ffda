// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper;

public class ISVServiceHelper {
    public static boolean isKingdeeISV() {
        return false;
    }
}
