// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.isc.service.job.plugins;

public class FormOpener {
    /** The first row the operation succeeded on, or null. */
    @SuppressWarnings("unchecked")
    public static <R>R getSelectedId(Object p0, kd.bos.form.events.AfterDoOperationEventArgs p1) {
        java.util.List<Object> ids = p1.getOperationResult() == null ? null : p1.getOperationResult().getSuccessPkIds();
        return ids == null || ids.isEmpty() ? null : (R) ids.get(0);
    }
    /** Opens the entity's form on the row (pkId) from the plugin's view, with the parameters. */
    public static <R>R showView(Object p0, String p1, Object p2, java.util.Map<String,Object> p3) {
        kd.bos.form.FormShowParameter parameter = new kd.bos.form.FormShowParameter();
        parameter.setFormId(p1);
        if (p3 != null) {
            p3.forEach(parameter::setCustomParam);
        }
        parameter.setCustomParam("pkId", p2);
        ((kd.bos.form.plugin.AbstractFormPlugin) p0).getView().showForm(parameter);
        return null;
    }
}
