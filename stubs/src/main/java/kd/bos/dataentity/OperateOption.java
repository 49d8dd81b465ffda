// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity;

public class OperateOption {
    @SuppressWarnings("unchecked")
    public static <R>R create() {
        return (R) new OperateOption();
    }
    /** The variable's value, or p1 when it is not set. */
    @SuppressWarnings("unchecked")
    public <R>R getVariableValue(String p0, String p1) {
        return (R) variables.getOrDefault(p0, p1);
    }
    /** The variables set, as the operation receives them. */
    public java.util.Map<String, String> getVariables() {
        return variables;
    }
    private final java.util.Map<String, String> variables = new java.util.HashMap<>();
    public void setVariableValue(String p0, String p1) {
        variables.put(p0, p1);
    }
}
