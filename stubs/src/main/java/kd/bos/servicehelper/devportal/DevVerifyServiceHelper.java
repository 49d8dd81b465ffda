// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.devportal;

public class DevVerifyServiceHelper {
    public static boolean isOEMEnv() {
        return false;
    }
}
