// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.inte.api;

public class IInteService {
    public java.util.List<kd.bos.inte.api.EnabledLang> getEnabledLang() {
        return new java.util.ArrayList<>();
    }
}
