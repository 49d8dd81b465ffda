// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.filter;

public class FilterColumn {
    @SuppressWarnings("unchecked")
    public <R>R getFieldName() {
        return (R) fieldName;
    }
    public <R>R setCaption(kd.bos.dataentity.entity.LocaleString p0) {
        this.caption = p0;
        return null;
    }
    /**
     * This stub drops the default; the platform column keeps it.
     */
    public <R>R setDefaultValue(String p0) {
        return null;
    }
    public <R>R setDefaultValues(Object[] p0) {
        return null;
    }
    private String fieldName;
    private kd.bos.dataentity.entity.LocaleString caption;
    public void setFieldName(String p0) {
        this.fieldName = p0;
    }
    public kd.bos.dataentity.entity.LocaleString getCaption() {
        return caption;
    }
}
