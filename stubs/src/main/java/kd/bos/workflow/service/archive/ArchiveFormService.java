// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.service.archive;

public class ArchiveFormService {
    public static kd.bos.workflow.service.archive.ArchiveFormService create() {
        return new kd.bos.workflow.service.archive.ArchiveFormService();
    }
    public void injectArchiveRouteInfo(kd.bos.form.IFormView p0, String p1, kd.bos.workflow.engine.msg.ArchiveRouteIndexCondition p2) {
    }
    public boolean isArchiveDBInView(kd.bos.form.IFormView p0) {
        return false;
    }
    public void setArchiveRouteInfo(kd.bos.form.IFormView p0, kd.bos.form.FormShowParameter p1) {
    }
    public void injectArchiveRouteInfo(kd.bos.form.IFormView view) {
    }
    public void injectArchiveRouteInfo(kd.bos.form.IFormView p0, Object p1) {
    }
}
