// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.parameter;

public class SystemParamServiceHelper {
    /**
     * Gives null here, while the platform loads the app's parameters.
     */
    public static <R>R loadAppParameterFromCache(kd.bos.entity.param.AppParam p0) {
        return null;
    }
    public static java.util.Map<String, java.util.Map<String, Object>> loadBatchAppParameterByOrgFromCache(kd.bos.entity.param.AppParam p0, java.util.List<Long> p1) {
        return null;
    }
}
