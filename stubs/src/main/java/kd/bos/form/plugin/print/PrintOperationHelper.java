// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin.print;

public class PrintOperationHelper {
    public static <R>R sortAndMergeJobs(java.util.List p0, java.util.List<kd.bos.print.PrintJob> p1) {
        return null;
    }
    public static <R>R updatePrintCountField(String p0, java.util.List<Object> p1) {
        return null;
    }
}
