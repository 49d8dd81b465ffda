// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.devportal;

public class BizCloudServiceHelp {
    public static kd.bos.dataentity.entity.DynamicObject getBizCloudByAppID(String p0) {
        return null;
    }
}
