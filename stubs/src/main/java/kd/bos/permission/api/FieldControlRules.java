// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.permission.api;

public class FieldControlRules {
    public <R>R getFieldControlRuleDtos() {
        return null;
    }
}
