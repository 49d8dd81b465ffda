// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.service.separatestorage;

public class SeparateStorageFormService {
    public static SeparateStorageFormService create() {
        return new SeparateStorageFormService();
    }
    public void injectSeparateStorageKey(kd.bos.form.IFormView p0, String p1) {
    }
    public void injectSeparateStorageKey(kd.bos.form.IFormView p0, String p1, Object p2) {
    }
    public void putSeparateStorageKeyPksMapInPageCache(kd.bos.form.IFormView p0, kd.bos.dataentity.entity.DynamicObjectCollection p1) {
    }
    public void removeSeparateStorageKey() {
    }
    public void setSeparateStorageKey(kd.bos.form.FormShowParameter p0) {
    }
}
