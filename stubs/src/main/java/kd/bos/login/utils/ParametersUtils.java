// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.login.utils;

public class ParametersUtils {
    public static <R>R getCommonParameters(kd.bos.dc.api.model.Account p0) {
        return null;
    }
}
