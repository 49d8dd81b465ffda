// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.dataentity.metadata;

public class ISimpleProperty {
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
}
