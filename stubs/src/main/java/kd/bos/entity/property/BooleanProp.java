// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.property;

public class BooleanProp {
    public <R>R setDisplayName(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
}
