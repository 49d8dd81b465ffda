// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.portal.util;

public class OpenPageUtils {
    /** Opens the app's page on the view: its main form (appmainnumber) shown in a new tab with the custom parameters. */
    @SuppressWarnings("unchecked")
    public static <R>R openApp(String p0, String p1, java.util.Map<String,Object> p2, kd.bos.form.IFormView p3) {
        kd.bos.form.FormShowParameter parameter = new kd.bos.form.FormShowParameter();
        parameter.setFormId((String) p2.get("appmainnumber"));
        parameter.getOpenStyle().setShowType(kd.bos.form.ShowType.MainNewTabPage);
        Object params = p2.get("customparameters");
        if (params instanceof java.util.Map) {
            parameter.getCustomParams().putAll((java.util.Map<String, Object>) params);
        }
        p3.showForm(parameter);
        return null;
    }
}
