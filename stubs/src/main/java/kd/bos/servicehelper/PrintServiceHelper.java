// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper;

public class PrintServiceHelper {
    public static <R>R execPrint(Object p0, String p1, java.util.List<kd.bos.print.PrintJob> p2, java.util.Map<String,Object> p3) {
        return null;
    }
}
