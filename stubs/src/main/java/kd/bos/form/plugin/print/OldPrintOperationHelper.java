// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin.print;

public class OldPrintOperationHelper {
    public static <R>R doPrint(String p0, String p1, java.util.List<kd.bos.print.PrintJob> p2, java.util.Map<String,Object> p3) {
        return null;
    }
}
