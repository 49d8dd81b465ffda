// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.entity.commonfield;

public class DropdownItem {
    private String key;
    public String getKey() {
        return key;
    }
    public <R>R setKey(String p0) {
        this.key = p0;
        return null;
    }
    /**
     * The title is dropped here; the platform keeps it on the item.
     */
    public <R>R setTitle(Object p0) {
        return null;
    }
}
