// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.businessfield;

public class BasedataField extends kd.bos.metadata.entity.EntityItem {
    public <R>R getBaseEntityId() {
        return null;
    }
    /**
     * The id is ignored here and null is returned, so getBaseEntityId stays null; the platform
     * stores it.
     */
    public <R>R setBaseEntityId(String p0) {
        return null;
    }
}
