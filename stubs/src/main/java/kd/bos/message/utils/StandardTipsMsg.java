// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.message.utils;

public class StandardTipsMsg {
    private final kd.bos.form.IFormView view;
    private StandardTipsMsg(kd.bos.form.IFormView p0) {
        this.view = p0;
    }
    public static StandardTipsMsg view(kd.bos.form.IFormView p0) {
        return new StandardTipsMsg(p0);
    }
    public void selectMultiRow(int p0) {
        view.showTipNotification(p0 == 0 ? "请选择要执行的数据。" : "请选择一行数据。");
    }
}
