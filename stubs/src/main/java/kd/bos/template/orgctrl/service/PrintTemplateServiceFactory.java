// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.template.orgctrl.service;

public class PrintTemplateServiceFactory {
    public static PrintTemplateServiceFactory getService() {
        return null;
    }
    public kd.bos.template.orgctrl.model.PrintTemplateInfo getPrintTemplate(Long p0, String p1) {
        return null;
    }
}
