// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.permission.api;

public class FieldControlRuleDto {
    public kd.bos.permission.api.FieldControlRule getFieldControlRule() {
        return null;
    }
}
