// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bec.engine.utils;

public class StandardTips {
    public <R>R batchOptionMsg(String p0, Object p1, int p2, String p3) {
        return null;
    }
    public void batchOptionMsg(String p0, String p1) {
    }
    public static String batchOptionMsgContent(Object p0) {
        return String.valueOf(p0);
    }
    public <R>R buildTipsParam(String p0, String p1, Object p2) {
        return null;
    }
    public void notSelectRow() {
        if (view != null) {
            view.showTipNotification("请选择要执行的数据。");
        }
    }
    public static <R>R notSelectRowTips() {
        return null;
    }
    public void selectMultiRow(int p0) {
    }
    private kd.bos.form.IFormView view;
    public static StandardTips view(kd.bos.form.IFormView p0) {
        StandardTips tips = new StandardTips();
        tips.view = p0;
        return tips;
    }
    public void batchOptionMsg(String title, String body, kd.bos.form.FormShowParameter detail) {
        if (view != null) {
            view.showTipNotification(title);
        }
    }
    public void batchOptionMsg(String p0) {
    }
}
