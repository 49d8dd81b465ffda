// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.param;

public class ParameterReader {
    public static <R>R getBillParameter(String p0) {
        return null;
    }
}
