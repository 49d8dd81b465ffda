// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class OrgProp extends kd.bos.entity.property.BasedataProp {
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return null;
    }
}
