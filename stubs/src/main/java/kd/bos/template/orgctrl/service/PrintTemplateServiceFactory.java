// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.template.orgctrl.service;

public class PrintTemplateServiceFactory {
    public static <R>R getService() {
        return null;
    }
}
