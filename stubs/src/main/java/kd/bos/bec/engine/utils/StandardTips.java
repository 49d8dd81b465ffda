// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bec.engine.utils;

public class StandardTips {
    public <R>R batchOptionMsg(String p0, Object p1, int p2, String p3) {
        return null;
    }
    public void batchOptionMsg(String p0, String p1) {
    }
    public static <R>R batchOptionMsgContent(Object p0) {
        return null;
    }
    public <R>R buildTipsParam(String p0, String p1, Object p2) {
        return null;
    }
    public void notSelectRow() {
    }
    public static <R>R notSelectRowTips() {
        return null;
    }
    public void selectMultiRow(int p0) {
    }
    public static StandardTips view(kd.bos.form.IFormView p0) {
        return new StandardTips();
    }
    public void batchOptionMsg(String p0) {
    }
}
