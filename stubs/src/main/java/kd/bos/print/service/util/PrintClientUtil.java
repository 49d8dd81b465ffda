// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.print.service.util;

public class PrintClientUtil {
    public static <R>R getCloudPrinter(long p0) {
        return null;
    }
    public static class CloudPrinter {
        public <R>R getPrinterName() {
            return null;
        }
        public <R>R getServiceN() {
            return null;
        }
    }
}
