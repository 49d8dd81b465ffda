// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.businessfield;

public class BasedataField extends kd.bos.metadata.entity.EntityItem {
    public <R>R getBaseEntityId() {
        return null;
    }
    public <R>R setBaseEntityId(String p0) {
        return null;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setKey(String p0) {
        return null;
    }
    public <R>R setName(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
}
