// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bec.engine.utils;

public class StandardTips {
    public <R>R batchOptionMsg(String p0, Object p1, int p2, String p3) {
        return null;
    }
    public <R>R batchOptionMsg(String p0, String p1) {
        return null;
    }
    public static <R>R batchOptionMsgContent(Object p0) {
        return null;
    }
    public <R>R buildTipsParam(String p0, String p1, Object p2) {
        return null;
    }
    public <R>R notSelectRow() {
        return null;
    }
    public static <R>R notSelectRowTips() {
        return null;
    }
    public <R>R selectMultiRow(int p0) {
        return null;
    }
    public static kd.bos.bec.engine.utils.StandardTips view(kd.bos.form.IFormView p0) {
        return null;
    }
}
