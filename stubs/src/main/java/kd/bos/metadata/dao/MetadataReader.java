// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.metadata.dao;

public class MetadataReader {
    public MetadataReader() {
    }
    public MetadataReader(boolean p0) {
    }
    /**
     * The id of the entity with this number: its bos_entityobject row's id (the number); of a form: as MetadataDao.getIdByNumber, else as an entity's;
     * null without the row or for other categories.
     */
    @SuppressWarnings("unchecked")
    public <R>R loadIdByNumber(String p0, Object p1) {
        if (MetaCategory.Form.equals(p1) && MetadataDao.getIdByNumber(p0, p1) != null) {
            return MetadataDao.getIdByNumber(p0, p1);
        }
        return (MetaCategory.Entity.equals(p1) || MetaCategory.Form.equals(p1)) && p0 != null && kd.bos.stub.store.MemoryStore.findById("bos_entityobject", p0) != null ? (R) p0 : null;
    }
    public <R>R readMeta(String p0, Object p1) {
        return null;
    }
}
