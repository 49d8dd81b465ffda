// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.taskcenter.plugin.udlayout.bus;

public class WFApprovalMobilePageBUS {
    public static <R>R getShowStatus(kd.bos.form.IPageCache p0) {
        return null;
    }
}
