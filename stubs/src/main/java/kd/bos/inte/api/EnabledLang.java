// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.inte.api;

public class EnabledLang {
    private String id;
    private String name;
    private String number;

    public String getId() {
        return id;
    }
    public void setId(String p0) {
        this.id = p0;
    }
    public String getName() {
        return name;
    }
    public void setName(String p0) {
        this.name = p0;
    }
    public String getNumber() {
        return number;
    }
    public void setNumber(String p0) {
        this.number = p0;
    }
}
