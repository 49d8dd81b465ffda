// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field.events;

public class BeforeFilterF7SelectEvent {
    /**
     * In this stub getCustomParams, getFieldName and getQfilters give null and setCancel and
     * setFormId ignore their arguments, unlike the platform, where they carry and change the
     * filter F7 being opened.
     */
    public java.util.Map<String, Object> getCustomParams() {
        return null;
    }
    private final java.util.List<kd.bos.orm.query.QFilter> customQFilters = new java.util.ArrayList<>();
    public java.util.List<kd.bos.orm.query.QFilter> getCustomQFilters() {
        return customQFilters;
    }
    public <R>R getFieldName() {
        return null;
    }
    public <R>R getQfilters() {
        return null;
    }
    public <R>R setCancel(boolean p0) {
        return null;
    }
    public <R>R setFormId(String p0) {
        return null;
    }
}
