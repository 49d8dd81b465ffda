// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.param;

public class ParameterOrgUtils {
    public static <R>R getParamRootOrgId() {
        return null;
    }
}
