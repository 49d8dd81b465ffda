// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.inte.api;

public class EnabledLang {
    public <R>R getId() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
}
