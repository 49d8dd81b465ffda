// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.billconv;

public class BillConvertHelper {
    public static <R>R loadRules(String p0, String p1) {
        return null;
    }
}
