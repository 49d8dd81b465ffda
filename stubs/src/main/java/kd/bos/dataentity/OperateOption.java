// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity;

public class OperateOption {
    public static <R>R create() {
        return null;
    }
    public <R>R getVariableValue(String p0, String p1) {
        return null;
    }
    private final java.util.Map<String, String> variables = new java.util.HashMap<>();
    public void setVariableValue(String p0, String p1) {
        variables.put(p0, p1);
    }
}
