// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.template.orgctrl.model;

public class TemplateInfo {
    public <R>R getId() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
}
