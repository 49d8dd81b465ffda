// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.devportal;

public class BizAppServiceHelp {
    public static <R>R getAppIdByFormNum(String p0) {
        return null;
    }
}
