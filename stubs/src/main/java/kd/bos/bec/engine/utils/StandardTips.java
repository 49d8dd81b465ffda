// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bec.engine.utils;

public class StandardTips {
    public void batchOptionMsg(String p0, String p1) {
        view.showMessage(p0, p1, kd.bos.form.MessageTypes.Default);
    }
    public static String batchOptionMsgContent(Object p0) {
        return String.valueOf(p0);
    }
    public kd.bos.form.FormShowParameter buildTipsParam(String p0, String p1, Object p2) {
        kd.bos.form.FormShowParameter parameter = new kd.bos.form.FormShowParameter();
        parameter.setCustomParam("title", p0);
        parameter.setCustomParam("content", p1);
        return parameter;
    }
    public void notSelectRow() {
        if (view != null) {
            view.showTipNotification("请选择要执行的数据。");
        }
    }
    public static String notSelectRowTips() {
        return "请选择要执行的数据。";
    }
    public void selectMultiRow(int p0) {
        view.showTipNotification(p0 == 0 ? notSelectRowTips() : "请选择一行数据。");
    }
    private final kd.bos.form.IFormView view;
    public static StandardTips view(kd.bos.form.IFormView p0) {
        return new StandardTips(p0);
    }
    public void batchOptionMsg(String title, String body, kd.bos.form.FormShowParameter detail) {
        if (view != null) {
            view.showTipNotification(title);
        }
    }
    public void batchOptionMsg(String p0) {
        view.showMessage(p0);
    }
    private StandardTips(kd.bos.form.IFormView p0) {
        this.view = p0;
    }
    public static String batchOptionMsgContent(java.util.Collection<?> p0) {
        StringBuilder sb = new StringBuilder();
        if (p0 != null) {
            for (Object o : p0) {
                sb.append(o).append("</br>");
            }
        }
        return sb.toString();
    }
    public void batchAllSuccess(String p0) {
        view.showSuccessNotification(p0);
    }
    public void batchOptionMsg(String p0, java.util.List<?> p1, java.util.List<String> p2) {
        batchOptionMsg(p0 + ": " + p1.size() + "/" + (p1.size() + p2.size()), batchOptionMsgContent(p2));
    }
    public void batchOptionMsg(String p0, int p1, int p2, String p3) {
        batchOptionMsg(p0 + ": " + p1 + "/" + (p1 + p2), p3);
    }
}
