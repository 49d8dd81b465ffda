// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper;

public class TimeServiceHelper {
    public static java.util.Date now() {
        return new java.util.Date();
    }
}
