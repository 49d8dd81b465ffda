// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.template.orgctrl.model;

public class PrintTemplateInfo {
    public <R>R getTplList() {
        return null;
    }
}
