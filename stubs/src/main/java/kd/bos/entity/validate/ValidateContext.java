// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.validate;

public class ValidateContext {
    public static <R>R switchLang(java.util.List<String> p0) {
        return null;
    }
}
