// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.entity;

/** The multi-language value a data entity's text field holds: a LocaleString. */
public class OrmLocaleValue extends kd.bos.dataentity.entity.LocaleString {
    private static final long serialVersionUID = 1L;

    public OrmLocaleValue() {
    }
    public OrmLocaleValue(String p0) {
        super(p0);
    }
}
