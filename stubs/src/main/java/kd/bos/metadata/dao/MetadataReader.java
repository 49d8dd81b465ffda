// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.dao;

public class MetadataReader {
    public MetadataReader() {
    }
    public MetadataReader(boolean p0) {
    }
    /** The id of the entity (or its form) with this number: its bos_entityobject row's id (the number); null without the row or for other categories. */
    @SuppressWarnings("unchecked")
    public <R>R loadIdByNumber(String p0, Object p1) {
        return (MetaCategory.Entity.equals(p1) || MetaCategory.Form.equals(p1)) && p0 != null && kd.bos.stub.store.MemoryStore.findById("bos_entityobject", p0) != null ? (R) p0 : null;
    }
    public <R>R readMeta(String p0, Object p1) {
        return null;
    }
}
