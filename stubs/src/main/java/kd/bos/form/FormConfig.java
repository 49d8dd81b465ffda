// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class FormConfig {
    public <R>R getBizAppNumber() {
        return null;
    }
    public kd.bos.dataentity.entity.LocaleString getCaption() {
        return null;
    }
    public <R>R getEntityTypeId() {
        return null;
    }
    public <R>R getF7ListFormId() {
        return null;
    }
    public <R>R getListFormId() {
        return null;
    }
    public String getModelType() {
        return null;
    }
    /** The form's configured plugins (kept as set). */
    private java.util.List plugins = new java.util.ArrayList();
    @SuppressWarnings("unchecked")
    public <R>R getPlugins() {
        return (R) plugins;
    }
    public <R>R setCaption(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setPlugins(java.util.List p0) {
        this.plugins = p0;
        return null;
    }
}
