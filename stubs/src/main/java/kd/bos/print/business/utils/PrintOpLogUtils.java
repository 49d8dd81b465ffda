// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.business.utils;

public class PrintOpLogUtils {
    public static <R>R addOpLog(kd.bos.print.api.facade.param.PrintLogParam p0, kd.bos.log.api.AppLogInfo p1) {
        return null;
    }
}
