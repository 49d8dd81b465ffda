// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.license;

public class LicenseServiceHelper {
    public static <R>R buildNoticeFormShowParameter(String p0, java.util.ArrayList<Object> p1) {
        return null;
    }
}
