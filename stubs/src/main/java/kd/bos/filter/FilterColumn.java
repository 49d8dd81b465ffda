// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.filter;

public class FilterColumn {
    public <R>R getFieldName() {
        return null;
    }
    public <R>R setCaption(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setDefaultValue(String p0) {
        return null;
    }
    public <R>R setDefaultValues(Object[] p0) {
        return null;
    }
}
