// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.template.orgctrl.model;

@SuppressWarnings("unchecked")
public class TemplateInfo {
    private String id;
    private String name;
    public <R>R getId() {
        return (R) id;
    }
    public void setId(String p0) {
        this.id = p0;
    }
    public <R>R getName() {
        return (R) name;
    }
    public void setName(String p0) {
        this.name = p0;
    }
}
