// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity;

public class OperateOption {
    public static <R>R create() {
        return null;
    }
    public <R>R getVariableValue(String p0, String p1) {
        return null;
    }
    public <R>R setVariableValue(String p0, String p1) {
        return null;
    }
}
