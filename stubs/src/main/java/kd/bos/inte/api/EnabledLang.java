// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.inte.api;

public class EnabledLang {
    public <R>R getId() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    private String number;
    public String getNumber() {
        return number;
    }
    public void setNumber(String p0) {
        this.number = p0;
    }
}
