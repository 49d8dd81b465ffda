// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.validate;

public class ValidateResultCollection {
    public <R>R addValidateError(String p0, kd.bos.entity.validate.ValidateResult p1) {
        return null;
    }
    public java.util.List<kd.bos.entity.validate.ValidateResult> getValidateErrors() {
        return null;
    }
}
