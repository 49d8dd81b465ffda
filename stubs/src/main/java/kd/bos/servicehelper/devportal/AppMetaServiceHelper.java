// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.devportal;

public class AppMetaServiceHelper {
    public static <R>R getFunctionPacketById(String p0, String p1, boolean p2) {
        return null;
    }
    public static <R>R loadAppMetadataFromCacheById(String p0, boolean p1) {
        return null;
    }
}
