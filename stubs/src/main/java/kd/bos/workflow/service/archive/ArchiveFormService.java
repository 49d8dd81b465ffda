// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.service.archive;

public class ArchiveFormService {
    public static ArchiveFormService create() {
        return new ArchiveFormService();
    }
    public void injectArchiveRouteInfo(kd.bos.form.IFormView p0) {
    }
    public void injectArchiveRouteInfo(kd.bos.form.IFormView p0, Object p1) {
    }
    public void injectArchiveRouteInfo(kd.bos.form.IFormView p0, String p1, kd.bos.workflow.engine.msg.ArchiveRouteIndexCondition p2) {
    }
    public boolean isArchiveDBInView(kd.bos.form.IFormView p0) {
        return false;
    }
    public void setArchiveRouteInfo(kd.bos.form.IFormView p0, kd.bos.form.FormShowParameter p1) {
    }
}
