// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

/** The multi-language value a data entity's text field holds: a LocaleString. */
public class OrmLocaleValue extends kd.bos.dataentity.entity.LocaleString {
    public java.util.Set<java.util.Map.Entry<String,String>> entrySet() {
        return super.entrySet();
    }
    private static final long serialVersionUID = 1L;

    public OrmLocaleValue() {
    }
    public OrmLocaleValue(String p0) {
        super(p0);
    }
}
