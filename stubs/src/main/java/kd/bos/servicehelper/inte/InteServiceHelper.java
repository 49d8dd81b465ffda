// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.inte;

public class InteServiceHelper {
    public static <R>R getDefaultLangNumber() {
        return null;
    }
    public static java.util.List<kd.bos.inte.api.EnabledLang> getEnabledLang() {
        return null;
    }
    public static <R>R getMultiLangEnabledLang() {
        return null;
    }
}
