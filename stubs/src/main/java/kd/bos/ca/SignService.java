// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.ca;

public class SignService {
    /**
     * Returns null here without computing anything, unlike the platform service, which returns the
     * computed digests.
     */
    public static <R>R computeDigests(String p0, kd.bos.dataentity.entity.DynamicObjectCollection p1) {
        return null;
    }
    public static kd.bos.entity.ca.SignScheme getSignScheme(String p0) {
        return null;
    }
    public static <R>R saveSignMessage(String p0, java.util.Map<Object,Object> p1, java.util.Map<Object,Object> p2) {
        return null;
    }
    public static <R>R writeLog(String p0, java.util.Map<Object,Object> p1, java.util.Map<Object,Object> p2) {
        return null;
    }
}
