// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.taskcenter.plugin.udlayout.bus;

public class WFApprovalPageUDTiFullBUS {
    public static <R>R getNextNodeVos(kd.bos.form.IPageCache p0) {
        return null;
    }
    public static <R>R getShowStatus(kd.bos.form.IPageCache p0) {
        return null;
    }
    public static <R>R setNextNodeVos(kd.bos.form.IPageCache p0, java.util.List<Object> p1) {
        return null;
    }
    public static <R>R setShowStatus(kd.bos.form.IPageCache p0, boolean p1) {
        return null;
    }
}
