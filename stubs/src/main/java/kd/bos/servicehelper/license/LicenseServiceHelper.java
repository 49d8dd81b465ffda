// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.servicehelper.license;

@SuppressWarnings("unchecked")
public class LicenseServiceHelper {
    public static <R>R buildNoticeFormShowParameter(String p0, java.util.ArrayList<Object> p1) {
        // The stand-in's licence checks always refuse: the notice form shows the refusal text.
        kd.bos.form.FormShowParameter p = new kd.bos.form.FormShowParameter();
        p.setFormId("bos_license_notice");
        p.setCustomParam("message", p0);
        return (R) p;
    }
}
