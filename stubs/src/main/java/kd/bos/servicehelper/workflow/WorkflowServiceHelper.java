// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.workflow;

public class WorkflowServiceHelper {
    public static <R>R taskReminders(Long[] p0, kd.bos.dataentity.entity.ILocaleString p1) {
        return null;
    }
    public static <R>R viewFlowchartWithEntityNumber(String p0, Object p1, Object p2) {
        return null;
    }
    /** Shows the flowchart of the bill (entity number, business key) on the page, in the given open style. */
    public static <R>R viewFlowchartWithEntityNumber(String p0, String p1, String p2, kd.bos.form.OpenStyle p3) {
        kd.bos.form.IFormView view = kd.bos.mvc.SessionManager.getCurrent().getView(p0);
        if (view != null) {
            kd.bos.form.FormShowParameter parameter = new kd.bos.form.FormShowParameter();
            parameter.setFormId("wf_viewflowchart");
            parameter.setCustomParam("entityNumber", p1);
            parameter.setCustomParam("businessKey", p2);
            if (p3 != null) {
                parameter.getOpenStyle().setShowType(p3.getShowType());
                parameter.getOpenStyle().setTargetKey(p3.getTargetKey());
            }
            view.showForm(parameter);
        }
        return null;
    }
}
