// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.ca;

public class SignServiceHelper {
    public static <R>R saveSignMessage(String p0, java.util.Map<Object,Object> p1, java.util.Map<Object,Object> p2) {
        return null;
    }
    public static <R>R sendClientSignCommand(kd.bos.servicehelper.ca.SignCommandParam p0) {
        return null;
    }
    public static <R>R verifySignById(String p0, String p1) {
        return null;
    }
    public static <R>R verifySignByIds(String p0, java.util.List<Object> p1) {
        return null;
    }
}
