// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.service;

public class BosPrintServiceHelper {
    public static <R>R execPrint(kd.bos.print.api.PrintWork p0) {
        return null;
    }
    public static <R>R getPrintLang(Long p0, String p1) {
        return null;
    }
    public static <R>R getPrinterId(Long p0, String p1) {
        return null;
    }
    public static kd.bos.print.core.service.PrtAttach getPrtAttach(String p0) {
        return null;
    }
}
