// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.isc.service.job.plugins;

public class FormOpener {
    public static <R>R getSelectedId(Object p0, kd.bos.form.events.AfterDoOperationEventArgs p1) {
        return null;
    }
    public static <R>R showView(Object p0, String p1, Object p2, java.util.Map<String,Object> p3) {
        return null;
    }
}
