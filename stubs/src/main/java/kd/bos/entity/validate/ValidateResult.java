// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.validate;

public class ValidateResult {
    public <R>R addErrorInfo(kd.bos.entity.validate.ValidationErrorInfo p0) {
        return null;
    }
}
