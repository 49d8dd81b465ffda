// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.inte.api;

public class IInteService {
    public kd.bos.inte.api.EnabledLang getEnabledLang() {
        return null;
    }
}
