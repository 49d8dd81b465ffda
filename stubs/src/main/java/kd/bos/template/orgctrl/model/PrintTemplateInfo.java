// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.template.orgctrl.model;

public class PrintTemplateInfo {
    private java.util.List<TemplateInfo> tplList;
    @SuppressWarnings("unchecked")
    public <R>R getTplList() {
        return (R) tplList;
    }
    public void setTplList(java.util.List<TemplateInfo> p0) {
        this.tplList = p0;
    }
}
